/*
 * Checks that context lookups through both dancers go to the store once per owner: a repeated
 * lookup returns the same instance, and only the first lookup of each owner writes. A spied
 * in-memory object store behind a map adapter is shared by both dancers, so the write count covers
 * both.
 */
package org.mule.runtime.test.oauth.internal;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.sameInstance;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.mule.oauth.client.api.AuthorizationCodeOAuthDancer;
import org.mule.oauth.client.api.ClientCredentialsOAuthDancer;
import org.mule.oauth.client.api.state.ResourceOwnerOAuthContext;
import org.mule.oauth.client.internal.builder.DefaultOAuthAuthorizationCodeDancerBuilder;
import org.mule.oauth.client.internal.builder.DefaultOAuthClientCredentialsDancerBuilder;
import org.mule.runtime.api.store.ObjectStore;
import org.mule.runtime.api.store.ObjectStoreToMapAdapter;
import org.mule.runtime.api.store.SimpleMemoryObjectStore;
import org.mule.runtime.test.oauth.AbstractOAuthTestCase;
import org.mule.tck.SimpleUnitTestSupportSchedulerService;

class OAuthTokenStoreContextLookupTestCase extends AbstractOAuthTestCase {

  @Test
  void laterLookupReturnsStoredContextAndWritesNothing() {
    // The spy records every upsert while keeping the real in-memory behaviour.
    final ObjectStore objectStore = spy(new SimpleMemoryObjectStore());
    // Map writes through this adapter call upsert, which is the call counted below.
    final Map<String, ResourceOwnerOAuthContext> tokensStore = new ObjectStoreToMapAdapter<>() {

      @Override
      protected ObjectStore getObjectStore() {
        return objectStore;
      }
    };
    // The base class's mocks fill the collaborators that context creation does not call; the
    // expression language is left null.
    final AuthorizationCodeOAuthDancer authCodeDancer =
        new DefaultOAuthAuthorizationCodeDancerBuilder(new SimpleUnitTestSupportSchedulerService(), lockFactory, tokensStore,
                                                       httpService, oAuthHttpClientFactory, null).build();
    final ClientCredentialsOAuthDancer clientCredentialsDancer =
        new DefaultOAuthClientCredentialsDancerBuilder(new SimpleUnitTestSupportSchedulerService(), lockFactory, tokensStore,
                                                       oAuthHttpClientFactory, null).build();

    // Map's default computeIfAbsent calls get, finds nothing, then put, which reaches upsert once
    // for "user1".
    final ResourceOwnerOAuthContext userContext = authCodeDancer.getContextForResourceOwner("user1");
    // The client credentials dancer stores under its own fixed key, giving the second upsert.
    final ResourceOwnerOAuthContext defaultContext = clientCredentialsDancer.getContext();

    // Now get finds the context, so computeIfAbsent returns it without calling put, and the
    // in-memory store hands back the same object.
    assertThat(authCodeDancer.getContextForResourceOwner("user1"), sameInstance(userContext));
    assertThat(clientCredentialsDancer.getContext(), sameInstance(defaultContext));
    // One write for each owner's first lookup, none for the later ones.
    verify(objectStore, times(2)).upsert(anyString(), any());
  }
}
