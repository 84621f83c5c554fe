package com.sysavio.watchpoint.studio.dataaccess;

import com.sysavio.watchpoint.studio.util.ClassLoaderUtil;

/**
 * An abstract factory for instantiating a source-specific implementation of
 * {@link IPersistenceContext}. It encapsulates the logic for instantiating a
 * persistence context manager for a specific source type (e.g., JPA). Type-safe
 * implementations of the {@link #createPersistenceContext()} can return a
 * <i>SourceType</i>{@link IPersistenceContext} instance.
 * 
 * @see DataAccessFactory
 *
 */
public abstract class PersistenceContextFactory {

	/** The default factory implementation currently hardcoded for JPA. */
	private static final String DEFAULT_FACTORY = "com.sysavio.watchpoint.studio.dataaccess.jpa.JPAPersistenceContextFactory";
	

	/**
	 * Default constructor for subclass instantiation.
	 */
	protected PersistenceContextFactory() {
		super();
	}

	/**
	 * Creates an instance of a {@link PersistenceContextFactory} implementation.
	 * The current implementation is hardcoded to a single implementation for JPA.
	 * 
	 * @return the factory implementation instance
	 */
	public static PersistenceContextFactory createFactory() {
		// The JPA implementation is loaded by name, so this package needs no compile-time
		// dependency on the jpa package.
		return ClassLoaderUtil.createFactoryInstance(DEFAULT_FACTORY, PersistenceContextFactory.class);
	}

	/**
	 * Return a {@link IPersistenceContext} instance that is source-specific.
	 * 
	 * @return the persistence context
	 */
	public abstract IPersistenceContext createPersistenceContext();
}
