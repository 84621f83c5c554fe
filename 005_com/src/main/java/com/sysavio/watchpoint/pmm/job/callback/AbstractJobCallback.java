/*
 * Forms one link in a chain of job callbacks. Each link holds the next one and by default forwards
 * executeJob to it. preexecute lets the reference evaluator chain fill the job data map from the
 * execution date before the chain runs.
 */
package com.sysavio.watchpoint.pmm.job.callback;

import com.sysavio.watchpoint.pmm.job.referenceEvaluator.JobData;
import com.sysavio.watchpoint.pmm.job.referenceEvaluator.ReferenceEvaluatorChain;

import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;

public class AbstractJobCallback implements IJobCallback
{
	protected IJobCallback next;
	private static final Logger logger = Logger.getLogger(AbstractJobCallback.class);

	public AbstractJobCallback() {}

	public AbstractJobCallback(IJobCallback next)
	{
		this.next = next;
		// Logging dereferences next, so this constructor needs a non-null next.
		logger.debug("I am " + this.getClass().getSimpleName() + ", next is " + next.getClass().getSimpleName());
	}

	public void preexecute(Map<String, Object> data, Date date)
	{
		ReferenceEvaluatorChain evaluators = ReferenceEvaluatorChain.getInstance();
		evaluators.evaluate(new JobData(date), data);
	}

	@Override
	public void executeJob(Map<String, Object> data, Date date)
	{
		logger.debug("I am " + this.getClass().getSimpleName() + ", next is " + next.getClass().getSimpleName());
		next.executeJob(data, date);
	}
}
