/*
 * Checks how AuthorizationRequestUrlBuilder merges a configured authorization URL, with its own
 * query and fragment, with the parameters it generates. Each test starts from baseBuilder, sets
 * the URL and optionally custom parameters, scope or state, then calls buildUrl. The test then
 * either asserts the prefix or suffix of the result, or expects an IllegalArgumentException whose
 * message names the colliding parameter. The last two tests set a system property that switches to
 * the legacy string concatenation, and clear it in a finally block so other tests in the same JVM
 * keep the default parsing.
 */
package org.mule.runtime.test.oauth.authorizationcode;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.endsWith;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.startsWith;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.qameta.allure.Feature;
import io.qameta.allure.Issue;
import io.qameta.allure.Story;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.mule.oauth.client.internal.authorizationcode.AuthorizationRequestUrlBuilder;
import org.mule.tck.junit4.AbstractMuleTestCase;

@Issue("W-23064254")
@Feature("OAuth Client")
@Story("Authorization Code")
class AuthorizationRequestUrlBuilderTestCase extends AbstractMuleTestCase {

  private static final String CLIENT_ID = "clientId";
  private static final String CLIENT_SECRET = "clientSecret";
  /**
   * The legacy exact-match tests show this value emitted as redirect_uri in percent-encoded form,
   * http%3A%2F%2Fhost%2Fcallback.
   */
  private static final String REDIRECT_URL = "http://host/callback";

  /**
   * Builds a new builder on every call, so tests share no builder state; the authorization URL is
   * left unset for each test to supply.
   */
  private AuthorizationRequestUrlBuilder baseBuilder() {
    return new AuthorizationRequestUrlBuilder()
        .setClientId(CLIENT_ID)
        .setClientSecret(CLIENT_SECRET)
        .setRedirectUrl(REDIRECT_URL)
        .setEncoding(UTF_8);
  }

  @Test
  void authorizationUrlWithoutQueryParams() {
    String url = baseBuilder().setAuthorizationUrl("http://host/auth").buildUrl();

    assertThat(url, startsWith(
        "http://host/auth?response_type=code&client_id=clientId"));
    // Equal first and last positions of '?' mean the result holds exactly one query delimiter, so
    // no second '?' was appended.
    assertThat(url.indexOf('?'), is(url.lastIndexOf('?')));
  }

  @Test
  void authorizationUrlWithExistingQueryParam() {
    String url = baseBuilder().setAuthorizationUrl("http://host/auth?foo=bar").buildUrl();

    // With a query already present, the generated parameters are joined with '&' after the
    // existing pairs rather than opening a new query.
    assertThat(url, startsWith(
        "http://host/auth?foo=bar&response_type=code&client_id=clientId"));
    assertThat(url.indexOf('?'), is(url.lastIndexOf('?')));
  }

  @Test
  void authorizationUrlWithExistingQueryParamAndCustomParameters() {
    String url = baseBuilder()
        .setAuthorizationUrl("http://host/auth?foo=bar")
        .setCustomParameters(Collections.singletonMap("audience", "myAudience"))
        .buildUrl();

    // Only the prefix and a substring are pinned, because the position of the custom parameter
    // among the later generated ones is not fixed by this test.
    assertThat(url, startsWith(
        "http://host/auth?foo=bar&response_type=code&client_id=clientId"));
    assertThat(url, containsString("&audience=myAudience"));
    assertThat(url.indexOf('?'), is(url.lastIndexOf('?')));
  }

  @Test
  void authorizationUrlWithReservedParameterAlreadyPresentFails() {
    AuthorizationRequestUrlBuilder builder = baseBuilder()
        .setAuthorizationUrl("http://host/auth?response_type=token");

    // Building the builder succeeds; the collision is only detected inside buildUrl, which is why
    // it is passed as a method reference to assertThrows.
    IllegalArgumentException thrown = assertThrows(IllegalArgumentException.class, builder::buildUrl);
    assertThat(thrown.getMessage(), containsString("response_type"));
  }

  @Test
  void authorizationUrlWithCustomParameterCollidingWithExistingQueryParam() {
    String url = baseBuilder()
        .setAuthorizationUrl("http://host/auth?prompt=login")
        .setCustomParameters(Collections.singletonMap("prompt", "consent"))
        .buildUrl();

    // A custom parameter that shares its name with a non-reserved existing query parameter is not
    // rejected; both pairs end up in the URL.
    assertThat(url, containsString("prompt=login"));
    assertThat(url, containsString("&prompt=consent"));
  }

  @Test
  void authorizationUrlWithCustomParameterCollidingWithReservedParameterFails() {
    AuthorizationRequestUrlBuilder builder = baseBuilder()
        .setAuthorizationUrl("http://host/auth")
        .setCustomParameters(Collections.singletonMap("client_id", "otherClientId"));

    IllegalArgumentException thrown = assertThrows(IllegalArgumentException.class, builder::buildUrl);
    assertThat(thrown.getMessage(), containsString("client_id"));
  }

  @Test
  void authorizationUrlWithScopeCollidingWithExistingQueryParamFails() {
    // Setting a scope while the URL already carries a scope parameter is treated as a collision,
    // just like the fixed response_type and client_id names.
    AuthorizationRequestUrlBuilder builder = baseBuilder()
        .setAuthorizationUrl("http://host/auth?scope=openid")
        .setScope("email");

    IllegalArgumentException thrown = assertThrows(IllegalArgumentException.class, builder::buildUrl);
    assertThat(thrown.getMessage(), containsString("scope"));
  }

  @Test
  void authorizationUrlWithStateCollidingWithExistingQueryParamFails() {
    AuthorizationRequestUrlBuilder builder = baseBuilder()
        .setAuthorizationUrl("http://host/auth?state=abc")
        .setState("xyz");

    IllegalArgumentException thrown = assertThrows(IllegalArgumentException.class, builder::buildUrl);
    assertThat(thrown.getMessage(), containsString("state"));
  }

  @Test
  void authorizationUrlWithFragmentIsPreservedAndNotTreatedAsQuery() {
    // The '?' after '#' belongs to the fragment, so the query is started at the end of the path
    // instead.
    String url = baseBuilder().setAuthorizationUrl("http://host/auth#foo?bar=1").buildUrl();

    // Parameters are inserted before the fragment, whose '?' is not taken as a query delimiter.
    assertThat(url, startsWith("http://host/auth?response_type=code&client_id=clientId"));
    // Nothing was stripped from the user-provided fragment.
    assertThat(url, endsWith("#foo?bar=1"));
  }

  @Test
  void authorizationUrlWithExistingQueryParamAndFragmentAppendsBeforeFragment() {
    String url = baseBuilder().setAuthorizationUrl("http://host/auth?foo=bar#frag").buildUrl();

    // Parameters are inserted into the query segment, before the '#fragment' suffix.
    assertThat(url, startsWith("http://host/auth?foo=bar&response_type=code&client_id=clientId"));
    assertThat(url, endsWith("#frag"));
  }

  @Test
  void authorizationUrlWithPercentEncodedReservedParameterAlreadyPresentFails() {
    // "response%5Ftype" decodes to "response_type", which is reserved.
    AuthorizationRequestUrlBuilder builder = baseBuilder()
        .setAuthorizationUrl("http://host/auth?response%5Ftype=token");

    IllegalArgumentException thrown = assertThrows(IllegalArgumentException.class, builder::buildUrl);
    // The message reports the decoded name, showing that names from the URL are decoded before the
    // reserved-name check.
    assertThat(thrown.getMessage(), containsString("response_type"));
  }

  @Test
  void authorizationUrlWithPercentEncodedCustomParameterCollidingWithExistingQueryParam() {
    // Existing raw param is "prompt=login"; a custom name that decodes to the same "prompt" is appended alongside it.
    String url = baseBuilder()
        .setAuthorizationUrl("http://host/auth?prompt=login")
        .setCustomParameters(Collections.singletonMap("pro%6Dpt", "consent"))
        .buildUrl();

    assertThat(url, containsString("prompt=login"));
    // The custom name is written to the URL exactly as given, without decoding, and no collision
    // error is raised for it.
    assertThat(url, containsString("&pro%6Dpt=consent"));
  }

  @Test
  void authorizationUrlWithMalformedPercentEncodedQueryParamDoesNotFail() {
    // The invalid "%ZZ" escape is kept as is and the reserved parameters are appended after it.
    String url = baseBuilder()
        .setAuthorizationUrl("http://host/auth?response%ZZtype=token")
        .buildUrl();

    assertThat(url, startsWith(
        "http://host/auth?response%ZZtype=token&response_type=code&client_id=clientId"));
  }

  @Test
  void authorizationUrlWithPercentEncodedCustomParameterCollidingWithReservedParameterFails() {
    AuthorizationRequestUrlBuilder builder = baseBuilder()
        .setAuthorizationUrl("http://host/auth")
        .setCustomParameters(Collections.singletonMap("cli%65nt_id", "otherClientId"));

    // The message names the decoded client_id, so custom parameter names are also decoded before
    // being checked against reserved names.
    IllegalArgumentException thrown = assertThrows(IllegalArgumentException.class, builder::buildUrl);
    assertThat(thrown.getMessage(), containsString("client_id"));
  }

  @Test
  void authorizationUrlWithBareTrailingFragmentIsPreserved() {
    // An empty fragment still counts as a fragment: the '#' stays at the end and the query is
    // inserted before it.
    String url = baseBuilder().setAuthorizationUrl("http://host/auth#").buildUrl();

    assertThat(url, startsWith("http://host/auth?response_type=code&client_id=clientId"));
    assertThat(url, endsWith("#"));
  }

  @Test
  void authorizationUrlWithMultipleFragmentDelimitersPreservesEntireFragment() {
    String url = baseBuilder().setAuthorizationUrl("http://host/auth#a#b").buildUrl();

    // The fragment is taken to be everything from the first '#', so nothing inside it is parsed.
    assertThat(url, startsWith("http://host/auth?response_type=code&client_id=clientId"));
    assertThat(url, endsWith("#a#b"));
  }

  @Test
  void authorizationUrlWithValuelessExistingQueryParamCollidingWithReservedParameterFails() {
    // A name with no '=' and no value still counts as present and triggers the reserved-name
    // check.
    AuthorizationRequestUrlBuilder builder = baseBuilder()
        .setAuthorizationUrl("http://host/auth?response_type");

    IllegalArgumentException thrown = assertThrows(IllegalArgumentException.class, builder::buildUrl);
    assertThat(thrown.getMessage(), containsString("response_type"));
  }

  @Test
  void authorizationUrlWithEmptyQueryParameterPairStillDetectsCollisionAfterIt() {
    // The empty pair between "&&" is skipped and scanning continues, so client_id after it is
    // still found.
    AuthorizationRequestUrlBuilder builder = baseBuilder()
        .setAuthorizationUrl("http://host/auth?foo=bar&&client_id=abc");

    IllegalArgumentException thrown = assertThrows(IllegalArgumentException.class, builder::buildUrl);
    assertThat(thrown.getMessage(), containsString("client_id"));
  }

  @Test
  void authorizationUrlWithTwoCustomParametersDecodingToSameName() {
    // HashMap iteration order is unspecified, so the assertions below check each pair with
    // containsString instead of its position.
    Map<String, String> customParameters = new HashMap<>();
    customParameters.put("prompt", "login");
    customParameters.put("pro%6Dpt", "consent");

    String url = baseBuilder()
        .setAuthorizationUrl("http://host/auth")
        .setCustomParameters(customParameters)
        .buildUrl();

    assertThat(url, containsString("&prompt=login"));
    assertThat(url, containsString("&pro%6Dpt=consent"));
  }

  @Test
  void authorizationUrlWithCustomParameterNameContainingDelimiterFails() {
    // A custom name containing a literal '&' is rejected.
    AuthorizationRequestUrlBuilder builder = baseBuilder()
        .setAuthorizationUrl("http://host/auth")
        .setCustomParameters(Collections.singletonMap("foo&client_id", "otherClientId"));

    // Only the exception type is checked here, not its message.
    assertThrows(IllegalArgumentException.class, builder::buildUrl);
  }

  @Test
  void killSwitchDisabledRevertsToLegacyBehaviorAndSkipsCollisionDetection() {
    // The property is read when buildUrl runs, so it must be set before the call and removed in
    // the finally block even if an assertion fails.
    System.setProperty("mule.oauth.client.disableFixedAuthorizationUrlParsing", "true");
    try {
      // With the kill switch set, the delimiter and reserved parameters are appended via naive '?' concatenation
      // and the reserved-parameter collision check is skipped (so no IllegalArgumentException).
      String url = baseBuilder().setAuthorizationUrl("http://host/auth?foo=bar").buildUrl();

      // In legacy mode a second '?' follows the existing "foo=bar", and redirect_uri is appended
      // last in encoded form.
      assertThat(url, is("http://host/auth?foo=bar?response_type=code"
          + "&client_id=clientId&redirect_uri=http%3A%2F%2Fhost%2Fcallback"));
    } finally {
      System.clearProperty("mule.oauth.client.disableFixedAuthorizationUrlParsing");
    }
  }

  @Test
  void killSwitchDisabledDropsFragmentHandling() {
    System.setProperty("mule.oauth.client.disableFixedAuthorizationUrlParsing", "true");
    try {
      // Under the legacy behavior, everything is appended verbatim after the fragment.
      String url = baseBuilder().setAuthorizationUrl("http://host/auth#frag").buildUrl();

      // Legacy mode does not split off the fragment, so the query text ends up after "#frag".
      assertThat(url, is("http://host/auth#frag?response_type=code"
          + "&client_id=clientId&redirect_uri=http%3A%2F%2Fhost%2Fcallback"));
    } finally {
      System.clearProperty("mule.oauth.client.disableFixedAuthorizationUrlParsing");
    }
  }
}
