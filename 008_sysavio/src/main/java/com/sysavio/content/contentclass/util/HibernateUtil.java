package com.sysavio.content.contentclass.util;

import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

import org.apache.log4j.Logger;

public class HibernateUtil 
{
	private static Logger logger = Logger.getLogger(HibernateUtil.class);

	private HibernateUtil() { }	
	
	/**
	 * Loads the HibernateContext and creates the session factory.
	 */
	public static void initHibernate() throws Exception
	{
		// Repeat calls are harmless because the context ignores initialization once it is active.
		logger.info("Init Hibernate...");
		HibernateContext.getContext().initializeContext();
		logger.info("Hibernate init complete.");
	}
	
	/**
	 * Closes the HibernateContext and destroys the session factory.
	 */
	public static void closeHibernate()
	{
		logger.info("Closing Hibernate...");
		// Does nothing when the context is not active.
		HibernateContext.getContext().closeContext();
		logger.info("Hibernate closed.");
	}
}
