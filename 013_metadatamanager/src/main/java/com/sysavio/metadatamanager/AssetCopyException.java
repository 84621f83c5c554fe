package com.sysavio.metadatamanager;

/**
 * Thrown when an asset tree cannot be copied; the cause is kept for the underlying failure.
 */
public class AssetCopyException extends Exception {
	private static final long serialVersionUID = 1L;

	public AssetCopyException(String message) {
		super(message);
	}

	public AssetCopyException(String message, Throwable cause) {
		super(message, cause);
	}
}
