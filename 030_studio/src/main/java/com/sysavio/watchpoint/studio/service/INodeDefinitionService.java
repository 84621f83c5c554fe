package com.sysavio.watchpoint.studio.service;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;

import java.util.List;

/**
 * Contract for node definitions, which live both as files and as database rows. The *InFileSystem
 * methods act on files; the id-based methods act on database records.
 */
public interface INodeDefinitionService extends IService {
    
    /**
     * Returns a list of all file based node definitions.
     */
    List<NodeDefinitionDTO> getAllNodeDefinitions();
    
    /**
     * Returns a list of all node definitions that use the specified resource type.
     * @param id resource type id
     */
    List<NodeDefinitionDTO> getNodeDefinitionsByResourceType(long id);
    
    /**
     * Returns a Node Definition by it's path.
     * @param path file system path to the nodedefinition
     * @return node definition
     */
    NodeDefinitionDTO getNodeDefinitionDTOByPath(String path);
    
    /**
     * Returns a list of InputSet nodes that consume the specified message uid.
     * 
     * @param messageUID outgoing message channel rule
     * @return list of node definitions (will never be null, will be empty if there are none found)
     */
    List<NodeDefinitionDTO> getNodeDefinitionsByMessageUID(String messageUID, NodeDefinitionType type);
    
    
    /**
     * saves an existing node definition to a specified file.
     * @param nodeDefinition node definition to save
     */
    void updateNodeDefinitionInFileSystem(NodeDefinitionDTO nodeDefinition);
    
    /**
     * deletes an existing node definition from the file system.
     * @param nodeDefinition node definition to delete
     */
    void deleteNodeDefinitionInFileSystem(NodeDefinitionDTO nodeDefinition,boolean isPublished);
    
    /**
     * creates an existing node definition to a specified file.
     * @param nodeDefinition node definition to save
     */
    void createNodeDefinitionInFileSystem(NodeDefinitionDTO nodeDefinition);
    
  
    /**
     * Returns a list of single node definitions for the specified resource type and message direction.
     * 
     * @param resourceTypeId resource type id
     * @param isIncoming message direction
     * @return list of node definitions
     */
    List<NodeDefinitionDTO> getSingleNodeDefinitionsByResourceTypeAndMessageType(long resourceTypeId, boolean isIncoming);
    
    

    /**
     * Returns a NodeDefinition DTO object by its ID.
     * @param id primary key of the node definition in the database
     * @return node definition (will never be null, will throw an exception if not found)
     */
    NodeDefinitionDTO getNodeDefinition(long id);

    
    /**
     * save node in db.
     * @param nodeDefinition node definition to save
     * @return updated node definition (should very rarely be needed)
     */
    NodeDefinitionDTO createNodeDefinition(NodeDefinitionDTO nodeDefinition);

    /**
     * deletes node in db.
     * @param id unique identifier for the node definition
     */
    void deleteNodeDefinition(long id, boolean isPublished);
 
    
    /**
     * Returns true if the specified node definition name exists in the database.
     * 
     * 
     * This is used to enforce the Unique Node Definition Name Per Environment business rule.
     * 
     * @param name potential node definition name
     * @return true if exists
     */
    boolean nameExists(String name);
    
    /**
     * Returns true if the specified node definition id is used by a valid exported node definition
     * 
     * @param id  node definition id
     * @return true if exists
     */
    boolean isUsedByNodeDefinition(long id);

    /**
     * Returns true if a template uses the messages of the specified node definition.
     *
     * @param id  node definition id
     * @return true if used
     */
    boolean isUsedByTemplate(long id);
}
