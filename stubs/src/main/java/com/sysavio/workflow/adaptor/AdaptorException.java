/* Stand-in for the workflow engine's adaptor framework (outside product, not served): called members only. */
package com.sysavio.workflow.adaptor;

/** A transmission failed; the engine may retry it. */
public class AdaptorException extends Exception {
	private static final long serialVersionUID = 1L;

	public AdaptorException(String message) {
		super(message);
	}

	public AdaptorException(Throwable cause) {
		super(cause);
	}
}
