package org.mule.oauth.client.internal.builder;

import java.util.Map;

import org.mule.oauth.client.api.state.ResourceOwnerOAuthContext;
import org.mule.oauth.client.internal.OAuthHttpClientFactory;
import org.mule.oauth.client.internal.state.DefaultResourceOwnerOAuthContext;
import org.mule.runtime.api.el.MuleExpressionLanguage;
import org.mule.runtime.api.lock.LockFactory;
import org.mule.runtime.api.scheduler.SchedulerService;
import org.mule.runtime.http.api.client.HttpClient;

/**
 * What both dancer builders take, and the context lookup that their dancers share.
 *
 * @param <B> the builder type that the setters return
 */
public abstract class AbstractOAuthDancerBuilder<B> {

  // Kept for the token exchange; context creation uses only the token store.
  private final SchedulerService schedulerService;
  private final LockFactory lockFactory;
  private final Map<String, ResourceOwnerOAuthContext> tokensStore;
  private final OAuthHttpClientFactory httpClientFactory;
  private final MuleExpressionLanguage expressionLanguage;
  private String clientId;
  private String clientSecret;
  private HttpClient tokenHttpClient;
  private String tokenUrl;

  protected AbstractOAuthDancerBuilder(SchedulerService schedulerService, LockFactory lockFactory,
                                       Map<String, ResourceOwnerOAuthContext> tokensStore,
                                       OAuthHttpClientFactory httpClientFactory,
                                       MuleExpressionLanguage expressionLanguage) {
    this.schedulerService = schedulerService;
    this.lockFactory = lockFactory;
    this.tokensStore = tokensStore;
    this.httpClientFactory = httpClientFactory;
    this.expressionLanguage = expressionLanguage;
  }

  public B clientCredentials(String clientId, String clientSecret) {
    this.clientId = clientId;
    this.clientSecret = clientSecret;
    return (B) this;
  }

  public B tokenUrl(HttpClient httpClient, String tokenUrl) {
    this.tokenHttpClient = httpClient;
    this.tokenUrl = tokenUrl;
    return (B) this;
  }

  // The first lookup of an owner creates its context and puts it into the token store once.
  protected ResourceOwnerOAuthContext getContextForResourceOwner(String resourceOwnerId) {
    return tokensStore.computeIfAbsent(resourceOwnerId, DefaultResourceOwnerOAuthContext::new);
  }
}
