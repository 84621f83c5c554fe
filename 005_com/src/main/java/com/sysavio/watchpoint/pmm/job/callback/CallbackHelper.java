package com.sysavio.watchpoint.pmm.job.callback;

import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.JobParameter;
import com.sysavio.watchpoint.pmm.job.execution.WorkOrderCreator;
import com.sysavio.watchpoint.pmm.job.util.JobScheduleInfoConstants;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class CallbackHelper
{
	/**
	 * Name under which the container cache is found in the service registry.
	 */
	private static String CONTAINER_CACHE_SERVICE_NAME = "Container Cache";
	private static final Logger logger = Logger.getLogger(CallbackHelper.class);

	public static IContainer getContainer(Map<String, Object> callbackInfo)
	{
		// Throws NullPointerException if the map has no context id.
		final Long contextId = (Long) callbackInfo.get(JobScheduleInfoConstants.CONTEXTID);
		// The container is taken from the container cache, not loaded from the database.
		@SuppressWarnings("unchecked")
		final ICacheService<IContainer> containerCache = (ICacheService<IContainer>) ServiceRegistry.getDefault().lookup(CONTAINER_CACHE_SERVICE_NAME);

		return containerCache.get(contextId.longValue());
	}

	// Copies the map and each job parameter, so every execution works on its own parameter values.
	public static Map<String, Object> clone(final Map<String, Object> callbackInfo)
	{
		// Shallow copy: all other map values are still shared with the source map.
		Map<String, Object> clonedMap = new HashMap<String, Object>(callbackInfo);
		List<JobParameter> jobParamList = new ArrayList<JobParameter>();

		@SuppressWarnings("unchecked")
		List<JobParameter> callbackJobParams = (List<JobParameter>) callbackInfo.get(JobScheduleInfoConstants.JOB_PARAMETERS);
		// Throws NullPointerException if the map has no job parameter list.
		for(JobParameter parameter : callbackJobParams)
		{
			JobParameter p = new JobParameter();
			p.setId(parameter.getId());
			p.setJob(parameter.getJob());
			p.setName(parameter.getName());
			p.setValue(parameter.getValue());
			logger.debug("Job parameter " + p.getName() + " value " + p.getValue());
			jobParamList.add(p);
		}
		// Replaces the shared parameter list with the copies, so each title's changes stay in its
		// own map.
		clonedMap.put(JobScheduleInfoConstants.JOB_PARAMETERS, jobParamList);
		return clonedMap;
	}

	/**
	 * Sends the work order of a job that is not associated with titles: the template run with
	 * the job's parameters at the given priority.
	 */
	public static void createWorkOrder(String templateName, String priority, List<JobParameter> jobParameters)
	{
		Map<String, Object> info = new HashMap<String, Object>();
		info.put(JobScheduleInfoConstants.JOB_SELECTED_TEMPLATE_NAME, templateName);
		info.put(JobScheduleInfoConstants.JOB_PRIORITY, priority);
		info.put(JobScheduleInfoConstants.JOB_PARAMETERS, jobParameters);
		info.put(JobScheduleInfoConstants.JOB_IS_ASSOCIATED_WITH_TITLES, Boolean.FALSE);
		new WorkOrderCreator(new NoOpCallback()).executeJob(info, new Date());
	}
}
