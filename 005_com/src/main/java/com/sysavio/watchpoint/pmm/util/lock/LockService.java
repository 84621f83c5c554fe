/*
 * Keeps a process-wide, in-memory set of held objects that act as non-blocking locks: lock adds an
 * object and reports whether it was absent, and unlock removes it and reports whether it was
 * present.
 */
package com.sysavio.watchpoint.pmm.util.lock;

import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Locking Service to keep a set of objects that are currently locked.
 *
 *
 */
public class LockService implements ILockService {
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(LockService.class));

    private static final LockService _instance = new LockService();

    /**
     * The synchronized wrapper makes each add and remove atomic across threads, so only one of
     * several callers with equal holders gets true.
     */
    private Set<Object> holders = Collections.synchronizedSet(new HashSet<Object>());

    /**
     * Keep this private, as it should be a singleton.
     * Use LockService.getInstance() to obtain it.
     */
    private LockService(){
    }

    public static final LockService getInstance() {
        return _instance;
    }

    @Override
    public boolean lock(Object holder) {
        // Returns false at once if an equal holder is already in the set, even for the same
        // thread, since there is no waiting or reentrancy.
        boolean lockAcquired = holders.add(holder);
        if(lockAcquired){
            logger.debug("Locked on: "+ holder);
        }else{
            logger.debug("Unable to lock on: "+holder);
        }
        return lockAcquired;
    }

    @Override
    public boolean unlock(Object holder) {
        // Any caller may release any holder, because no owner is recorded.
        boolean lockReleased = holders.remove(holder);
        if(lockReleased){
            logger.debug("Lock released on: " + holder);
        }else{
            logger.debug("No lock found on: "+ holder+" to release.");
        }
        return lockReleased;
    }
}
