/* Stand-in for the work-order scheduler's callback that a job run performs. */
package com.ericsson.cms.scheduler;

import java.util.Date;
import java.util.Set;

public interface ISchedulerCallback {

    void performAction(long jobId, String associatedEntityType, Set<Long> associatedEntityIds, String filterName,
            Date filterValue, Date execDate, IRecoveryService recoveryService);
}
