/* Stand-in for the workflow engine's message API (outside product, not served): called members only. */
package com.sysavio.workflow.message.util;

/** A workflow message could not be written to, or read from, its WPCL document. */
public class MarshalException extends Exception {
	private static final long serialVersionUID = 1L;

	public MarshalException(String message) {
		super(message);
	}

	public MarshalException(String message, Throwable cause) {
		super(message, cause);
	}
}
