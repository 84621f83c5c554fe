/*
 * Ends a callback chain. It only logs and calls nothing further, so the link before it always has
 * a non-null next.
 */
package com.sysavio.watchpoint.pmm.job.callback;

import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;

public class NoOpCallback implements IJobCallback
{
	private static final Logger logger = Logger.getLogger(NoOpCallback.class);

	@Override
	public void executeJob(Map<String, Object> callbackInfo, Date jobExecutionDate)
	{
		logger.debug("Invoked");
		
	}
}
