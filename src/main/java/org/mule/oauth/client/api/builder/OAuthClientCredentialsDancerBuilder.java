/*
 * Fluent setup of a client credentials dancer: client id and secret and the token endpoint with
 * its HTTP client, then build.
 */
package org.mule.oauth.client.api.builder;

import org.mule.oauth.client.api.ClientCredentialsOAuthDancer;
import org.mule.runtime.http.api.client.HttpClient;

public interface OAuthClientCredentialsDancerBuilder {

  OAuthClientCredentialsDancerBuilder clientCredentials(String clientId, String clientSecret);

  OAuthClientCredentialsDancerBuilder tokenUrl(HttpClient httpClient, String tokenUrl);

  ClientCredentialsOAuthDancer build();
}
