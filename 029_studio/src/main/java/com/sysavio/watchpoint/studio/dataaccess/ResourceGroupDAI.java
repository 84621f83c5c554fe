package com.sysavio.watchpoint.studio.dataaccess;

import com.sysavio.watchpoint.studio.dto.ProtectionKey;
import com.sysavio.watchpoint.studio.dto.ResourceGroup;

import java.util.Collection;
import java.util.List;

/**
 * Interface for reading, creating, updating, and deleting operations on {@link ResourceGroup} instances.
 * Extends the generic {@link DataAccessInterface}. 
 * 
 *
 */
public interface ResourceGroupDAI extends DataAccessInterface<ResourceGroup, Long> {

	/**
	 * Find all {@link ResourceGroup} objects persisted in the data source 
	 * that are associated with a specific resource type.
	 * 
	 * @param resourceTypeId the resource type identifier
	 * @return the list of matching resource groups
	 */
	List<ResourceGroup> findByResourceType(long resourceTypeId);

	/**
	 * Find all {@link ResourceGroup} objects persisted in the data source 
	 * that are associated with a specific resource type system identifier.
	 * 
	 * @param resourceTypeId the resource type system identifier
	 * @return the list of matching resource groups
	 */
	List<ResourceGroup> findByResourceTypeSystemId(String resourceTypeId);

	/**
	 * Find all {@link ResourceGroup} objects persisted in the data source 
	 * that are associated with a specific list of names.
	 * 
	 * @param names the list of resource group names to lookup
	 * @return the list of matching groups
	 */
	List<ResourceGroup> findByNames(Collection<String> names);
	
	/**
	 * Find a {@link ResourceGroup} object persisted in the data source that matches a specific name.
	 * @param name the name of the group to lookup
	 * @return the matching group
	 */
	ResourceGroup findByName(String name);
	
	/**
	 * Locate the protection key for a resource group name.
	 * 
	 * @param name of the resource group
	 * @return the protection key assigned to resource group name.
	 */
	ProtectionKey findProtectionKeyByName(String name);
	
	/**
	 * Returns the functional type names used by the resource groups of the given resource type.
	 */
	List<String> getAllFunctionalTypesForResourceType(long resourceTypeId);
	
	/**
	 * Query to see if a specific resource group name exists in the data source.
	 * 
	 * @param name the group name to lookup
	 * @return <code>true</code> if a group matches else <code>false</code>
	 */
	boolean isNameExists(String name);

	
	/**
	 * Return the count of resource groups associated with a specific resource type
	 * 
	 * @param resourceTypeId the resource type id to use in the lookup
	 * @return the count of resource groups
	 */
	int getCountByResourceType(long resourceTypeId);
}
