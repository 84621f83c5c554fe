package com.sysavio.watchpoint.pmm.util;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.dao.ContextHDAO;
import com.sysavio.watchpoint.pmm.dao.IContextDAO;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Context;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Database wrapper to initiate Hibernate ORM activity.
 * All methods that require a database connection and
 * return must start with a "put"or "get".
 *
 */
public class ContextManager implements IContextManager {
	
	private static IContextManager instance = null;
	
	private static final Logger logger = Logger.getLogger(ContextManager.class);

	/**
	 * 
	 * Get the instance of ContextManager
	 * @return
	 */
    public static synchronized IContextManager getInstance()
    {
        if (instance == null)
            instance = new ContextManager();

        return instance;
    }

    /**
     * Get the whole context object from DB
     * 
     * @param contextId context id
     * @return context
     */
    @Override
    @Transactional
    public Context getContext(long contextId) {
		Session session = null;
		// Initial value is never returned: a failed lookup is rethrown to the caller;
		// once findByKey returns, its result, possibly null, replaces it.
		Context context = new Context();
		try {
			session = HibernateContext.getContext().getCurrentSession();
			IContextDAO contextDAO = new ContextHDAO(session);
			context = contextDAO.findByKey(contextId);
		} catch (Exception ex) {
			logger.error("Error while getting context(id: " + contextId + "): " + ex.getMessage());
			throw new RuntimeException("Error while getting context(id: " + contextId + ")", ex);
		}
		return context;
    }
    
	
}
