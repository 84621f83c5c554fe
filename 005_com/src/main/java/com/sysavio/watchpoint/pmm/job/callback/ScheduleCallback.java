/*
 * Acts as a Quartz job like DefaultCallback, but its chain starts with ScheduleAssociatedHandler.
 * That handler is followed by rule set invocation, per-title evaluation and work order creation,
 * ending in a no-op. execute serves runs fired by Quartz, and executeJob serves missed runs.
 */
package com.sysavio.watchpoint.pmm.job.callback;

import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.job.execution.WorkOrderCreator;
import com.sysavio.watchpoint.pmm.job.handler.ScheduleAssociatedHandler;
import com.sysavio.watchpoint.pmm.job.util.JobScheduleInfoConstants;

import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class ScheduleCallback extends AbstractJobCallback implements Job
{
	private Logger logger = Logger.getLogger(ScheduleCallback.class);

	public ScheduleCallback()
	{
		next = new ScheduleAssociatedHandler(new RuleSetInvoker(new MultipleTitleEvaluator(new WorkOrderCreator(new NoOpCallback()))));
	}

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException
	{
		Map<String, Object> callbackInfo =  context.getJobDetail().getJobDataMap();
		Date date = new Date();

		logger.info("Received callback to execute job: " + callbackInfo.get(JobScheduleInfoConstants.JOB_NAME));
		try
		{
			// Here preexecute and the chain share the same date taken when the callback arrived.
			super.preexecute(callbackInfo, date);
			next.executeJob(callbackInfo, date);
		}
		catch(RuntimeException e)
		{
			// On failure, the cached container names the job's context both in the log and in the
			// JobExecutionException handed back to Quartz.
			IContainer container = CallbackHelper.getContainer(callbackInfo);
			String errorMsg = "Job execution failed for: " + callbackInfo.get(JobScheduleInfoConstants.JOB_NAME) + " ["+ container.getContainerType() + ":" + container.getContainerName() + "]";
			logger.error(errorMsg, e);
			throw new JobExecutionException(errorMsg, e);
		}
	}

	@Override
	public void executeJob(Map<String, Object> callbackInfo, Date jobExecutionDate)
	{
		logger.debug("Executing job that was missed at: " + jobExecutionDate.toString());
		try
		{
			// For a missed run, the missed date drives both preexecute and the chain.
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
