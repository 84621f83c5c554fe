/* Stand-in for the workflow engine's adaptor framework (outside product, not served): called members only. */
package com.sysavio.workflow.adaptor;

public class AdaptorRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public AdaptorRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
