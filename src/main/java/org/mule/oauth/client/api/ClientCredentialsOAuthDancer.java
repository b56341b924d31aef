package org.mule.oauth.client.api;

import org.mule.oauth.client.api.state.ResourceOwnerOAuthContext;

/**
 * Dancer for the client credentials grant, which keeps one context for a default resource owner.
 */
public interface ClientCredentialsOAuthDancer {

  /**
   * @return the context from the token store, created and stored on the first lookup
   */
  ResourceOwnerOAuthContext getContext();
}
