package com.sysavio.metadatamanager.exception;

/**
 * Checked exception of the metadata manager; the cause is kept for the underlying failure.
 */
public class InvalidRevisionException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidRevisionException(String message) {
		super(message);
	}

	public InvalidRevisionException(String message, Throwable cause) {
		super(message, cause);
	}
}
