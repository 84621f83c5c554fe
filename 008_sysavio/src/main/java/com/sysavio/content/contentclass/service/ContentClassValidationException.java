/*
 * Checked subtype of ContentClassPersistenceException for validation errors, so a handler catching
 * the persistence exception also catches these. Each constructor passes its message and cause
 * straight to the parent.
 */
package com.sysavio.content.contentclass.service;

/**
 * A base exception class for Content Class Validation errors.
 */
public class ContentClassValidationException extends ContentClassPersistenceException
{
	private static final long serialVersionUID = -8541419610721848069L;

	public ContentClassValidationException(String msg, Throwable throwable) 
    { 
		super(msg, throwable); 
    }
	public ContentClassValidationException(String msg) 
    { 
		super(msg); 
    }
	public ContentClassValidationException(Throwable throwable) 
    { 
		super(throwable); 
    }
}
