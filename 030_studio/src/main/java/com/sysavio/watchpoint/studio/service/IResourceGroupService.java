package com.sysavio.watchpoint.studio.service;

import com.sysavio.watchpoint.studio.dto.ProtectionKey;
import com.sysavio.watchpoint.studio.dto.ResourceGroup;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.external.wpexport.ExportFailureException;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;

import java.util.List;
import java.util.Map;

/**
 * Contract for resource groups, which are stored as files in the file system and looked up by
 * path, name, project, resource type or template usage.
 */
public interface IResourceGroupService extends IService {
    
    /** all file based Resource Groups start at v1 */
    public static final int FIRST_VERSION = 1;
    
    /**
     * Returns all resource group configurations stored in the file system.
     * 
     * @return list of Resource Group configuration objects
     */
    List<ResourceGroup> getAllResourceGroups(); 
    
    /**
     * Looks up a resource group by its file path.
     */
    ResourceGroup getResourceGroupByPath(String resourceGroupPath);

    /**
     * Runs full suite of validations on the Resource Group Configuration.
     * @param resourceGroup resource group to validate
     * @return null or empty list if no validation errors
     */
    List<ValidationMessage> validateResourceGroup(ResourceGroup resourceGroup);
    
    /**
     * 
     * If the resource type is Custom, then a list will be returned as more than one resource group might be pointing to a single custom resource type.
     * If the resource type is Human, the list will contain all the Human based resource groups.
     * If the resource type is Media then only one resource group will be returned in a list since we can have only one Media Based Resource Group
     * @param resourceTypeName Resource Type Name
     * @return list of resource groups or see method description for details. will be not null but may be empty)
     */
    List<ResourceGroup> getResourceGroupsByResourceType(String resourceTypeName);
    
    /**
     * Returns a list with the Human based resource group(s).
     * @return list of resource groups (will be not null but may be empty)
     */
    List<ResourceGroup> getResourceGroupsByHumanResourceType();
    
    
   
    /**
     * Returns a list of resource group configurations that are associated with a specific visualization template.
     * If a template name passed to it is null or empty, it will return all the resource groups that have a Human Based resource
     * type and as such do support the templates in general.
     * 
     * @param templateName name of the visualization template
     * @return list of resource group configurations (which could be null or empty).
     */
    List<ResourceGroup> getResourceGroupsByTemplateUsage(String templateName);
    
    
    /**
     * Returns the RG with a specified ID.
     * @param id
     * @return is found, otherwise null
     */
    public ResourceGroup getResourceGroup(long id);
    
    
    /**
     * 
     * @param resourceTypeName
     * @return all Functional Types associated with the passed Resource Type Name. If the Resource Type is human or media, the list will be empty (non Null).
     */
    List<String> getAllFunctionalTypesForResourceType(String resourceTypeName);
    
    /**
     * Checks whether the resource group name is already in use.
     * 
     * @param resourceGroupName
     * @return true if resource group name exists
     */
    boolean isNameExists(String resourceGroupName);
    
    /**
     * Persists resource group to file system. Should update any cached data structures
     * used for rapid duplicate validations checks.
     * 
     * @param resourceGroup resource group to save
     */
    ResourceGroup saveResourceGroup(ResourceGroup resourceGroup);

    /**
     * Writes a new resource group's file into its resource type's project, where the builder indexes it.
     *
     * @param resourceGroup resource group to create
     */
    ResourceGroup createResourceGroup(ResourceGroup resourceGroup);

    /**
     * Rewrites the resource group's file; the builder indexes the change.
     *
     * @param resourceGroup resource group to update
     */
    ResourceGroup updateResourceGroup(ResourceGroup resourceGroup);
    
    /**
     * Deletes resource group from file system and removes references from any dependent
     * object (resource group, visualization template).
     * 
     * @param resourceGroupName name of the resource group to delete.
     */
    void deleteResourceGroup (String resourceGroupName);
    
    
    /**
     * Un-marshalls each resource group and embeds referenced compiled JBPM nodes into it (Templates and ND). Remarshalls it to the target file location
     * or to a default location if target is empty
     *
     * @param resourceGroup the resource group to export
     * @param exportParameters the parameters for this export
     * @return a valid resource group exported
     * @throws ExportFailureException @see exception JavaDoc.
     */
    ResourceGroup exportResourceGroup(final ResourceGroup resourceGroup, Map<String, Object> exportParameters) throws ExportFailureException;

    /**
     * 
     * @param resourceGroupName
     * @return protection key for the resource group otherwise null
     */
    ProtectionKey getProtectionKeyByResourceGroupName(String resourceGroupName);
    
    /**
     * 
     * @return all protection key definitions
     */
    List<ProtectionKey> getAllProtectionKeys();
    
    /**
	 *
	 * @param name
	 * @return the resource groups with the given name
	 */
	List<ResourceGroup> getResourceGroupByName(String name);
	
	/**
     * 
     * @param project
     * @return list of Resource Groups within the passed project
     */
    List<ResourceGroup> getResourceGroupsByProject(String project);

    /**
     * @param resourceType
     * @return the default resource group for the resource type
     */
    ResourceGroup getDefaultResourceGroupForResourceType(ResourceType resourceType);
}
