package com.sysavio.watchpoint.pmm.entities;

/**
 * Names of the job parameters that are not template variables.
 */
public class JobParameterConstants {

    /** The rule set a job runs instead of a workflow template (read by the rule set invoker). */
    public static final String RULESET_ID = "ruleset";
}
