/*
 * Unchecked exception that only forwards an optional message and cause to RuntimeException, so
 * methods can throw it without declaring it.
 */
package com.ericsson.cms.search.exception;

public class TitleSearchRuntimeException extends RuntimeException {

	private static final long serialVersionUID = -8031802407175073332L;

	public TitleSearchRuntimeException() {
		super();
	}

	public TitleSearchRuntimeException(String message) {
		super(message);
	}

	public TitleSearchRuntimeException(Throwable cause) {
		super(cause);
	}

	public TitleSearchRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

}
