/*
 * Builds a navigation token for jobs whose associated entity type is "DistributionSchedule", but
 * only when the current user is authorized for "Schedules_View". Any other job type, or an
 * unauthorized user, gets null. The authorization service is injected once in the constructor.
 */
package com.sysavio.watchpoint.pmm.schedule;

import com.ericsson.cms.scheduler.IHistoryTokenProvider;
import com.ericsson.cms.scheduler.entities.Job;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.Set;

public class DistScheduleHistoryTokenProvider implements IHistoryTokenProvider{
    private static final String SCHEDULE = "PMM.Schedule?scheduleId=";
    private static final String ENTITY_TYPE = "DistributionSchedule";
    private IAuthorizationService authorizationService;
    
    public DistScheduleHistoryTokenProvider() {
        authorizationService = (IAuthorizationService) InjectionUtil.injectInstance("cms/AuthorizationService/local", IAuthorizationService.class);
    }

    @Override
    public String getHistoryToken(Job job) {
        String associatedEntityType = job.getAssociatedEntityType();
        if(ENTITY_TYPE.equals(associatedEntityType)){
            if(authorizationService.isAuthorized("Schedules_View")){
                Set<Long> associatedEntities = job.getAssociatedEntities();
                // Only the first associated id is used as the schedule id, and the set must not be
                // empty. Schedule 17, for example, yields "PMM.Schedule?scheduleId=17".
                long scheduleId = associatedEntities.iterator().next();
                return SCHEDULE + scheduleId;
            }
        }
        return null;
    }

}
