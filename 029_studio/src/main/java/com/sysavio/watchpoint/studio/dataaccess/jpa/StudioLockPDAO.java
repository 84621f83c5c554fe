package com.sysavio.watchpoint.studio.dataaccess.jpa;

import com.sysavio.watchpoint.studio.dataaccess.StudioLockDAI;
import com.sysavio.watchpoint.studio.dto.StudioLock;

/**
 * Only the generic persistence operations inherited from PersistenceDAO are offered here, bound to
 * StudioLock.
 */
public class StudioLockPDAO extends PersistenceDAO<StudioLock, Long> implements StudioLockDAI {

    /**
     * Constructor takes the persistence context to use for the StudioLock objects this DAO
     * manages. This is done before calling any object retrieval functions.
     */
    public StudioLockPDAO(JPAPersistenceContext persistenceContext) {
        super(StudioLock.class, persistenceContext);
    }
}
