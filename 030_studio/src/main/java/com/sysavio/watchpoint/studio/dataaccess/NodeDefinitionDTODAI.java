package com.sysavio.watchpoint.studio.dataaccess;

import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * This DAO is keyed by Long, so delete and find from DataAccessInterface take a NodeDefinitionDTO
 * primary key. The long parameters below are resource type, message or parent keys, as each method
 * says.
 */
public interface NodeDefinitionDTODAI extends DataAccessInterface<NodeDefinitionDTO, Long>{
	
	/**
	 * Finds and returns all Node Definitions for a resourcetype by fetching all messages associated with the resourcetype
	 * and the returning all the NodeDefinitionDTO's associated with those messages.
	 * 
	 * @param id
	 *            key of resource type whose reference node definitions and superstates are to be returned.
	 * @return List of Node definitions, may be empty but never <code>null</code>.
	 */
	public List<NodeDefinitionDTO> findByResourceType(long id);
	
	/**
	 * Finds and returns all Single Nodes for a resourcetype by fetching all messages associated with the resourcetype
	 * and the returning all the NodeDefinitionDTO's having single message and associated with those messages.
	 * 
	 * @param id
	 *            key of resource type whose reference Single node definitions are to be returned.
	 * @return List of Node definitions, may be empty but never <code>null</code>.
	 */
	
	public List<NodeDefinitionDTO> findSingleNodeDefinitionsByResourceType(long id);
	
	/**
	 * Finds and returns all Single Nodes for a resourcetype by fetching all messages associated with the resourcetype
	 * and the returning all the NodeDefinitionDTO's having single message and associated with those messages.
	 * 
	 * @param id
	 *            key of resource type whose reference Single node definitions are to be returned.
	 * @param loadConfiguration
	 *            flag, which if false, will not load the data needed by NodeDefinitionDTO.loadConfiguration
	 * @return List of Node definitions, may be empty but never <code>null</code>.
	 */
	public List<NodeDefinitionDTO> findSingleNodeDefinitionsByResourceTypeAndMessageType(long id, boolean loadConfiguration);
	
	/**
	 * Fetches the NodeDefinitionDTO's with primary keys stored in the collection passed as a parameter.
	 * 
	 * @param ids
	 *            Collection of ids to look up and retrieve.
	 * @return List of Node Definitions, may be empty but never <code>null</code>.
	 */
	public List<NodeDefinitionDTO> findByKeys(Collection<Long> ids);
	
	/**
	 * Retrieves all nodedefinitions referenced by workflowtemplatedto associated with the resourcetype with primary key
	 * equal to the parameter.
	 * 
	 * @param id
	 *            The primary key for the resourcetype.
	 * @return List of all Node Definition objects using the resourcetype as their parent e.g. as superstate.
	 */
	public List<NodeDefinitionDTO> findByParentUsage(long id);
	
	/**
	 * Retrieves the node definition dto whose path is as passed.
	 * 
	 * @param path
	 *            path of node definition
	 * @return NodeDefinitionDTO object associated with path passed.
	 */
	public NodeDefinitionDTO findByPath(String path);
	
	/**
	 * Finds and returns all Node Definitions for a set of messages, by looking up all superstates, which have a internal
	 * or external input/output node's
	 * 
	 * @param messages
	 *            messages for which node definitions are to be fetched.
	 * @return List of Node definitions, may be empty but never <code>null</code>.
	 */
	public List<NodeDefinitionDTO> findSuperStateNodeDefinitionsByMessages(Set<Message> messages);
	
	/**
	 * Finds and returns all Single Nodes for a message by looking up all Single NodeDefinitions, which are associated with
	 * the message passed as parameter.
	 * 
	 * @param id
	 *            primary key of Message for which single node definitions are to be fetched
	 * @return List of Node definitions, may be empty but never <code>null</code>.
	 */
	public List<NodeDefinitionDTO> findSingleNodeDefinitionsByMessage(long id);
	
	/**
	 * Finds and returns the number of NodeDefinition objects having the parent as passed.
	 * 
	 * @param parentUid
	 *            key of parent which is to be used to find children of count required.
	 * @return Integer count of number of NodeDefinition objects having the given parent.
	 */
	public int getCountByParentUsage(long parentUid);
	
	/**
	 * Finds and returns the number of NodeDefinition objects having the name as passed.
	 * 
	 * @param nodeDefinitionName
	 *            node definition name.
	 * @return Integer count of number of NodeDefinition objects with the passed name.
	 */
	public int getCountByName(String nodeDefinitionName);
	
	/**
	 * Finds and returns the number of NodeDefinition objects associated with a given resourcetype.
	 * 
	 * @param id
	 *            id of resource type whose reference count is to be computed.
	 * @return - count of number of NodeDefinitions referencing the passed resourcetype.
	 */
	public int getCountByResourceType(long id);
	
	/**
	 * Finds and returns the number of nodeDefinition objects referencing the Message.
	 * 
	 * @param messageId
	 *            id of Message whose reference count is to be computed.
	 * @return - count of number of NodeDefinitions referencing the message.
	 */
	public int getCountByMessage(long messageId);
	
	
	/**
	 * De-references a given NodeDefinition from any govern/dependency of all associated WorkflowTemplate objects.
	 */
	public void deleteNodeDefinitionReferences(long nodeDefinitionId);
	
	/**
	 * Returns the list of NodeDefinitionDTO objects who has the passed message UID associated the NodeDefinitionType as
	 * passed.
	 * 
	 * @param messageUid
	 *            UID of message which needs to used for look up .
	 * @param nodeDefinitionType
	 *            type if Node Definition which is used to fetch the corresponding NodeDefinitionDTO.
	 * @return - <code> List </code> of NodeDefintionDTO objects having the passed messageUid associated with the
	 *         NodeDefintion Type given.
	 */
	public List<NodeDefinitionDTO> findByMessageUID(String messageUid, NodeDefinitionType nodeDefinitionType);

}
