/*
 * Collects the authorization code settings on top of the shared client credentials and token
 * endpoint setters of the base builder. build returns a dancer whose only operation is the base
 * class's token-store lookup, bound to this builder, so each resource owner id maps to one context
 * in the store passed to the constructor. Dancers from several build calls on one builder, or from
 * builders given the same store, see the same contexts.
 */
package org.mule.oauth.client.internal.builder;

import java.util.Map;

import org.mule.oauth.client.api.AuthorizationCodeOAuthDancer;
import org.mule.oauth.client.api.builder.OAuthAuthorizationCodeDancerBuilder;
import org.mule.oauth.client.api.state.ResourceOwnerOAuthContext;
import org.mule.oauth.client.internal.OAuthHttpClientFactory;
import org.mule.runtime.api.el.MuleExpressionLanguage;
import org.mule.runtime.api.lock.LockFactory;
import org.mule.runtime.api.scheduler.SchedulerService;
import org.mule.runtime.http.api.HttpService;
import org.mule.runtime.http.api.server.HttpServer;

public class DefaultOAuthAuthorizationCodeDancerBuilder extends AbstractOAuthDancerBuilder<OAuthAuthorizationCodeDancerBuilder>
    implements OAuthAuthorizationCodeDancerBuilder {

  // Kept for the authorization and callback exchanges, which context creation does not use.
  private final HttpService httpService;
  private String authorizationUrl;
  private HttpServer localCallbackServer;
  private String localCallbackPath;

  public DefaultOAuthAuthorizationCodeDancerBuilder(SchedulerService schedulerService, LockFactory lockFactory,
                                                    Map<String, ResourceOwnerOAuthContext> tokensStore,
                                                    HttpService httpService, OAuthHttpClientFactory httpClientFactory,
                                                    MuleExpressionLanguage expressionLanguage) {
    // The token store handed to the base class is the map that every lookup of the built dancer
    // reads and writes.
    super(schedulerService, lockFactory, tokensStore, httpClientFactory, expressionLanguage);
    this.httpService = httpService;
  }

  /**
   * Each call replaces the earlier value; returning this keeps the chain on this builder type.
   */
  @Override
  public OAuthAuthorizationCodeDancerBuilder authorizationUrl(String authorizationUrl) {
    this.authorizationUrl = authorizationUrl;
    return this;
  }

  /**
   * Server and path are kept together; a later call replaces both.
   */
  @Override
  public OAuthAuthorizationCodeDancerBuilder localCallback(HttpServer server, String localCallbackPath) {
    this.localCallbackServer = server;
    this.localCallbackPath = localCallbackPath;
    return this;
  }

  @Override
  public AuthorizationCodeOAuthDancer build() {
    // The method reference fits AuthorizationCodeOAuthDancer's single method, and calling it on
    // owner "user1" runs computeIfAbsent on the builder's token store with key "user1".
    return this::getContextForResourceOwner;
  }
}
