package com.sysavio.watchpoint.studio.dataaccess;

import com.sysavio.watchpoint.studio.dto.IPersistable;

import java.io.Serializable;
import java.util.List;

/**
 * Interface that all data access objects (DAO's) must implement.
 */

public interface DataAccessInterface<EC extends IPersistable,EKC extends Serializable> {
	/**
	 * Creates the specified persistable entity, managing the appropriate transaction handling.
	 * 
	 * @param entity Entity to create the struct for.
	 * @return Entity created, populated with database-assigned values; never <code>null</code>.
	 */
	public EC create(EC entity);
	
	/**
	 * Updates the specified persistable entity, managing the appropriate transaction handling.
	 * 
	 * @param entity Entity to update.
	 * @return Entity updated; never <code>null</code>.
	 */
	public EC update(EC entity);	
	
	/**
	 * Deletes the persistable entity identified by the specified key, managing the appropriate 
	 * transaction handling.
	 * 
	 * @param key Key of persistable entity to delete.
	 */
	public void delete(EKC key);

	/**
	 * Retrieves the persistable entity identified by the specified key.
	 * 
	 * @param key Key of persistable entity to retrieve.
	 * @return Persistable entity found by searching by key; <code>null</code> if not found.
	 */
	public EC find(EKC key);
	
	
	/**
	 * Returns every entity of the DAO type.
	 * 
	 * @return List containing all entities for the DAO; never <code>null</code>, but may be empty.
	 */
	public List<EC> findAll();
	
	/**
	 * Retrieves the IPersistenceContext instance for this DAO.
	 * 
	 * @return IPersistenceContext for this DAO.
	 */
	
	public IPersistenceContext getPersistenceContext();
}
