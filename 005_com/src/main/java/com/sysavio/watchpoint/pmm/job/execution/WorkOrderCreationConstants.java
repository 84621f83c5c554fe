package com.sysavio.watchpoint.pmm.job.execution;

/**
 * The constant values used by the implementation of {@link IJobExecutor}
 *
 */
public class WorkOrderCreationConstants {

	/**
	 * Keys into the map passed to IJobExecutor.execute; callers must use these exact strings.
	 */
	public static String TEMPLATE_NAME = "templateName";
	public static String TEMPLATE_PARAMTERS = "parameters";
	public static String WORK_ORDER_PRIORITY = "priority";
	
}
