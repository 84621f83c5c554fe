package com.sysavio.watchpoint.studio.dataaccess;

import com.sysavio.watchpoint.studio.dto.ProtectionKey;
import com.sysavio.watchpoint.studio.dto.ResourceGroup;

import java.util.Collection;
import java.util.List;

/**
 * Abstract interface class for a data access object (DAO) that manages access to resource groups defined in the 
 * persistence store.
 */
public interface ResourceGroupDAI extends DataAccessInterface<ResourceGroup, Long> {
	
	/**
	 * Returns every ResourceGroup associated with a resourcetype by its unique identifier.
	 * 
	 * @return List of all ResourceGroup's associated with the resourcetype whose id is passed.
	 */
	public List<ResourceGroup>findByResourceTypeSystemId(String resourceTypeId);
	
	/**
	 * Returns every resource group having any of the names specified.
	 * 
	 * @param names
	 *              Collection of names for which to search.
	 * @return List of all Resources that match any one of the names specified.
	 */
	public List<ResourceGroup> findByNames(Collection<String> names);
	
	/**
	 * Returns all resource groups that match the given name. This should be a single element but it is not
	 * enforced by the database.
	 * 
	 * @param name
	 *            Name of ResourceGroup to find.
	 * @return List of ResourceGroup containing any resource group matching the name; may be
	 *         empty if not found.
	 */
	
	public List<ResourceGroup> findByName(String name);
	
	/**
	 * Returns every ResourceGroup in this specified project.
	 * 
	 * @param path
	 *            Project for which ResourceGroups are to be returned.
	 * @return List of all ResourceGroup's with the path having parent as project, can be empty but never <code>null</code>
	 */
	public List<ResourceGroup>findByProject(String path);
	
	
	/**
	 * Returns the ResourceGroup with specified path.
	 * 
	 * @param path
	 *            path associated with the resource group to be found.
	 * @return ResourceGroup with path equal to the input can be null if not found.
	 */
	public ResourceGroup findByPath(String path);
	
	/**
	 * Returns the protection key associated with given name if it exists.
	 * 
	 * @param name
	 *            name of the protection key
	 * @return ProtectionKey if found else null
	 */
	
	public ProtectionKey findProtectionKeyByName(String name);
	
	/**
	 * Returns the list of functional type of a resource group, of a specified resource type.
	 * 
	 * @param resourceTypePath
	 *            path of resource type to be searched for.
	 * @return List containing all functional type for the ResourceGroup, of specified resoruce type. can be empty
	 *         if not found, but never <code>null</code>.
	 */
	public List<String> getAllFunctionalTypesForResourceType(String resourceTypePath);
	
	/**
	 * Checks if the given ResourceGroup name is already used.
	 * 
	 * @param name
	 *            name of ResourceGroup to look up
	 * @return true if name is already used.
	 */
	public boolean isNameExists(String name);
	
	/**
	 * Returns count of ResourceGroup associated with ResourceType.
	 * 
	 * @param resourceTypePath
	 *            Unique path associated with the ResourceType
	 * @return count of ResourceGroup associated with resourcetype, may return 0 if none found.
	 * 
	 */
	public int getCountByResourceType(String resourceTypePath);
	
	/**
	 * Returns all resource groups with the given templateName. This should be a single element but it is not enforced by
	 * the database.
	 * 
	 * @param templateName
	 *            Name of template to find.
	 * @return List of ResourceGroup containing any resource group with the templateName.
	 */
	public List<ResourceGroup> findByTemplateUsage(String templateName);
}
