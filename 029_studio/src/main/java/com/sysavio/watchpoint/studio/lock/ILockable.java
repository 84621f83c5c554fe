package com.sysavio.watchpoint.studio.lock;

import com.sysavio.watchpoint.studio.dto.IPersistable;

/**
 * This interface defines a contract for a persistable object that supports locking via the ILock object. This interface is the mechanism that allows a dto to
 * become lockable.
 */
public interface ILockable extends IPersistable {

    /**
     * This method returns the ILock that is associated with this ILockable object. Can be <code>null</code>, which implies this object is not locked.
     * 
     * @return The ILock associated with this object
     */
    public ILock getLock();

    /**
     * This method sets the lock on the ILockable object.
     * 
     * @param lock The lock to set on the ILockable object
     */
    public void setLock(ILock lock);
}
