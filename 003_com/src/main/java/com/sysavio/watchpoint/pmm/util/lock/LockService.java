package com.sysavio.watchpoint.pmm.util.lock;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public class LockService implements ILockService {
	private static final Logger logger = Logger.getLogger(LockService.class);
    /**
     * Eagerly created, so one shared lock set per class loader.
     */
    private final static LockService _instance = new LockService();
    private Set<Object> holders = Collections.synchronizedSet(new HashSet<Object>()); // Thread safe set.
    
    // Singleton; use getInstance().
    private LockService() {}
    
    public final static LockService getInstance() {
       return LockService._instance;
    }

	/**
	 * Locks on holder.
	 * @return true if the lock has been acquired. Otherwise false if holder was already locked.
	 */
	@Override
	public boolean lock(Object holder) {
		// Non-blocking try-lock: add is atomic on the synchronized set, so only one caller gets
		// true for equal holders. Equality follows holder's equals/hashCode; a holder whose hash
		// changes while locked may never be released.
		boolean lockAcquired = holders.add(holder);
		if (lockAcquired) {
			logger.debug("Locked on: " + holder);
		} else {
			logger.debug("Unable to lock on: " + holder);
		}
		return lockAcquired;
	}
	
	/**
	 * Unlocks holder if it's locked. 
	 * @return true if the lock has been released. Otherwise false if holder wasn't locked.
	 */
	@Override
	public boolean unlock(Object holder) {
		// Any caller can release, not only the one that locked; there is no owner check.
		boolean lockReleased = holders.remove(holder);
		if (lockReleased) {
			logger.debug("Lock released on: " + holder);
		} else {
			logger.debug("No lock found on: " + holder + " to release.");
		}
		return lockReleased;
	}
}
