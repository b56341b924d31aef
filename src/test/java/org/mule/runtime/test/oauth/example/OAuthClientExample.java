/*
 * Runs the caller's side end to end: builds an authorization request URL from the first three
 * arguments and prints it, or prints the validation message and exits with status 1. Both dancers
 * then share one map over an in-memory object store. Each remaining argument is looked up twice as
 * a resource owner, the client credentials context is fetched, and the sorted store keys are
 * printed.
 */
package org.mule.runtime.test.oauth.example;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.util.Map;
import java.util.TreeSet;

import org.mule.oauth.client.api.AuthorizationCodeOAuthDancer;
import org.mule.oauth.client.api.ClientCredentialsOAuthDancer;
import org.mule.oauth.client.api.state.ResourceOwnerOAuthContext;
import org.mule.oauth.client.internal.authorizationcode.AuthorizationRequestUrlBuilder;
import org.mule.oauth.client.internal.builder.DefaultOAuthAuthorizationCodeDancerBuilder;
import org.mule.oauth.client.internal.builder.DefaultOAuthClientCredentialsDancerBuilder;
import org.mule.runtime.api.store.ObjectStore;
import org.mule.runtime.api.store.ObjectStoreToMapAdapter;
import org.mule.runtime.api.store.SimpleMemoryObjectStore;

/**
 * Does a caller's part: prints the authorization request URL, then the contexts that both dancers keep in one token
 * store. Arguments: authorizationUrl clientId redirectUrl [resourceOwner ...]
 */
public final class OAuthClientExample {

  private OAuthClientExample() {}

  public static void main(String[] args) {
    final String url;
    // Only buildUrl's validation failures are caught; fewer than three arguments still end in an
    // array index exception.
    try {
      url = new AuthorizationRequestUrlBuilder()
          .setAuthorizationUrl(args[0])
          .setClientId(args[1])
          .setRedirectUrl(args[2])
          .setEncoding(UTF_8)
          .buildUrl();
    } catch (IllegalArgumentException e) {
      System.out.println(e.getMessage());
      System.exit(1);
      // Unreached after System.exit, but without it the compiler cannot see that the final url is
      // assigned before use.
      return;
    }
    System.out.println("Authorization request URL: " + url);

    final ObjectStore objectStore = new SimpleMemoryObjectStore();
    // The adapter gives the dancers a Map whose reads and writes go to the one objectStore.
    final Map<String, ResourceOwnerOAuthContext> tokensStore = new ObjectStoreToMapAdapter<>() {

      @Override
      protected ObjectStore getObjectStore() {
        return objectStore;
      }
    };
    // Context creation never touches the scheduler, lock factory, HTTP service, client factory or expression
    // language, so they are null here.
    final AuthorizationCodeOAuthDancer authCodeDancer =
        new DefaultOAuthAuthorizationCodeDancerBuilder(null, null, tokensStore, null, null, null).build();
    final ClientCredentialsOAuthDancer clientCredentialsDancer =
        new DefaultOAuthClientCredentialsDancerBuilder(null, null, tokensStore, null, null).build();

    // Arguments from index 3 on are resource owner ids; with none, the loop does nothing and only
    // the default context is stored.
    for (int i = 3; i < args.length; i++) {
      // The first lookup of an id writes its context; the second finds it, and prints true since
      // the in-memory store returns the object it was given.
      final ResourceOwnerOAuthContext context = authCodeDancer.getContextForResourceOwner(args[i]);
      System.out.println("Context for resource owner " + context.getResourceOwnerId()
          + "; a second lookup gives the same stored context: "
          + (authCodeDancer.getContextForResourceOwner(args[i]) == context));
    }
    System.out.println("Client credentials context for resource owner "
        + clientCredentialsDancer.getContext().getResourceOwnerId());
    // TreeSet sorts the keys, e.g. owners "bob alice" print [alice, bob, default]; an owner named
    // "default" shares that key.
    System.out.println("Token store keys: " + new TreeSet<>(tokensStore.keySet()));
  }
}
