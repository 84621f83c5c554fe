package com.sysavio.watchpoint.studio.lock;

import com.sysavio.watchpoint.studio.dataaccess.IPersistenceContext;

import java.io.Serializable;
import java.util.Map;

/**
 * This interface specifies a contract for basic lock enforcement that is applied to an ILockable object. This contract allows for lock strategies to be
 * built that can be applied to different use-cases, for example where the lock is persisted/committed or where it is not.
 */
public interface ILockStrategy {

    /**
     * This method attempts to lock the provided ILockable object for the user ID provided in the <code>ownerId</code> field. The implementation of this method
     * is dependent on the concrete lock strategy and the type of lock that will be added to the ILockable object. One thing that needs to be done during this
     * operation is to inspect the provided ILockable object to ensure that a lock does not already exist and if it does the ILockOperationResult must be updated
     * accordingly. It is up to the implementor to decide if the lock will need to be committed or not.
     * 
     * @param ownerId The user ID to apply the lock for
     * @param objToLock The object the user ID is attempting to lock
     * @param attributes The attributes to apply to the object lock
     * @param persistenceContext The persistence context, to support any DB-related operations such as a commit
     * @return An ILockOperationResult reference describing the result of locking the object
     */
    ILockOperationResult tryLock(String ownerId, ILockable objToLock,
            Map<String, Serializable> attributes, IPersistenceContext persistenceContext);

    /**
     * This method, given the lockable object, releases/removes the lock. The implementation of this method is dependent on how the lock was acquired and what it
     * takes to remove the lock, some locking algorithms may need to do a remote operation (DB operations such as commit) to remove a lock, whereas other locking
     * algorithms may simply flag a lock as being removed.
     * 
     * @param ownerId The user ID to attempt to release the lock from
     * @param objToUnlock The object that will have a lock removed
     * @param persistenceContext The persistence context, to support any DB-related operations such as a commit
     * @return An ILockOperationResult reference describing the result of removing the lock for the object
     */
    ILockOperationResult releaseLock(String ownerId, ILockable objToUnlock,
            IPersistenceContext persistenceContext);
}
