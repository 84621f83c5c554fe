/* Stand-in for the workflow engine's adaptor framework (outside product, not served): called members only. */
package com.sysavio.workflow.adaptor.dispatcher;

public class DispatcherException extends Exception {
	private static final long serialVersionUID = 1L;

	public DispatcherException(String message) {
		super(message);
	}

	public DispatcherException(String message, Throwable cause) {
		super(message, cause);
	}

	public DispatcherException(Throwable cause) {
		super(cause);
	}
}
