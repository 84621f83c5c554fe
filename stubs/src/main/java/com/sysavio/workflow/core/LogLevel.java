package com.sysavio.workflow.core;

/**
 * Stand-in for the workflow engine's log level setting (the engine is not served by any
 * registry).
 */
public enum LogLevel {
	DEBUG, INFO
}
