package com.sysavio.workflow.driver.event;

/**
 * Stand-in for the kinds of process event the workflow engine reports.
 */
public enum WorkflowProcessEventType {
	CREATED, STARTED, PAUSED, RESUMED, COMPLETED, STOPPED, CANCELLED, FAILED
}
