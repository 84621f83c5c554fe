/*
 * Handles title-associated rules whose parameter reference points at a pitch date or a planner
 * date. search finds approved pitch schedules for the context, or planners for the context's
 * container, at the date worked out from the rule. processItems then runs the next callback once
 * per schedule, each time with that schedule's titles. When the property field matches neither
 * name, search returns null and the abstract handler skips processItems.
 */
package com.sysavio.watchpoint.pmm.job.handler;

import com.sysavio.watchpoint.pmm.entities.ContainerType;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.RuleParameter;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.ScheduleStatus;
import com.sysavio.watchpoint.pmm.job.callback.CallbackHelper;
import com.sysavio.watchpoint.pmm.job.callback.IJobCallback;
import com.sysavio.watchpoint.pmm.job.referenceEvaluator.ParameterReferencePath;
import com.sysavio.watchpoint.pmm.job.referenceEvaluator.ReferenceEvaluatorChain;
import com.sysavio.watchpoint.pmm.job.util.JobScheduleInfoConstants;
import com.sysavio.watchpoint.pmm.schedule.search.IScheduleSearchService;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ScheduleAssociatedHandler extends AbstractTitleAssociatedHandler {
	private Logger logger = Logger.getLogger(ScheduleAssociatedHandler.class);
	
	private static String SCHEDULE_PITCHDATE_FIELD = "pitchDate";
	private static String PLANNER_DATE_FIELD = "plannerDate";
	private static String CONTAINER_CACHE_SERVICE_NAME = "Container Cache";
	
	public ScheduleAssociatedHandler(IJobCallback next) {
		super(next);
	}

	@Override
	public Collection<?> search(ParameterReferencePath rulePfPath, 
							   Map<String, Object> searchInfo, Date jobExecutionDate) {
		Collection<?> schedules  = null;
		String ruleName = (String)searchInfo.get(JobScheduleInfoConstants.JOB_RULE_NAME);
		List<RuleParameter> ruleParameters = (List<RuleParameter>)searchInfo.get(JobScheduleInfoConstants.JOB_RULE_PARAMETERS);
		// The context id must be in the info map, because it is unboxed to a primitive long.
		long contextId = (Long) searchInfo.get(JobScheduleInfoConstants.CONTEXTID);
		// This is null unless the rule type is NDaysFromMetadata. For that type, parameters 3 and
		// "after" give the job date minus 3 days.
		Date searchDate = getSearchDate(ruleName, ruleParameters, jobExecutionDate);
		IScheduleSearchService searchService = ServiceRegistry.getDefault().lookup(IScheduleSearchService.class);

		// Property names are compared case-insensitively, so "PitchDate" also selects this branch.
		if(rulePfPath.getPropertyField().equalsIgnoreCase(SCHEDULE_PITCHDATE_FIELD)) {
			schedules = searchService.getPitchSchedulesByPitchDate(contextId, searchDate, new ScheduleStatus[] { ScheduleStatus.APPROVED });
			logger.info("Search resulted in " + schedules.size() + " pitch schedules.");
		} else if(rulePfPath.getPropertyField().equalsIgnoreCase(PLANNER_DATE_FIELD)) {
			// The container cache is keyed by the same context id and is looked up by service name
			// rather than by class.
			ICacheService<IContainer> containerCache = (ICacheService) ServiceRegistry.getDefault().lookup(CONTAINER_CACHE_SERVICE_NAME);
			IContainer container = containerCache.get(contextId);
			if (container == null)
				throw (new RuntimeException ("No container found with contextId: " + contextId));
			// Service containers are rejected with an exception before any planner search runs.
			if(container.getContainerType() == ContainerType.SERVICE) {
				//Planners cannot be associated with services
				String errorMessage = "Job execution failed for job: " + searchInfo.get(JobScheduleInfoConstants.JOB_NAME) 
				   + " ["	+ container.getContainerType() + ":"	+ container.getContainerName() + "]" 
				   + " Planners cannot be associated with services.";
				throw (new RuntimeException (errorMessage));
				
			} else {
				// Planners are searched by the container's own id, not by the context id used for
				// pitch schedules.
				schedules = searchService.getPlannersByDate(container.getContainerId(), searchDate);
				logger.info("Search resulted in " + schedules.size() + " planners.");
			}
			
		}
	 return schedules;
		
	}

	@Override
	protected void processItems(Collection<?> items,
			Map<String, Object> callbackInfo) {
		ReferenceEvaluatorChain evaluatorChain = ReferenceEvaluatorChain.getInstance();
		// Items are cast to Schedule, which matches what both search branches return.
		for(final Schedule schedule: (Collection<Schedule>) items) {
			logger.debug("Found schedule " + schedule);
			try {
				// Reference evaluation and the "titles" entry go into the map from
				// CallbackHelper.clone rather than into callbackInfo, so each schedule starts from
				// the same input. WorkOrderCreator reads the titles from that "titles" key.
				Map<String, Object> clone = CallbackHelper.clone(callbackInfo);
				evaluatorChain.evaluate(schedule, clone);
				clone.put("titles", schedule.getTitles());
				// The next callback gets a null execution date.
				next.executeJob(clone, null);
			} catch (RuntimeException re) {
				IContainer container = CallbackHelper.getContainer(callbackInfo);
				logger.error("Job execution failed for: " + callbackInfo.get(JobScheduleInfoConstants.JOB_NAME) 
				   + " ["	+ container.getContainerType() + ":"	+ container.getContainerName() + "]" 
				   + " Error while evaluating parameters or executing job for schedule " + schedule.getDate(), re);
			}
		}
		
	}

}
