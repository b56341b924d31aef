// Stand-in for the platform's test scheduler service; this library only hands it on.
package org.mule.tck;

import org.mule.runtime.api.scheduler.SchedulerService;

public class SimpleUnitTestSupportSchedulerService implements SchedulerService {
}
