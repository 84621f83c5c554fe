package com.sysavio.watchpoint.studio.dataaccess;

import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;

import java.util.List;

/**
 * Interface for reading, creating, updating, and deleting operations on {@link WorkflowTemplateDTO} instances.
 * Extends the generic {@link DataAccessInterface}. 
 * 
 *
 */
public interface WorkflowTemplateDTODAI extends DataAccessInterface<WorkflowTemplateDTO, Long> {

	/**
	 * Find all Workflow template design objects of the current version.
	 * 
	 * @return the list of Workflow template design objects matching the criteria
	 */
	List<WorkflowTemplateDTO> findByCurrentVersion();
	
	/**
	 * Find all Workflow template design objects that use a node definition identifier.
	 * 
	 * @param nodeId the node identifier
	 * @return the list of Workflow template design objects using it
	 */
	List<WorkflowTemplateDTO> findByNodeDefinitionUsage(long nodeId);

	/**
	 * Find the WorkflowTemplateDTO design object for a given workflow name.
	 * 
	 * @param name the name of the workflow to lookup
	 * @return the matching workflow or <code>null</code> if unknown
	 */
	WorkflowTemplateDTO findByName(String name);
	
	/**
	 * @param name : name of the Workflow template
	 * @return ID : Unique id of the Workflow template
	 */
	Long getTemplateIdByName(String name);
	
	/**
	 * Return the ID of the template with the oldest version for the given template name.
	 * @param name template name of the Workflow
	 * 
	 * @return ID : the ID of the identified {@link WorkflowTemplateDTO}
	 */
	Long getTemplateIdByNameForOldestVersion(String name);
	
	/**
	 * Return the current version number of the identified Workflow template design.
	 * 
	 * @param name the name of the Workflow template
	 * @return the current version number
	 */
	Integer getCurrentVersionNumberByName(String name);
	
	/**
	 * Get the number of existing Workflow templates that match a specific name
	 * 
	 * @param name of the Workflow template
	 * @return the count of template matches
	 */
	int getCountByName(String name);
	
	/**
	 * Determine if a node identifier is in use within an existing Workflow template.
	 * 
	 * @param nodeId the node identifier of the node to lookup
	 * @return the count of existing templates using the identified node
	 */
	int getCountByNodeDefinitionUsage(long nodeId);
	
	/**
	 * Get the number of Workflow templates linked to a specific resource group
	 * primary key.
	 * 
	 * @param resourceGroupId the id of the resource group
	 * @return the number of Workflow template links to the resource group
	 */
	int getCountByResourceGroupUsage(long resourceGroupId);
	
	/**
	 * Set a {@link WorkflowTemplateDTO} instance to inactive based on the name of the Workflow.
	 * 
	 * @param name the Workflow name
	 * @return the number of workflows changed to inactive
	 */
	int setInactiveByName(String name);
	
	/**
	 * Deletes the template references associated with a specific 
	 * node definition identifier.
	 * 
	 * @param nodeDefinitionId the node definition id
	 */
	void deleteNodeDefinitionReferences(long nodeDefinitionId);

	/**
	 * Deletes the <code>WorkflowTemplateResourceGroupMap</code> rows with the specific
	 * resource group name.
	 * 
	 * @param resourceGroupName the name of the resource group to reference in the lookup
	 */
	void deleteResourceGroupMap(String resourceGroupName);

}
