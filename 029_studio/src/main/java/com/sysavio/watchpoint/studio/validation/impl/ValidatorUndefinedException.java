package com.sysavio.watchpoint.studio.validation.impl;

import com.sysavio.watchpoint.studio.application.StudioRuntimeException;

/**
 * Runtime exception for the case where no validator is defined. Because it is unchecked, callers
 * do not have to declare it.
 */
public class ValidatorUndefinedException extends StudioRuntimeException 
{
    /**
     * Indicates the serialized version of this class, used for deserializing.
     */
    private static final long serialVersionUID = 2366047305274155949L;
    
    /**
     * Creates a new empty exception.
     */
    public ValidatorUndefinedException() {}

    /**
     * Creates a new exception with a message.
     * @param message provides a message for this exception.
     */    
    public ValidatorUndefinedException(String message)
    {
        super(message);
    }

    /**
     * Creates a new exception with a cause.
     * @param cause provides the root cause for this exception.
     */    
    public ValidatorUndefinedException(Throwable cause)
    {
        super(cause);
    }
    
    /**
     * Creates a new exception with a message and cause.
     * @param message provides a message for this exception.
     * @param cause provides the root cause for this exception.
     */
    public ValidatorUndefinedException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
