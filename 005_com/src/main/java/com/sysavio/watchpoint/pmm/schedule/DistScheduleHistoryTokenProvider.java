/*
 * Builds a navigation token for a scheduler job that belongs to a distribution schedule, pointing
 * at that schedule's view. It returns null if the job is for another entity type or the current
 * user lacks the schedule-view permission.
 */
package com.sysavio.watchpoint.pmm.schedule;

import com.ericsson.cms.scheduler.IHistoryTokenProvider;
import com.ericsson.cms.scheduler.entities.Job;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.Set;

public class DistScheduleHistoryTokenProvider implements IHistoryTokenProvider{
	private static final String ENTITY_TYPE = "DistributionSchedule";
	private IAuthorizationService authorizationService;
	
	public DistScheduleHistoryTokenProvider() {
		this.authorizationService = (IAuthorizationService) InjectionUtil.injectInstance("cms/AuthorizationService/local", IAuthorizationService.class);
	}

	public String getHistoryToken(Job job) {
		String type = job.getAssociatedEntityType();
		if (ENTITY_TYPE.equals(type) && authorizationService.isAuthorized("Schedules_View")) {
			Set<Long> ids = job.getAssociatedEntities();
			// Only the first id from the associated set is used. For example, ids {42} gives
			// "PMM.Schedule?scheduleId=42".
			long id = ids.iterator().next();
			return "PMM.Schedule?scheduleId=" + id;
		}
		return null;
	}

}
