package com.sysavio.watchpoint.studio.service;

import com.sysavio.watchpoint.studio.lock.ILockable;

/**
 * An exception indicating a lock failure for an ILockable object.
 * It indicates that it could not lock an entity in its tryLock method 
 * which checks if the existing lock can be overriden with a newly acquired
 * one.
 * It optionally may contain the object which caused the exception or
 * failed to lock.
 * 
 */
public class LockFailureException extends ServiceException {

	/**
	 * Default Serial ID
	 */
	private static final long serialVersionUID = -320597402434322093L;
	
	/**
	 * This may be null, since every constructor stores whatever entity it is given, including
	 * null.
	 */
	private ILockable entity;
	
	public LockFailureException(ServiceErrorCode errorCode, ILockable entity) {
		super(errorCode);
		this.entity = entity;
	}
	
	public LockFailureException(ServiceErrorCode errorCode, ILockable entity, Throwable cause) {
		super(errorCode, cause);
		this.entity = entity;
	}
	
	/**
	 * The message and cause are passed on unchanged to ServiceException, as the matching
	 * constructor there expects.
	 */
	public LockFailureException(ServiceErrorCode errorCode, ILockable entity, String message, Throwable cause) {
		super(errorCode, message, cause);
		this.entity = entity;
	}
	
	public LockFailureException(ServiceErrorCode errorCode, ILockable entity, String message) {
		super(errorCode, message);
		this.entity = entity;
	}
	
	public ILockable getLockableEntity() {
		return this.entity;
	}
}
