/*
 * Builds a client credentials dancer whose getContext always looks up one fixed owner id in the
 * token store given to the constructor. The lookup is the base class's computeIfAbsent, so the
 * first call creates and stores the context and later calls read it back.
 */
package org.mule.oauth.client.internal.builder;

import java.util.Map;

import org.mule.oauth.client.api.ClientCredentialsOAuthDancer;
import org.mule.oauth.client.api.builder.OAuthClientCredentialsDancerBuilder;
import org.mule.oauth.client.api.state.ResourceOwnerOAuthContext;
import org.mule.oauth.client.internal.OAuthHttpClientFactory;
import org.mule.runtime.api.el.MuleExpressionLanguage;
import org.mule.runtime.api.lock.LockFactory;
import org.mule.runtime.api.scheduler.SchedulerService;

public class DefaultOAuthClientCredentialsDancerBuilder extends AbstractOAuthDancerBuilder<OAuthClientCredentialsDancerBuilder>
    implements OAuthClientCredentialsDancerBuilder {

  // The client credentials grant has no resource owner of its own, so its context is kept under this one.
  private static final String DEFAULT_RESOURCE_OWNER_ID = "default";

  public DefaultOAuthClientCredentialsDancerBuilder(SchedulerService schedulerService, LockFactory lockFactory,
                                                    Map<String, ResourceOwnerOAuthContext> tokensStore,
                                                    OAuthHttpClientFactory httpClientFactory,
                                                    MuleExpressionLanguage expressionLanguage) {
    super(schedulerService, lockFactory, tokensStore, httpClientFactory, expressionLanguage);
  }

  @Override
  public ClientCredentialsOAuthDancer build() {
    // Every call uses the same key, so an authorization code dancer sharing this token store and
    // asked for owner "default" gets this same context.
    return () -> getContextForResourceOwner(DEFAULT_RESOURCE_OWNER_ID);
  }
}
