/*
 * Quartz entry point for title-associated jobs. It builds a fixed chain of handlers that passes
 * the job's data map along. Each run calls preexecute first and then the head of the chain. The
 * Quartz path uses the current time as the execution date. executeJob replays a missed run with
 * the date it is given.
 */
package com.sysavio.watchpoint.pmm.job.callback;

import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.job.execution.WorkOrderCreator;
import com.sysavio.watchpoint.pmm.job.handler.TitleAssociatedHandler;
import com.sysavio.watchpoint.pmm.job.util.JobScheduleInfoConstants;

import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class TitleCallback extends AbstractJobCallback implements Job {
	
	private Logger logger = Logger.getLogger(TitleCallback.class);

    /**
     * Quartz creates jobs through this public no-argument constructor, so the whole chain is wired
     * here. The order is title handling, rule sets, evaluation of multiple titles, and work order
     * creation. NoOpCallback ends the chain.
     */
    public TitleCallback (){
    	super();
    	
    	next = new TitleAssociatedHandler(
    							new RuleSetInvoker(
    							new MultipleTitleEvaluator(
    							new WorkOrderCreator(
    							new NoOpCallback()))));    			
    }
    
	
	public void execute(JobExecutionContext context) throws JobExecutionException {

		// The job's data map serves directly as the callback info, so handlers that write to it
		// change that job's data.
		Map<String, Object> callbackInfo = context.getJobDetail().getJobDataMap();
		Date jobExecutionDate = new Date();
		logger.info("Received callback to execute job: " + callbackInfo.get(JobScheduleInfoConstants.JOB_NAME));
		
		try{
			super.preexecute(callbackInfo, jobExecutionDate);
			next.executeJob(callbackInfo, jobExecutionDate);
			
		}catch(RuntimeException e){

			IContainer container = CallbackHelper.getContainer(callbackInfo);
			String errorMsg = "Job execution failed for: " + callbackInfo.get(JobScheduleInfoConstants.JOB_NAME) + 
							  " [" + container.getContainerType() + ":" + container.getContainerName() + "]";

			logger.error(errorMsg, e);
			// Quartz expects a JobExecutionException, so runtime failures are wrapped in one.
			throw new JobExecutionException(errorMsg, e);
		}
	}

	/**
	 * Runs a missed job with its original date. Failures are rethrown unchecked instead of as
	 * JobExecutionException.
	 */
	@Override
	public void executeJob(Map<String, Object> callbackInfo, Date jobExecutionDate) {

		logger.debug("Executing job that was missed at: " + jobExecutionDate.toString());
		
		try{
			super.preexecute(callbackInfo, jobExecutionDate);
			next.executeJob(callbackInfo, jobExecutionDate);
		
		}catch(RuntimeException e){

			IContainer container = CallbackHelper.getContainer(callbackInfo);
			String errorMsg = "Job execution failed for missed job: " + callbackInfo.get(JobScheduleInfoConstants.JOB_NAME) + 
							  " [" + container.getContainerType() + ":" + container.getContainerName() + "]";
			
			logger.error(errorMsg, e);
			throw new RuntimeException(errorMsg, e);
		}		
	}	
}
