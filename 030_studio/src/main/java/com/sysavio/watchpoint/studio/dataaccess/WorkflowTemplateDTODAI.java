package com.sysavio.watchpoint.studio.dataaccess;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;

import java.util.Collection;
import java.util.List;

/**
 * Abstract interface class for a data access object (DAO) that manages access to workflow templates defined in the 
 * persistence store.
 */
public interface WorkflowTemplateDTODAI extends DataAccessInterface<WorkflowTemplateDTO, Long> {
	
	/**
	 * Returns the current version of each workflow template.
	 * 
	 * @return List of all WorkflowTemplateDTO objects that are current versions.
	 */
	public List<WorkflowTemplateDTO>findByCurrentVersion();
	
	/**
	 * Returns all workflow templates that use any of the specified messages through a node definition of the given
	 * type.
	 * 
	 * @param messageUids
	 *            UIDs of messages to look up.
	 * @param type
	 *            type of node definition using the messages.
	 * @return List any workflow template which govern a node, otherwise can be empty .
	 */
	
	public List<WorkflowTemplateDTO> findByMessageUsage(Collection<String> messageUids, NodeDefinitionType type);
	
	/**
	 * Returns all workflow templates that use a particular Super State NodeDefinitionDTO version number combination.
	 * 
	 * @param superstatePath
	 *            path of superstate to find.
	 * @param versionNumber
	 *            version number of superstate to find.
	 * @return List any workflow template which govern a node, otherwise can be empty .
	 */
	
	public List<WorkflowTemplateDTO> findBySuperStateUsage(String superstatePath, String versionNumber);

	/**
	 * Returns all workflow template that match the given name. This should be a single element but it is not enforced by
	 * the database.
	 * 
	 * @param name
	 *            Name of workflow template to find.
	 * @return List of WorkflowTemplateDTO containing any workflow matching the name; may be empty if not found.
	 */
	
	public List<WorkflowTemplateDTO> findByName(String name);
	
	
	/**
	 * Returns every WorkflowTemplateDTO whose path is the project name as passed.
	 * 
	 * @param path
	 *            Project for which workflow template are to be returned.
	 * @return List of all WorkflowTemplateDTO with the path having parent as project, can be empty but never
	 *         <code>null</code>
	 */
	
	public List<WorkflowTemplateDTO>findByProjectName(String path);
	
	/**
	 * Returns every WorkflowTemplateDTO with specified path.
	 * 
	 * @param path
	 *            unique path associated with the Workflow Template to be found.
	 * @return WorkflowTemplateDTO with path equal to the input can be null if not found.
	 */
	
	public WorkflowTemplateDTO findByPath(String path);
	
	/**
	 * Returns the id of workflow template, using the name as the factor for look up Only current versions are searched,
	 * as the name implies
	 * 
	 * @param name
	 *            Name of workflow template to find.
	 * @return id of workflow template if exists
	 */
	
	public Long getTemplateIdByName(String name);
	
	/**
	 * Returns the id of workflow template for oldest version, using the name as the factor for look up.
	 * 
	 * @param name
	 *            Name of workflow template to be looked up.
	 * @return Long object representing oldest version of the workflowtemplate.
	 * 
	 */
	
	public Long getTemplateIdByNameForOldestVersion(String name);
	
	/**
	 * Returns the current version number of the workflow template based on the name of the workflow template passed.
	 * 
	 * @param name
	 *            Name of workflow template to fech current version number.
	 * @return current version number of the workflowtemplate.
	 */
	
	public Integer getCurrentVersionNumberByName(String name);
	
	/**
	 * Returns the number of distinct workflow template found which have the given name.
	 * 
	 * @param name
	 *            The name to search for.
	 * @return Integer Count of distinct workflow templates fetched.
	 */
	public int getCountByName(String name);
	
	/**
	 * Returns the number of workflow template which use the passed resourcegroup, irrespective of any
	 * version
	 * 
	 * 
	 * @param resourceGroupName
	 *            reference of resource group as string.
	 * @return - count of number of times the resourcegroup which is present in any version.
	 */
	public int getCountByResourceGroupUsage(String resourceGroupName);
	
	/**
	 * De-references a given NodeDefinition from any govern/dependency of all associated WorkflowTemplate objects.
	 */
	public void deleteNodeDefinitionReferences(long nodeDefinitionId);
	
	
	/**
	 * Returns the workflow templates that use the template with the given name.
	 * 
	 * @param name
	 *            Name of the used template.
	 * @return List of WorkflowTemplateDTO using the template.
	 */
	public List<WorkflowTemplateDTO> findByTemplateUsage(String name); 
	
	
	/**
	 * Returns the list of WorkflowTemplateDTO objects which use / has the passed ResourceType, irrespective of any
	 * version
	 * 
	 * 
	 * @param resourceTypeName
	 *           name of ResourceType
	 * 
	 * @return - <code> List </code> of all WorkflowTemplateDTO's having the ResourceType associated any way.
	 */
	public List<WorkflowTemplateDTO> findByResourceTypeUsage(String resourceTypeName);
	

	/**
	 * Returns the list of WorkflowTemplateDTO which uses a particular ResourceGroup, irrespective of any
	 * version
	 * 
	 * @param resourceGroupName
	 *            reference of resource group as string.
	 * 
	 * @return - <code> List </code> of all WorkflowTemplateDTO which has the passed ResourceGroup associated, some where
	 *         in any of its Produces, ProducesEx, Protect set
	 */
	public List<WorkflowTemplateDTO> findByResourceGroupUsage(String resourceGroupName);
	

}
