package com.sysavio.workflow.driver;

/**
 * Stand-in for the workflow engine's checked driver error.
 */
public class DriverException extends Exception {

	private static final long serialVersionUID = 1L;

	public DriverException(String message) {
		super(message);
	}

	public DriverException(String message, Throwable cause) {
		super(message, cause);
	}
}
