package com.sysavio.workflow.core;

/**
 * Stand-in for the workflow engine's process priority.
 */
public enum ProcessPriority {
	NORMAL
}
