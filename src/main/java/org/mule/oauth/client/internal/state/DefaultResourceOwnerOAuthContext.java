/*
 * Holds the owner id it was created with and nothing else; the builders' lookup creates it through
 * its constructor reference, and being Serializable lets it be an object store value.
 */
package org.mule.oauth.client.internal.state;

import org.mule.oauth.client.api.state.ResourceOwnerOAuthContext;

public final class DefaultResourceOwnerOAuthContext implements ResourceOwnerOAuthContext {

  private static final long serialVersionUID = 1L;

  private final String resourceOwnerId;

  public DefaultResourceOwnerOAuthContext(String resourceOwnerId) {
    this.resourceOwnerId = resourceOwnerId;
  }

  @Override
  public String getResourceOwnerId() {
    return resourceOwnerId;
  }
}
