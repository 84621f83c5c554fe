/*
 * Sits at the bottom of the exception chain, so catching ContentClassValidationException or
 * ContentClassPersistenceException also catches it. Each constructor only forwards its message and
 * cause upward.
 */
package com.sysavio.content.contentclass.service;

/**
 * Raised when Titles have been associated with a ContentClass.
 */
public class TitlesAssociatedException extends ContentClassValidationException
{
	private static final long serialVersionUID = -2297359750617602716L;

	public TitlesAssociatedException(String msg, Throwable throwable) 
    { 
		super(msg, throwable); 
    }
	public TitlesAssociatedException(String msg) 
    { 
		super(msg); 
    }
	public TitlesAssociatedException(Throwable throwable) 
    { 
		super(throwable); 
    }
}
