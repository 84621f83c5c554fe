package com.sysavio.watchpoint.studio.dataaccess.jpa;

import com.sysavio.watchpoint.studio.dataaccess.PersistenceContextFactory;

/**
 * The JPA implementation of {@link PersistenceContextFactory}. It provides
 * a JPA persistence context seeded with the {@link JPAContext} entity manager
 * factory.
 * 
 * 
 * 
 */
public class JPAPersistenceContextFactory extends PersistenceContextFactory {

	/** Default constructor for a JPA factory. */
	public JPAPersistenceContextFactory() {
		super();
	}

	@Override
	public JPAPersistenceContext createPersistenceContext() {

		// This throws IllegalStateException if the JPAContext singleton has not been initialized
		// yet.
		return new JPAPersistenceContext(JPAContext.getContext().getEntityManagerFactory());
	}
}
