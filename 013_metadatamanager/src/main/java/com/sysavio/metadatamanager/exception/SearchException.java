package com.sysavio.metadatamanager.exception;

/**
 * Checked exception of the metadata manager; the cause is kept for the underlying failure.
 */
public class SearchException extends Exception {
	private static final long serialVersionUID = 1L;

	public SearchException(String message) {
		super(message);
	}

	public SearchException(String message, Throwable cause) {
		super(message, cause);
	}
}
