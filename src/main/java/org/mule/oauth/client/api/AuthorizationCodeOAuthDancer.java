package org.mule.oauth.client.api;

import org.mule.oauth.client.api.state.ResourceOwnerOAuthContext;

/**
 * Dancer for the authorization code grant, which keeps a context for each resource owner.
 */
public interface AuthorizationCodeOAuthDancer {

  /**
   * @return the resource owner's context from the token store, created and stored on the first lookup
   */
  ResourceOwnerOAuthContext getContextForResourceOwner(String resourceOwnerId);
}
