/*
 * Serves as a Quartz entry point that passes a job's data map down a fixed chain ending in a
 * no-op. execute handles runs fired by Quartz, and executeJob handles a run that was missed, using
 * the missed date. Both first let preexecute fill the map. On a runtime failure, both log the job
 * name with its container type and name, then rethrow.
 */
package com.sysavio.watchpoint.pmm.job.callback;

import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.job.execution.WorkOrderCreator;
import com.sysavio.watchpoint.pmm.job.util.JobScheduleInfoConstants;

import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Implementation of the {@link Job} interface. This job is invoked
 * by the scheduler and runs the callback chain with the job data map.
 */
public class DefaultCallback extends AbstractJobCallback implements Job
{
	private static final Logger logger = Logger.getLogger(DefaultCallback.class);

	public DefaultCallback()
	{
		// Built again for each instance. A subclass can replace next in its own constructor, which
		// runs after this one.
		next = new SiteTitleHandler(new RuleSetInvoker(new MultipleTitleEvaluator(new WorkOrderCreator(new NoOpCallback()))));
	}

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException
	{
		Map<String, Object> callbackInfo =  context.getJobDetail().getJobDataMap();
		Date date = new Date();

		logger.info("Received callback to execute job[" + callbackInfo.get(JobScheduleInfoConstants.JOB_NAME) + "]");
		try
		{
			super.preexecute(callbackInfo, new Date());
			next.executeJob(callbackInfo, date);
		}
		catch(RuntimeException e)
		{
			// The container is looked up only to name the job's context in the message. The
			// failure is wrapped in JobExecutionException, the checked exception that Quartz's
			// Job.execute allows.
			IContainer container = CallbackHelper.getContainer(callbackInfo);
			String errorMsg = "Job execution failed for: " + callbackInfo.get(JobScheduleInfoConstants.JOB_NAME) + " ["+ container.getContainerType() + ":" + container.getContainerName() + "]";
			logger.error(errorMsg, e);
			throw new JobExecutionException(errorMsg, e);
		}

	}

	/**
	 * Called directly rather than by Quartz. jobExecutionDate, not the current time, goes to both
	 * preexecute and the chain.
	 */
	public void executeJob(Map<String, Object> callbackInfo, Date jobExecutionDate)
	{
		logger.debug("Executing job that was missed at: " + jobExecutionDate.toString());
		try
		{
			super.preexecute(callbackInfo, jobExecutionDate);
			next.executeJob(callbackInfo, jobExecutionDate);
		}
		catch(RuntimeException e)
		{
			IContainer container = CallbackHelper.getContainer(callbackInfo);
			String errorMsg = "Job execution failed for missed job: " + callbackInfo.get(JobScheduleInfoConstants.JOB_NAME) + " ["+ container.getContainerType() + ":" + container.getContainerName() + "]";
			logger.error(errorMsg, e);
			// Rethrown unchecked because this method declares no checked exception.
			throw new RuntimeException(errorMsg, e);
		}
	}
}
