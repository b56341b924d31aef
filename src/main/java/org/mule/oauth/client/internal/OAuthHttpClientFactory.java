package org.mule.oauth.client.internal;

/**
 * Gives the HTTP clients of the token requests; the builders keep it, and context creation does not use it.
 */
public interface OAuthHttpClientFactory {
}
