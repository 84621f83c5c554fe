/*
 * Turns a scheduled job callback into a work order. It reads the template name and priority from
 * the callback map and runs the reference evaluator chain over a JobData for the execution date
 * together with that map. It then passes the job parameters to CallbackHelper.createWorkOrder.
 */
package com.sysavio.watchpoint.pmm.job.handler;

import com.sysavio.watchpoint.pmm.entities.JobParameter;
import com.sysavio.watchpoint.pmm.job.callback.CallbackHelper;
import com.sysavio.watchpoint.pmm.job.referenceEvaluator.JobData;
import com.sysavio.watchpoint.pmm.job.referenceEvaluator.ReferenceEvaluatorChain;
import com.sysavio.watchpoint.pmm.job.util.JobScheduleInfoConstants;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class DefaultHandler implements IJobHandler{

	@Override
	public void executeJob(Map<String, Object> callbackInfo, Date jobExecutionDate) {
		String templateName = (String) callbackInfo.get(JobScheduleInfoConstants.JOB_SELECTED_TEMPLATE_NAME);
		String priority = (String) callbackInfo.get(JobScheduleInfoConstants.JOB_PRIORITY);
		ReferenceEvaluatorChain evaluatorChain = ReferenceEvaluatorChain.getInstance();
		JobData jobData = new JobData(jobExecutionDate);
		evaluatorChain.evaluate(jobData, callbackInfo);
		// Read only after evaluate, which receives the same map, so the parameters passed on are
		// those in the map at that point.
		List<JobParameter> jobParameters = (List<JobParameter>) callbackInfo.get(JobScheduleInfoConstants.JOB_PARAMETERS);
		CallbackHelper.createWorkOrder(templateName, priority, jobParameters);
		
	}

}
