// Stand-in for the platform's HTTP service; this library only hands it on.
package org.mule.runtime.http.api;

public interface HttpService {
}
