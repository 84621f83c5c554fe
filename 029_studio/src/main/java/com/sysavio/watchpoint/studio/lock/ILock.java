package com.sysavio.watchpoint.studio.lock;

import com.sysavio.watchpoint.studio.dto.IPersistable;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * This interface defines a contract for a object that can act as a lock on another object, to ensure that only one user can modify the target object at a time.
 */
public interface ILock extends IPersistable {

    /**
     * This method returns the user ID that 'owns' the lock.
     * 
     * @return The lock owner's user ID
     */
    public String getOwnerId();

    /**
     * This method returns the date the lock was created.
     * 
     * @return The date the lock was created
     */
    public Date getCreateDate();

    /**
     * This method returns arbitrary attributes that can be added to the lock.
     * 
     * @return The attributes currently defined for the lock
     */
    public Map<String, Serializable> getAttributes();

    /**
     * This method is used to set the lock attributes.
     * 
     * @param attributes The set of attributes for the lock
     */
    public void setAttributes(Map<String, Serializable> attributes);

    /**
     * This method is used to make a copy, or clone, of the lock.
     * 
     * @return The cloned copy of the lock
     * @throws CloneNotSupportedException If a cloned copy of the lock cannot be made
     */
    public ILock clone() throws CloneNotSupportedException;

}
