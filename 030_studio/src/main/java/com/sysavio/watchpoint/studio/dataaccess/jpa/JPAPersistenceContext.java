package com.sysavio.watchpoint.studio.dataaccess.jpa;

import com.sysavio.watchpoint.studio.dataaccess.IPersistenceContext;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.LockModeType;

/**
 * This class wraps one EntityManager created from a shared factory. Until initialize is called,
 * getEntityManager returns null and the transaction methods throw NullPointerException.
 */
public class JPAPersistenceContext implements IPersistenceContext {
	private EntityManagerFactory factory;
	private EntityManager entityManager;
	/**
	 * The lock mode is stored here and exposed for callers to read. A null value is never stored.
	 */
	private LockModeType lockMode = LockModeType.READ;
	
	/**
	 * Wraps an {@link EntityManagerFactory} object to create a persistence context.
	 * 
	 * @param factory instance of an EntityManagerFactory to execute the JPA functionality for looking up objects
	 * or performing transactions.
	 */
	public JPAPersistenceContext(EntityManagerFactory factory){
		this.factory = factory;
	}
	
	/**
	 * Returns the underlying EntityManager.
	 * 
	 * @return EntityManager
	 */
	public EntityManager getEntityManager(){
		return entityManager;
	}
	
	public LockModeType getLockMode(){
		return lockMode;
	}
	
	public void setLockMode(LockModeType lockMode){
		// Null is replaced by READ, so getLockMode never returns null. The assignment only changes
		// the parameter, not the field.
		if(null == lockMode) {
			lockMode = LockModeType.READ;
		}
		this.lockMode = lockMode;
	}
	
	/**
	 * @see IPersistenceContext#initialize()
	 */
	@Override
	public void initialize() {
		//if already initialized then return
		if(isInitialized()){
			// Initialization counts as done only while the manager is open. If the manager was
			// closed elsewhere, it is replaced with a new one.
			return;
		}
		//otherwise create a new entityManager
		entityManager = factory.createEntityManager();
	}

	/**
	 * @see IPersistenceContext#close()
	 */
	@Override
	public void close() {
		if(!isInitialized()){
			return;
		}
		// Close is skipped when the manager is already closed or missing, which avoids an
		// IllegalStateException from closing it twice.
		entityManager.close();
		entityManager = null;
	}

	/**
	 * This will check to see if this persistence context is already initialized. This
	 * will return true if it is already initialized otherwise it will return false.
	 * 
	 * @return boolean true if the entityManager exists and is open
	 */
	protected boolean isInitialized(){
		if(null != entityManager && entityManager.isOpen() ){
			return true;
		}
		return false;
	}
	
	@Override
	public void beginTransaction() {
		// These transaction calls all act on the manager's single resource-local transaction, so
		// begin has to come before commit or rollback, and nested begins are not allowed.
		entityManager.getTransaction().begin();
	}

	@Override
	public void commitTransaction() {
		entityManager.getTransaction().commit();
	}

	@Override
	public void rollbackTransaction() {
		entityManager.getTransaction().rollback();

	}
  
  
   @Override
   public EntityTransaction getCurrentTransaction(){
  	 return entityManager.getTransaction();
   }

}
