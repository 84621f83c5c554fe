package com.sysavio.watchpoint.pmm.dao.hibernate;

import com.mirovio.neptune.common.log.TitleWoContextLogger;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.SessionFactory;

/**
 * This class definition describes the singleton implementation for the Hibernate Context.
 * It obtains a Hibernate Session Factory which can then be used to create sessions which
 * can store and retrieve data using the object persistence paradigm.
 */
public final class HibernateContext {

    /** Logger. */
    private static Logger log = new TitleWoContextLogger(Logger.getLogger(HibernateContext.class));

    /** Singleton Context to be used for all DAO operations. */
    private static HibernateContext context = new HibernateContext();

    /** Session Factory to be established and leveraged for all operations going forward. */
    private SessionFactory sessionFactory;

    /** Flag to indicate whether or not the context is active or not. */
    private boolean active = false;

    /** Private constructor to allow for the use of the singleton pattern.  */
    private HibernateContext() {
    }

    /**
     * This method implements the private method for initializing the context.
     * This should NEVER be called directly, instead use initializeContext() which
     * invokes this method in a synchronized fashion.
     */
    private void initialize() {

        // Repeat calls are no-ops while the context is active. initializeContext serialises them,
        // so the factory is fetched only once.
        if (active) {
            log.info("The Hibernate Context is already initialized, skipping initialization.");
            return;
        }

        log.debug("Initializing the Hibernate Context...");

        try {

            // A HibernateContextException passes through unchanged so it is not wrapped twice. Any
            // other failure is wrapped into one.
            initializeSessionFactory();
        } catch (HibernateContextException hce) {
            // Re-throw as is...
            throw hce;
        } catch (Exception ex) {
            String msg = "Failed to load the Hibernate Context";
            throw new HibernateContextException(msg, ex);
        }

        // active is set only after the factory has been obtained, so a failed initialization
        // leaves the context inactive and it can be retried.
        active = true;

        log.info("Successfully initialized the Hibernate Context.");
    }

    /**
     * This method obtains the Session Factory from the application context, or from
     * hibernate.cfg.xml where there is none.
     */
    private void initializeSessionFactory() {

        log.debug("Creating the Session Factory to use...");

    	// Outside the server no Spring context is set up: the command-line tools read hibernate.cfg.xml.
    	sessionFactory = ApplicationContextHelper.getInstance() == null
    			? new org.hibernate.cfg.Configuration().configure().buildSessionFactory()
    			: ApplicationContextHelper.getInstance().getSessionFactory();

    	log.debug("Successfully created the Session Factory.");
    }

    /**
     * This method returns the singleton context, creating it if needed.
     * @return
     *         The singleton Hibernate Context.
     */
    public static synchronized HibernateContext getContext() {
        // The field is assigned when the class loads, so this normally returns that same instance.
        if (context == null) {
            context = new HibernateContext();
        }
        return context;
    }

    /**
     * This method implements the public accessor to get the session factory from the singleton instance.
     * 
     * @return
     *         The SessionFactory to be used to build sessions to operate on persistent data.
     */
    public synchronized SessionFactory getSessionFactory() {
        // Every session and transaction method below goes through this check. All of them throw
        // IllegalStateException until initializeContext has succeeded, and again after
        // closeContext.
        if (!active) {
            String msg = "The Hibernate Context is not initialized, cannot get the SessionFactory.";
            throw new IllegalStateException(msg);
        }
        return sessionFactory;
    }

    /**
     * @return session created in a current thread.
     */
    public Session getCurrentSession() {
        // Returns the session bound by the factory's current-session context. beginTransaction,
        // commitTransaction and rollbackTransaction all act on that same session.
        return getSessionFactory().getCurrentSession();
    }

    /**
     * Begins transaction.
     */
    public void beginTransaction() {
        getCurrentSession().beginTransaction();
    }

    /**
     * Commits transaction.
     */
    public void commitTransaction() {
        getCurrentSession().getTransaction().commit();
    }

    /**
     * Rollbacks transaction.
     */
    public void rollbackTransaction() {
        getCurrentSession().getTransaction().rollback();
    }

    /**
     * 
     * @return new session from SessionFactory
     */
    public Session openSession() {
        // Unlike getCurrentSession, this session is not bound to the current context, and the
        // caller must close it.
        return getSessionFactory().openSession();
    }

    /**
     * This method implements the necessary synchronization and then delegates to the
     * real initialize context method.
     * 
     * @see #initialize()
     */
    public synchronized void initializeContext() {
        initialize();
    }

    /**
     * This method performs the actual closing of the context.  It is synchronized as the singleton
     * class may be called from multiple threads.
     */
    public synchronized void closeContext() {

        if (!active) {
            log.info("The Hibernate Context is already closed.");
            return;
        }

        log.debug("Closing the Hibernate Context...");

        try {

            // A factory from the Spring context belongs to that context, which closes it; closing it
            // here would leave the context a closed factory for the next initialization.
            if (sessionFactory != null && ApplicationContextHelper.getInstance() == null) {
                sessionFactory.close();
            }
        } catch (Exception ex) {
            String msg = "Failed to close the Hibernate Context.";
            throw new HibernateContextException(msg, ex);
        } finally {
        	// This runs even if close throws, so the context always ends inactive and can be
        	// initialized again.
        	sessionFactory = null;
            active = false;
        }

        log.info("Successfully closed the Hibernate Context.");
    }

    /**
     * Returns whether or not the Hibernate Context
     * has been activated to be used.
     * @return
     *          The boolean value of whether or not it is active.
     */
    public boolean isActive() {
        return active;
    }

}
