package com.sysavio.content.contentclass.util;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * This class holds the main support classes for using Hibernate.
 * It creates the SessionFactory and really exists only as a data container to hold
 * it. The SessionFactory is a thread safe object and represents a single datastore 
 * for a single database.
 */
public final class HibernateContext 
{
	/**
	 * Created eagerly, so the null check in getContext never runs unless this field is cleared.
	 */
	private static HibernateContext context = new HibernateContext();
	private SessionFactory sessionFactory;
	/**
	 * Guards initialize and closeContext, letting both be called repeatedly with no extra effect.
	 */
	private boolean active = false;

	private HibernateContext()
	{
	}
	
	/**
	 * Loads the Hibernate environment. Calling this method repeatedly is okay.
	 */
	private void initialize()
	{
		if (active)
		{
			return;			// already loaded, ok to do twice
		}
		
        // A HibernateContextException passes through unchanged, and anything else is wrapped once,
        // so callers only see HibernateContextException.
        try
        {
        	initializeSessionFactory();
        }
        catch(HibernateContextException e)
        {
        	throw e;
        }
        catch(Exception e)
        {
        	throw new HibernateContextException("Failed to load the Hibernate Context", e);
        }
        
        // Set only after the factory is built, so a failed load leaves the context inactive and a
        // later call tries again.
        active = true;
	}
	
	/**
	 * Loads the SessionFactory object. It is threadsafe by definition.
	 */
	private void initializeSessionFactory()
	{
		// use the Configuration object to load up meta-data (XML or Annotations)
		sessionFactory = new Configuration().configure().buildSessionFactory();
	}
	
	/**
	 * Returns the current HibernateContext.
	 * @return The current Hibernate Context is always returned. If one does not yet exist, it is created.
	 */
	public synchronized static HibernateContext getContext()
	{
		if(context==null)
		{
			context = new HibernateContext();
		}
		
		return context;
	}
	
	/**
	 * @return the current SessionFactory.
	 * @throws IllegalStateException if the Hibernate Context was not successfully loaded.
	 */
	public synchronized SessionFactory getSessionFactory()
	{
		// Any use before initializeContext, or after closeContext, throws IllegalStateException.
		if (!active)
		{
			throw new IllegalStateException("The Hibernate Context is not initialized, cannot get the SessionFactory.");
		}
		return sessionFactory;
	}
	
	/**
	 * @return the current Session.
	 */
	public Session getCurrentSession()
	{
		// What the current session is bound to depends on the Hibernate configuration.
		return getSessionFactory().getCurrentSession();
	}
	
	/**
	 * Begins a transaction on the current Session.
	 */
	public void beginTransaction()
	{
		getCurrentSession().beginTransaction();
	}
	
	/**
	 * Commits the current transaction.
	 */
	public void commitTransaction()
	{
		// Commits the transaction started by beginTransaction on the same current session.
		getCurrentSession().getTransaction().commit();
	}
	
	/**
	 * Rolls back the current transaction.
	 */
	public void rollbackTransaction()
	{
		getCurrentSession().getTransaction().rollback();
	}
	
	/**
	 * Interface to getSessionFactory().openSession().
	 * @return A new Session bound to the current SessionFactory.
	 */
	public Session openSession()
	{
		// The caller owns the returned session and must close it.
		return getSessionFactory().openSession();
	}

	/**
	 * Initializes the Hibernate Context.
	 * If Hibernate is already initialized calling this has no effect.
	 * @throws HibernateContextException if the Hibernate Context fails to load.
	 */
	public synchronized void initializeContext()
	{
		initialize();
	}
	
	/**
	 * Closes the SessionFactory. All sessions must be completed.
	 * If Hibernate is already closed calling this has no effect.
	 */
	public synchronized void closeContext()
	{
		if (!active)
		{
			return;			// already closed doing it again has no effect.
		}
		
		try
		{
			// The factory is cleared and the context made inactive even if close throws, so the
			// next initializeContext builds a new factory.
			if (sessionFactory!=null) 
			{
				sessionFactory.close();
			}
		}
		catch (Exception e)
		{
			throw new HibernateContextException("Failed to close the Hibernate Context.", e);
		}
		finally
		{
			sessionFactory = null;
			active = false;
		}
	}
	
	/**
	 * Not synchronized, so it may be read while another thread initializes or closes.
	 */
	public boolean isActive()
	{
		return active;
	}
}
