// Stand-in for the platform's lock factory; this library only hands it on.
package org.mule.runtime.api.lock;

public interface LockFactory {
}
