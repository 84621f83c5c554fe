package com.sysavio.watchpoint.studio.dataaccess.jpa;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

/**
 * The context and singleton Entity Manager Factory for JPA use in an application.
 * 
 *
 */
public class JPAContext {

	/** The name of the persistence unit for the application. */
	public static final String APPLICATION_PERSISTENCE_UNIT = "com.sysavio.watchpoint.studio";
	
	/** 
	 * The singleton JPA Context object.
	 */
	private static final JPAContext CONTEXT = new JPAContext();

	/** 
	 * The entity manager factory instance. This class member is set during
	 * context initialization and cleared when the context is closed.
	 */
	private EntityManagerFactory entityManagerFactory = null;
	
	/**
	 * Indicates whether the context has been initialized. This flag is set
	 * <code>true</code> on a successful call to the 
	 * {@link #initializeContext()} method and set
	 * <code>false</code> on a successful call to the
	 * {@link #closeContext()} method. 
	 */
	private boolean initialized = false;
	
	/** 
	 * Hide the default constructor.
	 */
	private JPAContext() {
		super();
	}
	
	/**
	 * Get the JPA context.
	 * 
	 * @return the singleton JPA context for this application instance
	 */
	public synchronized static JPAContext getContext() {
		// CONTEXT is created eagerly when the class loads, so the synchronized modifier guards
		// nothing extra here; initialization state lives in the instance methods.
		return JPAContext.CONTEXT; 
	}

	
	/**
	 * Initializes the context by creating the entity manager factory.
	 * 
	 */
	public synchronized void initializeContext() {
		// Repeated calls are no-ops, so only one entity manager factory is ever created per
		// initialize/close cycle.
		if (initialized) {
			return;
		}

		this.entityManagerFactory = Persistence
				.createEntityManagerFactory(JPAContext.APPLICATION_PERSISTENCE_UNIT);
		
		initialized = true;
	}

	/**
	 * Closes the JPA context singleton and its entity manager factory.
	 * 
	 */
	public synchronized void closeContext() {
		// Closing when not initialized does nothing, which keeps a double close from dereferencing
		// a null factory.
		if (!initialized) {
			return;
		}

		this.entityManagerFactory.close();
		// Clearing the field lets a later initializeContext build a fresh factory instead of
		// reusing a closed one.
		this.entityManagerFactory = null;
		
		initialized = false;
	}

	/**
	 * Returns the entity manager factory instance.
	 * 
	 * @return the entity manager factory instance
	 * @throws IllegalStateException if the context has not been initialized
	 */
	public synchronized EntityManagerFactory getEntityManagerFactory() {
		// Callers must call initializeContext first; after closeContext this throws again until
		// the next initialization.
		if (!initialized) {
			final String msg = "The JPAContext has not been initialized.";
			throw new IllegalStateException(msg);
		}
		return this.entityManagerFactory;
	}
}
