/*
 * Holds one static Hibernate SessionFactory built from the bundled hibernate.cfg.xml classpath
 * resource. initialize must run before getSessionFactory returns non-null, and close releases the
 * factory only if it was built.
 */
package com.sysavio.watchpoint.studio.debugger.runtime.hibernate;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

public class HibernateUtil {
	private static SessionFactory sessionFactory;
	private static final String HIBERNATE_CONFIG_RESOURCE = "/com/sysavio/watchpoint/studio"
		+ "/debugger"
		+ "/runtime"
		+ "/hibernate"
		+ "/hibernate.cfg.xml";
	
	public static void initialize() {
		try {
			Configuration configuration = new Configuration();
			configuration.configure(HIBERNATE_CONFIG_RESOURCE);
			sessionFactory = configuration.buildSessionFactory();
		} catch (Throwable ex) {
			// Any failure, Errors included, is rethrown wrapped in ExceptionInInitializerError.
			throw new ExceptionInInitializerError(ex);
		}
	}

	public static SessionFactory getSessionFactory() {
		return sessionFactory;
	}
	
	public static void close() {
		if (sessionFactory != null) {
			sessionFactory.close();
		}
	}
}
