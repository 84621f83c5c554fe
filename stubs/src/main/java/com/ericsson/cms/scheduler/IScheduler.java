/* Stand-in for the work-order scheduler service: its jobs by associated entity (see PlatformServices). */
package com.ericsson.cms.scheduler;

import com.ericsson.cms.scheduler.entities.Job;

import java.util.List;

public interface IScheduler {

    List<Job> getJobsByAssociatedEntityType(String entityType);

    List<Job> getJobsByAssociatedEntity(String entityType, Long entityId);
}
