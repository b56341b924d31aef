/*
 * Assembles the browser redirect for the authorization code grant from values set through chained
 * setters, then read only by buildUrl. buildUrl first checks that no reserved parameter is already
 * in the URL's query or among the custom parameters. It then inserts the parameter string from
 * buildParameters ahead of any fragment, joining with '?' or '&' depending on whether a query is
 * already there. A system property switches all of that off and falls back to plain concatenation.
 */
package org.mule.oauth.client.internal.authorizationcode;

import static org.mule.oauth.client.internal.authorizationcode.AuthorizationRequestUrlParameterUtils.containsQueryDelimiter;
import static org.mule.oauth.client.internal.authorizationcode.AuthorizationRequestUrlParameterUtils.decodeParameterName;
import static org.mule.oauth.client.internal.authorizationcode.AuthorizationRequestUrlParameterUtils.extractQueryParameterNames;
import static org.mule.oauth.client.internal.authorizationcode.AuthorizationRequestUrlParameterUtils.stripFragment;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Builds the URL that sends a user to the authorization server to grant an authorization code.
 */
public class AuthorizationRequestUrlBuilder {

  // Set to true, brings back the plain concatenation of the URL, '?' and the parameters.
  private static final String DISABLE_FIXED_PARSING_PROPERTY = "mule.oauth.client.disableFixedAuthorizationUrlParsing";

  private static final String RESPONSE_TYPE = "response_type";
  private static final String CLIENT_ID = "client_id";
  private static final String REDIRECT_URI = "redirect_uri";
  private static final String SCOPE = "scope";
  private static final String STATE = "state";

  private String clientId;
  private String clientSecret;
  private String redirectUrl;
  private Charset encoding;
  private String authorizationUrl;
  private String scope;
  private String state;
  /**
   * Starts empty so buildUrl works without setCustomParameters; custom parameters are appended in
   * the given map's iteration order.
   */
  private Map<String, String> customParameters = Collections.emptyMap();

  public AuthorizationRequestUrlBuilder setClientId(String clientId) {
    this.clientId = clientId;
    return this;
  }

  public AuthorizationRequestUrlBuilder setClientSecret(String clientSecret) {
    this.clientSecret = clientSecret;
    return this;
  }

  public AuthorizationRequestUrlBuilder setRedirectUrl(String redirectUrl) {
    this.redirectUrl = redirectUrl;
    return this;
  }

  public AuthorizationRequestUrlBuilder setEncoding(Charset encoding) {
    this.encoding = encoding;
    return this;
  }

  public AuthorizationRequestUrlBuilder setAuthorizationUrl(String authorizationUrl) {
    this.authorizationUrl = authorizationUrl;
    return this;
  }

  public AuthorizationRequestUrlBuilder setScope(String scope) {
    this.scope = scope;
    return this;
  }

  public AuthorizationRequestUrlBuilder setState(String state) {
    this.state = state;
    return this;
  }

  public AuthorizationRequestUrlBuilder setCustomParameters(Map<String, String> customParameters) {
    this.customParameters = customParameters;
    return this;
  }

  /**
   * @return the authorization URL with the request parameters added to its query, before any fragment
   * @throws IllegalArgumentException where a reserved parameter is already in the URL's query or among the custom
   *                                  parameters, or a custom parameter name holds a query delimiter
   */
  public String buildUrl() {
    // Boolean.getBoolean is true only where the system property is set to "true", ignoring case;
    // then every check below is skipped and '?' is always used.
    if (Boolean.getBoolean(DISABLE_FIXED_PARSING_PROPERTY)) {
      return authorizationUrl + "?" + buildParameters();
    }

    // Built on each call from the current scope and state, so a URL holding 'scope=' passes while
    // scope is null, and is rejected once setScope gives a value.
    final Set<String> reservedNames = reservedParameterNames();
    for (String parameterName : extractQueryParameterNames(authorizationUrl, encoding)) {
      if (reservedNames.contains(parameterName)) {
        throw new IllegalArgumentException("The authorization URL already holds the reserved parameter '"
            + parameterName + "'");
      }
    }
    // The delimiter test runs on the raw name, but the reserved-name test runs on the name as
    // decodeParameterName gives it with the same encoding as the URL's query names, so both sides
    // are compared in one form.
    for (String parameterName : customParameters.keySet()) {
      if (containsQueryDelimiter(parameterName)) {
        throw new IllegalArgumentException("The custom parameter name '" + parameterName
            + "' holds a query delimiter");
      }
      final String decodedName = decodeParameterName(parameterName, encoding);
      if (reservedNames.contains(decodedName)) {
        throw new IllegalArgumentException("The custom parameter '" + decodedName + "' is reserved");
      }
    }

    final String urlWithoutFragment = stripFragment(authorizationUrl);
    // The fragment is the tail that stripFragment removed, empty where there is none; it is added
    // after the parameters so it stays last.
    final String fragment = authorizationUrl.substring(urlWithoutFragment.length());
    // Only the part before the fragment is searched, e.g. '/auth?x=1' becomes
    // '/auth?x=1&response_type=code&client_id=...', while '/auth' becomes
    // '/auth?response_type=code&...'.
    final String delimiter = urlWithoutFragment.indexOf('?') == -1 ? "?" : "&";
    return urlWithoutFragment + delimiter + buildParameters() + fragment;
  }

  /**
   * response_type, client_id and redirect_uri are always reserved because buildParameters always
   * writes them; scope and state only when they will be written.
   */
  private Set<String> reservedParameterNames() {
    final Set<String> reservedNames = new HashSet<>();
    reservedNames.add(RESPONSE_TYPE);
    reservedNames.add(CLIENT_ID);
    reservedNames.add(REDIRECT_URI);
    if (scope != null) {
      reservedNames.add(SCOPE);
    }
    if (state != null) {
      reservedNames.add(STATE);
    }
    return reservedNames;
  }

  private String buildParameters() {
    // response_type=code comes first with no leading '&', so every later parameter can be added as
    // '&name=value'.
    final StringBuilder parameters = new StringBuilder(RESPONSE_TYPE + "=code");
    appendParameter(parameters, CLIENT_ID, clientId);
    appendParameter(parameters, REDIRECT_URI, redirectUrl);
    if (scope != null) {
      appendParameter(parameters, SCOPE, scope);
    }
    if (state != null) {
      appendParameter(parameters, STATE, state);
    }
    // Custom names are written as given; only values are encoded.
    customParameters.forEach((name, value) -> appendParameter(parameters, name, value));
    return parameters.toString();
  }

  /**
   * Every value goes through URLEncoder with the set encoding, so encoding, clientId, redirectUrl
   * and each value must be non-null; a scope "read write" becomes "scope=read+write".
   */
  private void appendParameter(StringBuilder parameters, String name, String value) {
    parameters.append('&').append(name).append('=').append(URLEncoder.encode(value, encoding));
  }
}
