package com.sysavio.watchpoint.pmm.job.handler;

import java.util.Date;
import java.util.Map;

/**
*
* This is the Job Handler interface through which other watch point modules
* can make calls to create a workorder on the scheduled date/time based on the Template name
*
*/
public interface IJobHandler {

	/**
	 * Generates a Workorder based on the template
	 * @param jobScheduleInfo
	 * @param date
	 */
	public void executeJob(final Map<String, Object> jobScheduleInfo, Date date);
}
