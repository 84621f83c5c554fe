package com.sysavio.workflow.core;

/**
 * Stand-in for the workflow engine's process status, kept on the root token.
 */
public enum ProcessStatus {
	CREATED, RUNNING, SUSPENDED, COMPLETED
}
