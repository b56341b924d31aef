// Stand-in for the platform's HTTP client; this library only hands it on.
package org.mule.runtime.http.api.client;

public interface HttpClient {
}
