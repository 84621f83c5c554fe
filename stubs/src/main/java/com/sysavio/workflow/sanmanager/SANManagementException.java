/* Stand-in for the workflow engine's storage-area-network manager failure (outside product, not served). */
package com.sysavio.workflow.sanmanager;

public class SANManagementException extends Exception {
	private static final long serialVersionUID = 1L;

	public SANManagementException(String message) {
		super(message);
	}

	public SANManagementException(String message, Throwable cause) {
		super(message, cause);
	}
}
