/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.ericsson.cms.content.util;

/**
 * Content Server Exception
 */
public class ContentServerException extends RuntimeException {
	public ContentServerException(String errorMessage) {
		super(errorMessage);
	}
}
