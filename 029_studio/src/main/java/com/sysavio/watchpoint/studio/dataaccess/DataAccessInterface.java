package com.sysavio.watchpoint.studio.dataaccess;

import com.sysavio.watchpoint.studio.dto.IPersistable;

import java.io.Serializable;
import java.util.List;

/**
 * A generic interface for data access object implementations. Each
 * <i>SourceType</i> implementation provides an implementation that supports
 * CRUD operations (create, read, update, delete) and find all operations on
 * persistable entities. It also exposes its persistence context.
 * 
 *
 * @param <EC>
 *            the entity class to persist
 * @param <EKC>
 *            the entity key class
 */
public interface DataAccessInterface<EC extends IPersistable, EKC extends Serializable> {

	/**
	 * Create object in the persistence mechanism.
	 * 
	 * @param entity
	 *            to create in the persistence mechanism
	 * @return the persisted entity
	 */
	public EC create(EC entity);

	/**
	 * Update object in the persistence mechanism.
	 * 
	 * @param entity
	 *            to update in the persistence mechanism
	 * @return the updated entity
	 */
	public EC update(EC entity);

	/**
	 * Delete object in the persistence mechanism.
	 * 
	 * @param key
	 *            key to delete in the persistence mechanism
	 */
	public void delete(EKC key);

	/**
	 * Find object in the persistence mechanism.  Does not know what type of entity lock to take.
	 * 
	 * @param key
	 *            the key to find in the persistence mechanism
	 * @return the entity found or <code>null</code>
	 */
	public EC find(EKC key);

	/**
	 * Find all objects in the persistence mechanism. Does not know what type of entity lock to take.
	 * 
	 * @return the entities found
	 */
	public List<EC> findAll();

	/**
	 * This method is to be used when the Data Access Object knows 
	 * what type of lock to take on an entity.
	 * 
	 * @param key
	 *            key to look up in the persistence mechanism
	 * @return the entity locked
	 */
	public EC lock(EKC key);

	/**
	 * Return the persistence context used by this data access object.
	 * 
	 * @return the persistence context
	 */
	public IPersistenceContext getPersistenceContext();

}
