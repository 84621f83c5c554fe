/*
 * An unchecked exception that carries a message and, when given, the exception that caused it.
 */
package com.sysavio.watchpoint.studio.ui;

public class UIException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public UIException(String message) {
		super(message);
	}

	public UIException(String message, Throwable cause) {
		super(message, cause);
	}
}

