/*
 * Splits a job over its titles. With no titles under "titles", the data map goes on unchanged.
 * Otherwise each title gets its own copy of the map, with the job parameters copied too. The
 * reference evaluator chain fills that copy for the title, and the copy goes down the rest of the
 * chain.
 */
package com.sysavio.watchpoint.pmm.job.callback;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.job.referenceEvaluator.ReferenceEvaluatorChain;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;

public class MultipleTitleEvaluator extends AbstractJobCallback
{
	private static final Logger logger = Logger.getLogger(MultipleTitleEvaluator.class);

	public MultipleTitleEvaluator(IJobCallback next)
	{
		super(next);
	}

	@Override
	public void executeJob(Map<String, Object> data, Date date)
	{

		logger.debug("Invoked");

		ReferenceEvaluatorChain evaluators = ReferenceEvaluatorChain.getInstance();

		@SuppressWarnings("unchecked")
		final Collection<Title> titles = (Collection<Title>)data.get("titles");

		if (titles == null || titles.isEmpty())
		{
			super.executeJob(data, date);
		}
		else
		{
			for (Title title : titles)
			{
				// A separate copy keeps one title's evaluated parameter values out of the next
				// title's run.
				Map<String, Object> clone = CallbackHelper.clone(data);

				evaluators.evaluate(title, clone);

				super.executeJob(clone, date);
			}
		}
	}
}
