package com.sysavio.watchpoint.pmm.entities;

/**
 * Names of the job rule types (as stored in pmm_job_ruletype and in jobRules.xml) and the positions
 * of their parameters in a rule's parameter list.
 */
public class JobRuleTypeConstants {

    /** N days before or after a date of the title metadata, at a time of day. */
    public static final String METADATA_BASED_RULE = "NDaysFromMetadata";
    public static final int NUMBER_OF_DAYS_INDEX = 0;
    public static final int TIMEFRAME_INDEX = 1;
    public static final int METADATA_INDEX = 2;
    public static final int TIME_INDEX = 3;

    /** Every N days at a time of day. */
    public static final String EVERY_N_DAYS_RULE = "EveryNDays";
    public static final int DAYS_INDEX = 0;
    public static final int ONDAYS_TIME_INDEX = 1;

    /** Once, on a date at a time of day. */
    public static final String ONDATE_RULE = "OnDate";
    public static final int DATE_INDEX = 0;
    public static final int ONDATE_TIME_INDEX = 1;

    /** On a day of the week, every N weeks, at a time of day. */
    public static final String ON_DAY_EVERY_N_WEEKS_RULE = "OnDayEveryNWeeks";
    public static final int DAY_INDEX = 0;
    public static final int WEEK_INDEX = 1;
    public static final int ONDAY_TIME_INDEX = 2;
}
