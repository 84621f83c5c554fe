package com.sysavio.watchpoint.pmm.dao;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateDAO;
import com.sysavio.watchpoint.pmm.entities.Context;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class ContextHDAO extends HibernateDAO<Context, Long> implements IContextDAO
{
     private Session session;

     /**
      * Creates a new instance of the ContextHDAO class.
      * @param session 
      *            Session in which the DAO operates in.
      */
     public ContextHDAO(Session session)
     {
         super(Context.class, session);
         this.session = session;
     }

     /**
      * Retrieves the Context with the given key, or null if there is none.
      */
     @Override
     public Context findByKey(Long key)
     {
         // The key must not be null, since the log call dereferences it before the lookup.
         Logger log = new TitleWoContextLogger(Logger.getLogger(getClass()));
         log.debug("Finding Entity in the DB with key: " + key.toString());
         // Uses get rather than the superclass's load, so a missing row yields null instead of a
         // proxy that fails on first access.
         Context entity = session.get(Context.class, key);
         log.debug("Found Entity in the DB with key: " + key.toString());
         return entity;
     }

}
