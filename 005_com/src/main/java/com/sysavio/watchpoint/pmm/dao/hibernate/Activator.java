/*
 * Starts and stops the shared HibernateContext: start initializes it, stop closes it.
 */
package com.sysavio.watchpoint.pmm.dao.hibernate;

public class Activator
{
    /**
     * Activator starter.
     */
	public void start()
	{
	    HibernateContext.getContext().initializeContext();
	}
	
	/**
	 * Activator stop.
	 */
	public void stop()
	{
        HibernateContext.getContext().closeContext();
	}
}
