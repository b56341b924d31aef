package org.mule.oauth.client.api.state;

import java.io.Serializable;

/**
 * The OAuth state of one resource owner, kept in the dancer's token store.
 */
public interface ResourceOwnerOAuthContext extends Serializable {

  String getResourceOwnerId();
}
