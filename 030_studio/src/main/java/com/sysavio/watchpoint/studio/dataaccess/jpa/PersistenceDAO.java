package com.sysavio.watchpoint.studio.dataaccess.jpa;

import com.sysavio.watchpoint.studio.dataaccess.DataAccessInterface;
import com.sysavio.watchpoint.studio.dto.IPersistable;

import java.io.Serializable;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;

/**
 * Common functionality supporting all JPA based DAO implementations.
 */
public abstract class PersistenceDAO<EC extends IPersistable, EKC extends Serializable>
										implements DataAccessInterface<EC, EKC> {

	private Class<EC> entityClass;
	private JPAPersistenceContext context;

	/**
	 * Constructor
	 *
	 * @param entityClass The class of the managed entity.
	 * @param persistenceContext The persistence context to use.
	 */
	protected PersistenceDAO(final Class<EC> entityClass, final JPAPersistenceContext persistenceContext) {
		this.entityClass = entityClass;
		this.context = persistenceContext;
	}

	@Override
	public EC create(EC entity) {
		// persist makes the passed instance managed and it is returned as is, unlike update, which
		// returns the managed copy from merge.
		getEntityManager().persist(entity);
		return entity;
	}

	@Override
	public EC update(EC entity) {
		return getEntityManager().merge(entity);
	}

	@Override
	public void delete(final EKC key) {
		// Deleting a missing key does nothing instead of failing.
		EC entity = find(key);

		if (entity != null) {
			getEntityManager().remove(entity);
		}
	}

	@Override
	public EC find(final EKC key) {
		return getEntityManager().find(getEntityClass(), key);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<EC> findAll() {
		String queryString = new StringBuilder("SELECT entity ").append(getFromClause()).append(" entity").toString();
		Query query = getEntityManager().createQuery(queryString);
		return query.getResultList();
	}

	protected void refresh(final EC entity) {
		getEntityManager().refresh(entity);
	}

	@Override
	public JPAPersistenceContext getPersistenceContext() {
		return context;
	}

	/**
	 * Executes the single result query. If a no result is returned
	 * then null is returned.
	 *
	 * @param query The query.
	 * @return The result, or null.
	 */
	protected Object getSingleResultOrNull(final Query query) {
		try {
			return query.getSingleResult();
		}
		catch (NoResultException nre) {
			return null;
		}
	}

	protected EntityManager getEntityManager() {
		// Every data operation goes through this check, so using a DAO before its context is
		// initialized throws IllegalStateException.
		if ((context == null) || !context.isInitialized()) {
			final String msg = "The Persistence Context has not been initialized, cannot perform data operation.";
			throw new IllegalStateException(msg);
		}

		return context.getEntityManager();
	}

	protected Class<EC> getEntityClass() {
		return entityClass;
	}

	protected String getFromClause() {
		// Uses the fully qualified class name as the entity name, e.g. "FROM
		// com.sysavio.watchpoint.studio.dto.ResourceGroup".
		return new StringBuilder("FROM ").append(getEntityClass().getName()).toString();
	}
}
