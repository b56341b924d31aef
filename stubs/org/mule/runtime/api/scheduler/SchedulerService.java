// Stand-in for the platform's scheduler service; this library only hands it on.
package org.mule.runtime.api.scheduler;

public interface SchedulerService {
}
