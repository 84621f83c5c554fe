package com.sysavio.watchpoint.studio.dataaccess.jpa;

import com.sysavio.watchpoint.studio.dataaccess.IPersistenceContext;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.LockModeType;

/**
 * A JPA specific implementation of {@link IPersistenceContext} that manages JPA-specific logic for an update.
 * Internally, this implementation manages an entity manager instance and its transaction.
 * 
 * 
 *
 */
public class JPAPersistenceContext implements IPersistenceContext {

	/** 
	 * The factory used to allocate the entity manager.
	 */
	private EntityManagerFactory factory;

	/**
	 * The entity manager allocated on initialization.
	 */
	private EntityManager entityManager;
	
	/** The object lock mode. */
	private LockModeType lockMode = LockModeType.READ;


	/**
	 * Constructor that seeds the update context with its own JPA factory.
	 * 
	 * @param entityManagerFactory
	 *            from the JPA context
	 */
	public JPAPersistenceContext(EntityManagerFactory entityManagerFactory) {

		this.factory = entityManagerFactory;
	}

	/**
	 * Return the {@link EntityManager} instance for this update. For meaningful results,
	 * the caller should first ensure the context has been initialized. If not, the
	 * <code>null</code> entity manager is returned.
	 * 
	 * @return the {@link EntityManager} for this update
	 */
	public EntityManager getEntityManager() {
		// This is null until initialize() is called, and again after close().
		return this.entityManager;
	}
	
	
	/**
	 * @return the lockMode
	 */
	public LockModeType getLockMode() {
		return this.lockMode;
	}

	/**
	 * @param lockMode the lockMode to set. Default value is READ
	 */
	public void setLockMode(LockModeType lockMode) {
		// A null lock mode falls back to READ, so getLockMode never returns null.
		if (lockMode == null) {
			lockMode = LockModeType.READ;
		}
		this.lockMode = lockMode;
	}
	/**
	 * Creates an entity manager instance for this update if the context is not
	 * already initialized.
	 * 
	 * @see com.sysavio.watchpoint.studio.dataaccess.IPersistenceContext#initialize()
	 */
	public void initialize() {
		// An open manager is kept, but a closed one counts as uninitialized and is replaced.
		if (isInitialized()) {
			return;
		}

		this.entityManager = factory.createEntityManager();
	}

	/**
	 * Close the persistence context if it has been initialized.
	 * 
	 * @see com.sysavio.watchpoint.studio.dataaccess.IPersistenceContext#close()
	 */
	@Override
	public void close() {
		if (!isInitialized()) {
			return;
		}
		
		this.entityManager.close();
		// Dropping the reference makes isInitialized false, so a later initialize opens a new
		// manager.
		this.entityManager = null;
	}

	/**
	 * Returns <code>true</code> if the JPA persistence context has been initialized since the last close.
	 * 
	 * @return <code>true</code> if the JPA persistence context has been initialized since the last close
	 */
	protected boolean isInitialized() {

		// A manager closed elsewhere also counts as uninitialized.
		if ((this.entityManager == null) || (!this.entityManager.isOpen())) {
			return false;
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sysavio.watchpoint.studio.dataaccess.IPersistenceContext#beginTransaction()
	 */
	@Override
	public void beginTransaction() {

		// This requires initialize() first; otherwise entityManager is null and the call throws
		// NullPointerException. The same holds for commit, rollback and getCurrentTransaction.
		this.entityManager.getTransaction().begin();
	}

	/*
	 * (non-Javadoc)
	 * @see com.sysavio.watchpoint.studio.dataaccess.IPersistenceContext#commitTransaction()
	 */

	@Override
	public void commitTransaction() {

		this.entityManager.getTransaction().commit();
	}

	/*
	 * (non-Javadoc)
	 * @see com.sysavio.watchpoint.studio.dataaccess.IPersistenceContext#rollbackTransaction()
	 */
	@Override
	public void rollbackTransaction() {

		this.entityManager.getTransaction().rollback();
	}

	@Override
	public EntityTransaction getCurrentTransaction() {

		return this.entityManager.getTransaction();
	}
}
