package com.sysavio.watchpoint.pmm.job.ui;

/**
 * Constants to be used on the job UI
 */
public class JobUIConstants {
	
	/** Job creation messages*/
	/** Message that is displayed when job is successfully updated*/
	public static String JOB_UPDATE_SUCCESSFUL = "Job was successfully updated.";
	/** Message that is displayed when job is failed to be updated*/
	public static String JOB_UPDATE_FAILED = "Job update failed.";
	/** Message that is displayed when job is successfully created*/
	public static String JOB_CREATION_SUCCESSFUL = "Job was successfully created.";
	/** Message that is displayed when job is failed to be created*/
	public static String JOB_CREATION_FAILED = "Job creation failed.";
	/** Maps messages to display on a job creation page*/
	public static String DISPLAY_MESSAGE = "job.delete.messages";
	/** Maps errors to display on a job creation page*/
	public static String DISPLAY_ERRORS = "job.delete.errors";
	
	/** Job rule date format*/
	public static String JOB_RULE_DATE_FORMAT = "yyyy-MM-dd";
	/** Job rule time format*/
	public static String  JOB_RULE_TIME_FORMAT = "h:mm a";
	/** Job start date format*/
	public static String JOB_START_DATE_FORMAT = "yyyy-MM-dd";
	/** Job end date format*/
	public static String JOB_END_DATE_FORMAT = "yyyy-MM-dd";
	/** Job rule date parameter format*/
	public static String JOB_RULE_PARAM_DATE_FORMAT = "yyyy-MM-dd";
	/** Job parameter date format*/
	public static String JOB_PARAM_DATE_FORMAT = "yyyy-MM-dd";
}
