/*
 * Checked exception whose only constructor pairs a describing message with the underlying cause.
 */
package com.sysavio.metadatamanager.exception;

public class TranslationException extends Exception {
	private static final long serialVersionUID = -3033217644922442790L;

	public TranslationException (String message, Throwable cause) {
        super(message, cause);
    }
}
