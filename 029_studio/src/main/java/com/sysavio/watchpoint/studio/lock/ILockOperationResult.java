package com.sysavio.watchpoint.studio.lock;

/**
 * This interface defines a contract for an object that represents the result from an ILockStrategy operation. Only required to report whether the lock-related
 * operation succeeded or failed and any companion objects.
 */
public interface ILockOperationResult {

    /**
     * This method returns the operation result. Returns <code>true</code> if the requested lock-related operation requested from an ILockStrategy succeeded,
     * otherwise <code>false</code>.
     * 
     * @return <code>true</code> if the operation was successful, otherwise <code>false</code>
     */
    public boolean getOperationResult();

    /**
     * Convenience method to return any lockable object that was returned during a lock operation, could be null.
     * 
     * @return Any lockable entity
     */
    public ILockable getLockableEntity();
}
