/*
 * An unchecked exception for failures of the validation service, carrying a message and the
 * underlying cause.
 */
package com.sysavio.watchpoint.studio.validation;

public class ValidationServiceException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ValidationServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}

