/*
 * Checked exception for failed content class persistence operations that can carry a message, a
 * cause, or both; validation errors extend it.
 */
package com.sysavio.content.contentclass.service;

/**
 * A base exception class for Content Class Persistence operations.
 */
public class ContentClassPersistenceException extends Exception
{
	private static final long serialVersionUID = 1L;
	public ContentClassPersistenceException(String msg, Throwable throwable) 
    { 
		super(msg, throwable); 
    }
	public ContentClassPersistenceException(String msg) 
    { 
		super(msg); 
    }
	public ContentClassPersistenceException(Throwable throwable) 
    { 
		super(throwable); 
    }
}
