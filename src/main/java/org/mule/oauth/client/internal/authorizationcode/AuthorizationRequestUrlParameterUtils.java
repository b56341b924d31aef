/*
 * Collects the names of a URL's query parameters: the fragment is cut off, the text after the
 * first '?' is split on '&', and each name is taken up to its first '=' and URL-decoded with the
 * given charset.
 */
package org.mule.oauth.client.internal.authorizationcode;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

final class AuthorizationRequestUrlParameterUtils {

  private AuthorizationRequestUrlParameterUtils() {}

  static Set<String> extractQueryParameterNames(String url, Charset encoding) {
    final String urlWithoutFragment = stripFragment(url);
    final int queryIndex = urlWithoutFragment.indexOf('?');
    // A URL ending in '?' has an empty query, so it yields an empty set just like a URL with no
    // '?'.
    if (queryIndex == -1 || queryIndex == urlWithoutFragment.length() - 1) {
      return Collections.emptySet();
    }

    final Set<String> parameterNames = new HashSet<>();
    for (String pair : urlWithoutFragment.substring(queryIndex + 1).split("&")) {
      // Skips the empty pieces left by "a&&b" or a trailing '&'.
      if (!pair.isEmpty()) {
        final int equalsIndex = pair.indexOf('=');
        final String parameterName = equalsIndex == -1 ? pair : pair.substring(0, equalsIndex);
        // Duplicate names collapse in the set, so "x=1&x=2" gives one "x".
        parameterNames.add(decodeParameterName(parameterName, encoding));
      }
    }
    return parameterNames;
  }

  static boolean containsQueryDelimiter(String parameterName) {
    // Any of these characters would split or end a parameter inside a query string.
    return parameterName.indexOf('&') != -1 || parameterName.indexOf('=') != -1 || parameterName.indexOf('#') != -1;
  }

  static String decodeParameterName(String parameterName, Charset encoding) {
    try {
      return URLDecoder.decode(parameterName, encoding.name());
    } catch (IllegalArgumentException | UnsupportedEncodingException e) {
      // Malformed or undecodable names are kept as they were given
      return parameterName;
    }
  }

  static String stripFragment(String url) {
    // Only the first '#' matters, so a later '?' in the fragment is never read as the query.
    final int fragmentIndex = url.indexOf('#');
    return fragmentIndex == -1 ? url : url.substring(0, fragmentIndex);
  }
}
