package com.sysavio.watchpoint.pmm.job.execution;

import java.util.Map;

/**
*
* This is the Job Execution interface through which other watch point modules
* can make calls to create a workorder on the scheduled date/time based on the Template name
*
*/
public interface IJobExecutor {

	/**
	 * Generates a Workorder based on the template
	 * @param jobScheduleInfo
	 */
	public void execute(final Map<String, Object> jobScheduleInfo);
}
