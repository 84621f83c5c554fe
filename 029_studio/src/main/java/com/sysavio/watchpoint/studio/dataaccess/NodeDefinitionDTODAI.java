package com.sysavio.watchpoint.studio.dataaccess;

import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Interface for reading, creating, updating, and deleting operations on {@link NodeDefinitionDTO} instances.
 * Extends the generic {@link DataAccessInterface}. 
 * 
 *
 */

public interface NodeDefinitionDTODAI extends DataAccessInterface<NodeDefinitionDTO, Long> {

	/**
	 * Find all node definition objects persisted in the data source for a given resource type.
	 * 
	 * @param resourceTypeId the resource type identifier
	 * @return the list of node definitions
	 */
	List<NodeDefinitionDTO> findByResourceType(long resourceTypeId);

	/**
	 * Find all single node definition objects persisted in the data source for a given resource type.
	 * 
	 * @param resourceTypeId the resource type identifier
	 * @return the list of single node definitions
	 */
	List<NodeDefinitionDTO> findSingleNodeDefinitionsByResourceType(long resourceTypeId);


	/**
	 * Find all node definition objects persisted in the data source based on primary key values.
	 * @param ids the ids of nodes to look up
	 * @return the list of nodes for the given ids (possibly an empty list)
	 */
	List<NodeDefinitionDTO> findByKeys(Collection<Long> ids);

	/**
	 * Find all node definition objects persisted in the data source that reference 
	 * a specific node identifier from within their embedded node tree.
	 * 
	 * @param nodeId the nodeId number.
	 * @return a list of the matching node definitions
	 */
	List<NodeDefinitionDTO> findByParentUsage(long nodeId);

	
	/**
	 * Find all super-state node definitions based on the input message set.
	 * 
	 * @param messages the input message filter
	 * @return a list of matching node definitions
	 */
	List<NodeDefinitionDTO> findSuperStateNodeDefinitionsByMessages(Set<Message> messages);


	/**
	 * Return the list of single node definitions for a given message.
	 * 
	 * @param messageId database identifier
	 * @return the list of single node definitions for the message
	 */
	List<NodeDefinitionDTO> findSingleNodeDefinitionsByMessage(long messageId);

	
	/**
	 * Return a count of node definitions that use a specified node as a child in their node tree.
	 * 
	 * @param nodeId the node id to use in the parent usage search
	 * @return the count of nodes using the given node id
	 */
	int getCountByParentUsage(long nodeId);

	/**
	 * Get the number of existing node definitions that share the same name.
	 * 
	 * @param name of node definition to reference
	 * @return the count of node definitions with the given name
	 */
	int getCountByName(String name);

	/**
	 * Get the number of existing node definitions that share the same resource type
	 * 
	 * @param resourceTypeId of node definition to reference
	 * @return the count of node definitions associated with the given resource type
	 */
	int getCountByResourceType(long resourceTypeId);

	

	/**
	 * Return the count of node definitions associated with a specific message id.
	 * 
	 * @param messageId the message id used to filter
	 * @return the count of node definitions that use the message id
	 */
	int getCountByMessage(long messageId);

	
	/**
	 * Deletes all references associated with a specific node definition identifier.
	 * 
	 * @param nodeDefinitionId the node definition id
	 */
	void deleteNodeDefinitionReferences(long nodeDefinitionId);


}
