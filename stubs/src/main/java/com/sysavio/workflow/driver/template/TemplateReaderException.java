package com.sysavio.workflow.driver.template;

/**
 * Stand-in for the workflow engine's error when a template cannot be read.
 */
public class TemplateReaderException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public TemplateReaderException(String message, Throwable cause) {
		super(message, cause);
	}
}
