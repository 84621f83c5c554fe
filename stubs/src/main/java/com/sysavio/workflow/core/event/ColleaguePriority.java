package com.sysavio.workflow.core.event;

/**
 * Stand-in for the priority a colleague is registered with.
 */
public enum ColleaguePriority {
	LOW,
	NORMAL
}
