package com.sysavio.watchpoint.studio.service;

import com.sysavio.watchpoint.studio.dto.ProtectionKey;
import com.sysavio.watchpoint.studio.dto.ResourceGroup;
import com.sysavio.watchpoint.studio.external.wpexport.ExportFailureException;

import java.util.List;
import java.util.Map;

/**
 * The Service interface for the CRUD operations with a {@link ResourceGroup} object.<br>
 * (including the management of the associated {@link Message}/{@link Protection} and {@link UiAttribute} objects.)<br>
 * <br>
 *
 */
public interface IResourceGroupService extends IService {
	
	// ---- The default version value (i.e. the first version of a ResourceGroup) ----
	public final int FIRST_VERSION = 1;
	
	/**
	 * Get a list of all {@link ResourceGroup} object for the READ purpose only.<br>
	 * Normally, it is used for the search/list pages. (<b>Note</b>: the "current" version is only returned.)<br>
	 * @return a {@link List} of {@link ResourceGroup} without {@link UiAttribute}, {@link AvdlImpl}, {@link Protection} etc.
	 */
	List<ResourceGroup> getAllResourceGroups();
	
	/**
	 * Get a list of {@link ResourceGroup} by a particular resourceType for READ purpose only.<br>
	 * @param resourceTypeId The ID of the ResourceType. Set it to 0(zero) to disable this filter.
	 * @return a list of resource groups
	 */
	List<ResourceGroup> getResourceGroupsByResourceType(long resourceTypeId);
	
	/**
	 * Get a list of {@link ResourceGroup} objects under the human Resource Type.<br> 
	 * Note: This method can be used to search for "IMAGE"/"MEDIA" resources in Sequence node or NotificationParamWidget.<br>
	 * @return a {@link List} of {@link ResourceGroup} without {@link UiAttribute}/{@link Protection} etc.
	 */
	List<ResourceGroup> getResourceGroupsByHumanResourceType();
	
	/**
	 * Get a {@link ResourceGroup} with the given id.
	 * <b>Notes</b>:<br>
	 * 1) If this id can not be found from the database, then <b>a new</b> {@link ResourceGroup} 
	 * with <b>initial data for create rules</b>(like UiAttributes, AvdlImpls and a simple system-id and version=1) is returned.<br>
	 * 2) If this id is in the list of the draft/override of a group, then the draft/override is returned.<br>
	 * 3) Otherwise, the "current" version is returned when multiple versions in a group are treated as one {@link ResourceGroup}.<br>
	 * @param id The id of a {@link ResourceGroup}.
	 * @return a ResourceGroup with everything
	 */
	ResourceGroup getResourceGroup(long id);
	
	/**
	 * Get a ResourceGroup by the name.
	 * <b>Notes</b>:<br>
	 * 1) If this name can not be found from the database, then <b>a new</b> {@link ResourceGroup} 
	 * with <b>initial data for create rules</b>(like UiAttributes, AvdlImpls and a simple system-id and version=1.
	 * ) is returned.<br>
	 * 2) Otherwise, the "current" version is returned.<br>
	 * @param name The name of a ResourceGroup.
	 * @return a ResourceGroup with everything
	 */
	ResourceGroup getResourceGroupByName(String name);

	/**
	 * Get a Protection Key for a resource group. If no protection key found (either the resource
	 * group doesn't exist, or the protection key is ""), then return null.
	 * @param name The name of a ResourceGroup.
	 * @return a protection key for a resource group or null
	 */
	ProtectionKey getProtectionKeyByResourceGroupName(String name);
	
	/**
	 * Get a List of the Functional Types supported by a given resource type.
	 * @param resourceTypeId The id of the resource type for which functional types are required. Set it to 0 (zero) to disable the resource type filter. if set it to 0, then it will return all functional types
	 * @return      a list of functional type names
	 */
	List<String> getAllFunctionalTypesForResourceType(long resourceTypeId);
	
	/**
	 * Check uniqueness of the ResourceGroup name.
	 * @param name the name of the ResourceGroup to be validated.
	 * @return  true if exists, otherwise false.
	 */
	boolean isNameExists(String name);
	
	/**
	 * Create a {@link ResourceGroup} instance with many required UiAttributes and AvdlImpls.
	 * @param resourceGroup The {@link ResourceGroup} instance to create.
	 * @return a {@link ResourceGroup}.
	 */
	ResourceGroup createResourceGroup(ResourceGroup resourceGroup);
	
	/**
	 * Update a {@link ResourceGroup} instance. (i.e. In editing the UI section.)<br>
	 * This operation won't and don't need to check whether this instance uses by others.
	 * This is because the referenced name is used in the workflow. 
	 * <br>
	 * Note: If current version is different the one to edit in DB, 
	 * it indicates that the version has been updated by another user since the edit page is loaded.
	 * So it throws LockFailureException also in this case.
	 * @param resourceGroup The {@link ResourceGroup} instance to update.
	 * @return a {@link ResourceGroup}.
	 * @throws ServiceException if the resourceGroup has not been locked by the user.
	 */
	ResourceGroup updateResourceGroup(ResourceGroup resourceGroup);
	
	/**
	 * Delete a {@link ResourceGroup} instance.<br>
	 * This operation checks whether this instance uses by others before deleting it. 
	 * @param resourceGroup The {@link ResourceGroup} instance to be deleted.
	 * @throws ServiceException if
	 * 1) The resourceGroup is still used by WorkflowTemplate.<br>
	 * 2) The resourceGroup is still referenced in NodeDefinition or NodeType. user should remove those references first.
	 * @throws LockFailureException if The resourceGroup has been locked by another user 
	 * or its version has been updated by another user since the edit page is loaded.
	 */
	void deleteResourceGroup(ResourceGroup resourceGroup);
	
	/**
	 * Export a ResourceGroup with the given export parameters.<br>
	 * @param resourceGroup The {@link ResourceGroup} to export.
	 * @param exportParams The exporting Parameters including EXPORTSTRATEGY and EXPORTTYPE.
	 * @return  the exported {@link ResourceGroup}.
	 * @throws ExportFailureException
	 */
	ResourceGroup exportResourceGroup(ResourceGroup resourceGroup, Map<String, Object> exportParams) throws ExportFailureException;
	
	/**
	 * Get a list of all {@link ProtectionKey} objects for the pulldown list in the UI.
	 * @return a list of Watchpoint protection key.
	 */
	List<ProtectionKey> getAllProtectionKeys();
}
