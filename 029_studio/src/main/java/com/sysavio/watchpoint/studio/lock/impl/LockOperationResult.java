package com.sysavio.watchpoint.studio.lock.impl;

import com.sysavio.watchpoint.studio.lock.ILockOperationResult;
import com.sysavio.watchpoint.studio.lock.ILockable;

/**
 * Default implementation of the ILockOperationResult interface
 * This object holds the result of the lock operation performed on a
 * ILockable object. 
 * 
 */
public class LockOperationResult implements ILockOperationResult {

	private boolean operationResult;
	private ILockable lockableEntity;
	
	/**
	 * The entity is the refreshed copy from the lock strategy. It is null when the target row did
	 * not exist, whether or not the operation succeeded.
	 */
	public LockOperationResult(boolean result, ILockable lockable) {
		this.operationResult = result;
		this.lockableEntity = lockable;
	}
	
	public boolean getOperationResult() {
		return operationResult;
	}
	
	public ILockable getLockableEntity() {
		return lockableEntity;
	}
}
