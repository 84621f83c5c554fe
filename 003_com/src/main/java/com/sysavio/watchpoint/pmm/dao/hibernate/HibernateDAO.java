/*
 * Generic create, update, delete and lookup operations for one entity class over the single
 * Hibernate session given at construction. Create and update both go through persist, which calls
 * saveOrUpdate, so Hibernate chooses between insert and update from the entity's identifier state.
 * Delete first resolves the entity through findByKey, so a subclass override of lookup also
 * changes how delete finds its target. The query helpers build a Criteria on the persistent class,
 * add each criterion in order, and read either a list or a single result.
 */
package com.sysavio.watchpoint.pmm.dao.hibernate;

import java.io.Serializable;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;

public abstract class HibernateDAO<DO, DOK extends Serializable> implements
		DataAccessInterface<DO, DOK> {

	private Class<DO> persistentClass; 
	private Session session; 

	public HibernateDAO(Class<DO> persistentClass, Session session) {
		this.persistentClass = persistentClass;
		this.session = session; 
	} 

	protected Session getSession() { 
		return session; 
	} 
    
	public Class<DO> getPersistentClass() { 
		return persistentClass; 
	} 

	public DO create(DO entity) {
		Logger log = Logger.getLogger(this.getClass());
		log.debug("Creating new entity in the DB...");
        DO persistentEntity = persist(entity);
        log.debug("Successfully created new entity in DB.");
		return persistentEntity;
	}

	public DO update(DO entity) {
		Logger log = Logger.getLogger(this.getClass());
		log.debug("Updating existing entity in the DB...");
        DO persistentEntity = persist(entity);
        log.debug("Successfully updated entity in DB.");
        return persistentEntity;
	}

	/**
	 * Returns the same instance it was given; saveOrUpdate attaches it to the session, and the SQL
	 * runs when the session flushes.
	 */
	protected DO persist(DO entity) {
		getSession().saveOrUpdate(entity);
		return entity;
	}

	public void delete(DOK entityKey) {
		Logger log = Logger.getLogger(this.getClass());
		log.debug("Deleting existing entity in the DB with key: "+entityKey.toString());
		// Resolved through findByKey rather than the session directly, so any subclass override of
		// findByKey applies here too.
		DO entity = findByKey(entityKey);
        getSession().delete(entity);
        log.debug("Successfully deleted existing entity in the DB with key: "+entityKey.toString());
	}

	public DO findByKey(DOK key) {
		Logger log = Logger.getLogger(this.getClass());
		log.debug("Finding Entity in the DB with key: "+key.toString());
		// load returns a proxy without querying; an unknown key shows up as an exception only when
		// the proxy is first used.
		@SuppressWarnings("unchecked")
		DO entity = getSession().load(getPersistentClass(), key);
		log.debug("Found Entity in the DB with key: "+key.toString());
		return entity;
	}

	public List<DO> findAll() {
		Logger log = Logger.getLogger(this.getClass());
		log.debug("Finding all entities in the DB...");
		List<DO> entityList = findByCriteria();
		log.debug("Successfully found all entities("+entityList.size()+") in the DB.");
		return entityList;
	}

	/**
	 * uniqueResult yields null when no row matches and throws when more than one row does.
	 */
	@SuppressWarnings("unchecked")
	protected DO findUniqueByCriteria(Criterion... criterion) {
		return (DO)createCriteria(criterion).uniqueResult();
	}

	@SuppressWarnings("unchecked")
	protected DO findUniqueByCriteria(Criteria criteria) {
		return (DO)criteria.uniqueResult();
	}

	@SuppressWarnings("unchecked")
	protected List<DO> findByCriteria(Criterion... criterion) {
		return createCriteria(criterion).list();
	}
	
	@SuppressWarnings("unchecked")
	protected List<DO> findByCriteria(Criteria criteria) {
		return criteria.list();
	}

	protected Criteria createCriteria(Criterion... criterion) {
		Criteria crit = getSession().createCriteria(getPersistentClass());
		for (Criterion c : criterion) {
			crit.add(c);
		}
		return crit;
	}
}
