package com.sysavio.watchpoint.studio.lock;

import com.sysavio.watchpoint.studio.dto.StudioLock;
import com.sysavio.watchpoint.studio.lock.impl.DefaultLockStrategy;

/**
 * This class is responsible for creating ILock and ILockStrategy objects.
 */
public class LockFactory {

    /**
     * Private constructor forces use of static create method.
     */
    private LockFactory() {

    }

    /**
     * This method creates and returns (instances) a LockFactory.
     * 
     * @return An instance of a LockFactory
     */
    public static LockFactory createFactory() {
        return new LockFactory();
    }

    /**
     * This method creates an ILock for the given owner.
     * 
     * @param ownerId The user ID to associate to the lock, required
     * @return A new StudioLock
     */
    public ILock createLock(String ownerId) {
        // Each call returns a new, unshared lock owned by the given user.
        return new StudioLock(ownerId);
    }

    /**
     * This method creates the ILockStrategy used to enforce locks.
     * 
     * @return A new DefaultLockStrategy
     */
    public ILockStrategy createLockStrategy() {
        // Each call returns a new strategy instance; callers needing a different strategy cannot
        // select one through this factory.
        return new DefaultLockStrategy();
    }
}
