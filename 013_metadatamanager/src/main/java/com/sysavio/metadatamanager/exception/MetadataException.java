package com.sysavio.metadatamanager.exception;

/**
 * Checked exception of the metadata manager; the cause is kept for the underlying failure.
 */
public class MetadataException extends Exception {
	private static final long serialVersionUID = 1L;

	public MetadataException(String message) {
		super(message);
	}

	public MetadataException(String message, Throwable cause) {
		super(message, cause);
	}
}
