/* Stand-in for the work-order scheduler of the platform (outside product, not served): called members only. */
package com.ericsson.cms.scheduler;

import java.util.List;

import com.ericsson.cms.scheduler.entities.WOJob;

public interface IWOScheduler {

    /** @return the work-order jobs associated with every entity of the type (such as SELF) */
    List<WOJob> getSchedulesByAssociatedEntityType(String entityType);

    /** @return the work-order jobs associated with the entity of the type and id */
    List<WOJob> getSchedulesByAssociatedEntity(String entityType, Long entityId);

    /** Ends the association of the job with the entity. */
    void dissociate(long jobId, Long entityId);
}
