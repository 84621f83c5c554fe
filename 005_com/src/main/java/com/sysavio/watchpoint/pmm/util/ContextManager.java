package com.sysavio.watchpoint.pmm.util;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.dao.ContextHDAO;
import com.sysavio.watchpoint.pmm.dao.IContextDAO;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Context;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class ContextManager implements IContextManager {

    private static IContextManager instance;
    private static final Logger logger = Logger.getLogger(ContextManager.class);

    /**
     * get instance of the <code>ContextManager</code> bean.
     * 
     * @return The instance in its current state
     */
    public static synchronized IContextManager getInstance() {
        if (instance == null) {
            instance = new ContextManager();
        }
        return instance;
    }

    @Override
    @Transactional
    public Context getContext(long contextId) {
        // If the lookup throws, the error is rethrown to the caller; if findByKey
        // itself returns null for an unknown id, null is returned.
        Context context = new Context();
        Session session = null;
        // Uses the current Hibernate session, which relies on the surrounding @Transactional
        // handling; the session is never closed here.
        try {
            session = HibernateContext.getContext().getCurrentSession();
            IContextDAO contextDAO = new ContextHDAO(session);
            context = contextDAO.findByKey(contextId);
        } catch (Exception e) {
            // Only the message is logged, not the stack trace; the error is rethrown.
            ContextManager.logger.error("Error while getting context(id: " + contextId + "): " + e.getMessage());
            throw new RuntimeException("Error while getting context(id: " + contextId + ")", e);
        }
        return context;
    }

}
