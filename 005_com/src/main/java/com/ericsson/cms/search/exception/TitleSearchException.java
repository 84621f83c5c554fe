/*
 * Checked exception that only forwards an optional message and cause to Exception, so any method
 * throwing it must catch or declare it.
 */
package com.ericsson.cms.search.exception;

public class TitleSearchException extends Exception {

	private static final long serialVersionUID = -4198865163458188487L;

	public TitleSearchException() {
		super();
	}

	public TitleSearchException(String message) {
		super(message);
	}

	public TitleSearchException(Throwable cause) {
		super(cause);
	}

	public TitleSearchException(String message, Throwable cause) {
		super(message, cause);
	}

}
