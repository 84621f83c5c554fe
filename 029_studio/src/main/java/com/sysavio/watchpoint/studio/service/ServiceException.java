/*
 * Service failure carrying a ServiceErrorCode beside the usual message and cause; each constructor
 * hands message and cause to StudioRuntimeException and stores the code, which callers read back
 * through getServiceErrorCode.
 */
package com.sysavio.watchpoint.studio.service;

import com.sysavio.watchpoint.studio.application.StudioRuntimeException;

/**
 * The root exception class for the Service exceptions.
 * 
 */
public class ServiceException extends StudioRuntimeException {
	private static final long serialVersionUID = 4328890252246589275L;
	
	/**
	 * Holds whatever code the constructor got, null included; nothing checks it.
	 */
	private ServiceErrorCode serviceErrorCode;
	
	/**
	 * Calls no superclass constructor with arguments, so no message or cause is set here.
	 */
	public ServiceException(ServiceErrorCode errorCode) {
		this.serviceErrorCode = errorCode;
	}

	public ServiceException(ServiceErrorCode errorCode, String message) {
        super(message);
        this.serviceErrorCode = errorCode;
    }
	
	public ServiceException(ServiceErrorCode errorCode, Throwable cause) {
		super(cause);
		this.serviceErrorCode = errorCode;
	}

    public ServiceException(ServiceErrorCode errorCode, String message, Throwable cause) {
        super(message, cause);
        this.serviceErrorCode = errorCode;
    }
    
    public ServiceErrorCode getServiceErrorCode() {
    	return this.serviceErrorCode;
    }
}
