/* Stand-in for the workflow engine's authorization service (outside product, not served): called members only. */
package com.sysavio.workflow.auth;

public class CredentialException extends Exception {
	private static final long serialVersionUID = 1L;

	public CredentialException(String message) {
		super(message);
	}

	public CredentialException(String message, Throwable cause) {
		super(message, cause);
	}
}
