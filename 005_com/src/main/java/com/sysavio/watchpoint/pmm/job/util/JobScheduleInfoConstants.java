/*
 * Collects the string keys that name job schedule fields: context id, job and rule parameters,
 * rule and template names, priority, job name, title association, titles, ruleset and the
 * schedule-only flag. The class holds only static fields.
 */
package com.sysavio.watchpoint.pmm.job.util;

public class JobScheduleInfoConstants {
	public static String CONTEXTID = "contextId";
	public static String JOB_PARAMETERS = "jobParameters";
	public static String JOB_RULE_PARAMETERS = "ruleParameters";
	public static String JOB_RULE_NAME = "ruleName";
	public static String JOB_SELECTED_TEMPLATE_NAME = "templateName";
    public static String JOB_PRIORITY = "priority";
    public static String JOB_NAME = "jobName";
    public static String JOB_IS_ASSOCIATED_WITH_TITLES = "associatedWithTitles";
    
    public static final String TITLES = "titles";
    public static final String RULESET_ID = "ruleset";
	public static final String IS_SCHEDULE_JOB = "scheduleOnly";
}
