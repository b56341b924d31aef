/*
 * Checks that token-store writes made by the OAuth dancers reach the ObjectStore through upsert
 * and not through store or remove. doSetUp creates a Mockito spy of a SimpleMemoryObjectStore and
 * wraps it in an ObjectStoreToMapAdapter, which each dancer builder receives as its token map.
 * Each test builds a dancer, asks it for a context once, and then verifies the calls recorded on
 * the spy. Because doSetUp creates a fresh spy for every test, the call counts never carry over
 * between tests.
 */
package org.mule.runtime.test.oauth.internal;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.instanceOf;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.not;
import static org.hamcrest.Matchers.nullValue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import io.qameta.allure.Issue;
import io.qameta.allure.Story;

import java.io.Serializable;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.mule.oauth.client.api.AuthorizationCodeOAuthDancer;
import org.mule.oauth.client.api.ClientCredentialsOAuthDancer;
import org.mule.oauth.client.api.builder.OAuthAuthorizationCodeDancerBuilder;
import org.mule.oauth.client.api.builder.OAuthClientCredentialsDancerBuilder;
import org.mule.oauth.client.api.state.ResourceOwnerOAuthContext;
import org.mule.oauth.client.internal.builder.DefaultOAuthAuthorizationCodeDancerBuilder;
import org.mule.oauth.client.internal.builder.DefaultOAuthClientCredentialsDancerBuilder;
import org.mule.runtime.api.el.MuleExpressionLanguage;
import org.mule.runtime.api.store.ObjectStore;
import org.mule.runtime.api.store.ObjectStoreToMapAdapter;
import org.mule.runtime.api.store.SimpleMemoryObjectStore;
import org.mule.runtime.http.api.client.HttpClient;
import org.mule.runtime.http.api.server.HttpServer;
import org.mule.runtime.test.oauth.AbstractOAuthTestCase;
import org.mule.tck.SimpleUnitTestSupportSchedulerService;

/**
 * Verifies that the OAuth token store routes its puts through the {@link ObjectStore} {@code upsert} method
 * rather than through {@code store} / {@code remove}.
 *
 * <p>The tests drive an OAuth flow and assert that the underlying {@link ObjectStore#upsert(String, Serializable)}
 * was invoked (and that the {@code store} / {@code remove} paths were never hit).</p>
 */
@Story("OAuth Dancer")
@Issue("W-23090592")
class OAuthTokenStoreUpsertRoutingTestCase extends AbstractOAuthTestCase {

  /**
   * A spy keeps the real in-memory storage behavior while recording every call for verify.
   */
  private ObjectStore spiedObjectStore;
  /**
   * Raw Map, passed to both dancer builders as the token store; all of its operations are served
   * by the spied store.
   */
  private Map tokensStore;

  @Override
  protected void doSetUp() throws Exception {
    // The builders below use lockFactory, httpService and oAuthHttpClientFactory, which this class
    // reads but never assigns, so the parent setup runs first.
    super.doSetUp();
    spiedObjectStore = spy(new SimpleMemoryObjectStore());
    // The anonymous adapter returns the current spy from getObjectStore, so every map read and
    // write is recorded on the spy.
    tokensStore = new ObjectStoreToMapAdapter() {

      @Override
      protected ObjectStore getObjectStore() {
        return spiedObjectStore;
      }
    };
  }

  @Test
  void authCodeFirstGetContextRoutesPutThroughUpsert() throws Exception {
    AuthorizationCodeOAuthDancer authCodeDancer = authCodeDancerBuilderWith(tokensStore).build();

    // The test expects this first lookup for "user1" to write to the store exactly once, and that
    // write must go through upsert.
    final ResourceOwnerOAuthContext context = authCodeDancer.getContextForResourceOwner("user1");

    assertThat(context, not(nullValue()));
    verify(spiedObjectStore, times(1)).upsert(anyString(), any());
    verify(spiedObjectStore, never()).store(anyString(), any());
    verify(spiedObjectStore, never()).remove(anyString());
  }

  @Test
  void clientCredentialsGetContextRoutesPutThroughUpsert() throws Exception {
    ClientCredentialsOAuthDancer clientCredentialsDancer =
        clientCredentialsDancerBuilderWith(tokensStore).build();

    // The client-credentials dancer takes no resource owner argument, yet the same single upsert
    // and no store or remove calls are expected.
    final ResourceOwnerOAuthContext context = clientCredentialsDancer.getContext();

    assertThat(context, not(nullValue()));
    verify(spiedObjectStore, times(1)).upsert(anyString(), any());
    verify(spiedObjectStore, never()).store(anyString(), any());
    verify(spiedObjectStore, never()).remove(anyString());
  }

  @Test
  void adapterExposesUnderlyingThreadSafetyOfSimpleMemoryObjectStore() {
    assertThat(tokensStore, is(instanceOf(ObjectStoreToMapAdapter.class)));
    // The spy forwards isThreadSafe to the real SimpleMemoryObjectStore, so this checks the value
    // the adapter's backing store reports.
    assertThat(spiedObjectStore.isThreadSafe(), is(true));
  }

  /**
   * The HTTP client, callback server and expression language are Mockito mocks, so the dancer is
   * built without any real endpoint; the URLs are plain placeholders.
   */
  private OAuthAuthorizationCodeDancerBuilder authCodeDancerBuilderWith(Map store) {
    final DefaultOAuthAuthorizationCodeDancerBuilder builder =
        new DefaultOAuthAuthorizationCodeDancerBuilder(new SimpleUnitTestSupportSchedulerService(), lockFactory, store,
                                                       httpService, oAuthHttpClientFactory, mock(MuleExpressionLanguage.class));
    builder.clientCredentials("clientId", "clientSecret");
    builder.tokenUrl(mock(HttpClient.class), "http://host/token");
    builder.authorizationUrl("http://host/auth");
    builder.localCallback(mock(HttpServer.class), "localCallback");
    return builder;
  }

  /**
   * Unlike the authorization-code builder, this one needs only client credentials and a token URL,
   * with no authorization URL or local callback.
   */
  private OAuthClientCredentialsDancerBuilder clientCredentialsDancerBuilderWith(Map store) {
    final DefaultOAuthClientCredentialsDancerBuilder builder =
        new DefaultOAuthClientCredentialsDancerBuilder(new SimpleUnitTestSupportSchedulerService(), lockFactory, store,
                                                       oAuthHttpClientFactory, mock(MuleExpressionLanguage.class));
    builder.clientCredentials("clientId", "clientSecret");
    builder.tokenUrl(mock(HttpClient.class), "http://host/token");
    return builder;
  }
}
