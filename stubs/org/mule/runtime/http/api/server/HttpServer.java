// Stand-in for the platform's HTTP server; this library only hands it on.
package org.mule.runtime.http.api.server;

public interface HttpServer {
}
