/*
 * Fluent setup of an authorization code dancer: client credentials, the token endpoint with its
 * HTTP client, the authorization URL and the local callback server and path; each setter returns
 * the builder for chaining.
 */
package org.mule.oauth.client.api.builder;

import org.mule.oauth.client.api.AuthorizationCodeOAuthDancer;
import org.mule.runtime.http.api.client.HttpClient;
import org.mule.runtime.http.api.server.HttpServer;

public interface OAuthAuthorizationCodeDancerBuilder {

  OAuthAuthorizationCodeDancerBuilder clientCredentials(String clientId, String clientSecret);

  OAuthAuthorizationCodeDancerBuilder tokenUrl(HttpClient httpClient, String tokenUrl);

  OAuthAuthorizationCodeDancerBuilder authorizationUrl(String authorizationUrl);

  OAuthAuthorizationCodeDancerBuilder localCallback(HttpServer server, String localCallbackPath);

  AuthorizationCodeOAuthDancer build();
}
