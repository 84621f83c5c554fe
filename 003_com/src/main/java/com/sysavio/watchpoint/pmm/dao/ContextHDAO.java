/*
 * Data access for Context entities over a Hibernate session, reusing the generic base DAO but with
 * its own key lookup.
 */
package com.sysavio.watchpoint.pmm.dao;

import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateDAO;
import com.sysavio.watchpoint.pmm.entities.Context;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class ContextHDAO extends HibernateDAO<Context, Long> implements
		IContextDAO {
	private Session session;

	public ContextHDAO(Session session) {
		super(Context.class, session);
		this.session = session;
	}

	/**
	 * Uses Session.get, which queries now and returns null for an unknown key, instead of the base
	 * class's load proxy; the key must be non-null.
	 */
	@Override
	public Context findByKey(Long key) {
      Logger log = Logger.getLogger(this.getClass());
      log.debug("Finding Entity in the DB with key: "+key.toString());
      Context entity = session.get(Context.class, key);
      log.debug("Found Entity in the DB with key: "+key.toString());
      return entity;
	}

}
