package com.sysavio.watchpoint.studio.service;

import com.sysavio.watchpoint.studio.dto.ConnectionType;
import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;

import java.util.List;

/**
 * Contract for resource types and their messages. Some operations act on the database and others
 * on files, as each method name states. Message UIDs are produced here and matched later by
 * findMessageByUID.
 */
public interface IResourceTypeService extends IService {
    
    /**
     * Returns a list of resource types.
     */
    List<ResourceType> getResourceTypeList();
    
    /**
     * save resource type in db.
     * @param resourceType resourceType to save
     * @return updated resource type (should very rarely be needed)
     */
    ResourceType createResourceTypeInDataBase(ResourceType resourceType);
    
    /**
     * update an existing Resource Type.
     * @param resourceType resourceType to save
     * @return updated resource type (should very rarely be needed)
     */
    ResourceType updateResourceTypeInDataBase(ResourceType resourceType);
    
    /**
     * update an existing Resource Type.
     * @param resourceType resourceType to save
     * @return updated resource type (should very rarely be needed)
     */
    ResourceType updateResourceTypeInFileSystem(ResourceType resourceType);
    
    /**
     * Generates the UID of a message from a resource type, which will be used as message resource type
     * @param resourceType Resource Type containing a message for which to generate the UID
     * @param message message for which to generate the UID
     */
    void generateMessageUID(final ResourceType resourceType, Message message);
    
    /**
     * Create a resource type based on a file stored in a file system.
     * 
     * @param path The full path to the resource type file.
     */
    ResourceType getResourceTypeFromFileSystem(String path);
    
    /**
     * deletes a resource type from the database
     * @param id id of resource type to delete
     */
    void deleteResourceType(long id);
    
    
    /**
     * Builds a resource type object.
     * @return resourceType object
     */
    ResourceType getResourceType(long id);
    
    /**
     * 
     * @param resourcetypePath
     * @return resource type object or null
     */
    ResourceType getResourceTypeByPath(String resourcetypePath);
    
    
    /**
     * 
     * @param project
     * @return List<ResourceType> in a project
     */
    List<ResourceType> getResourceTypeByProject(String project);
    
    /**
     * Builds a resource type object from it's system id.
     * @return resourceType corresponding to the system Id; may return null if not found
     */
    ResourceType getResourceTypeBySystemId(String systemId);
    
    /**
     * Builds a resource type object from it's unique name.
     * @return resourceType corresponding to the name; may return null if not found
     */
    ResourceType getResourceTypeByName(String name);
    
    
    /**
     * Validates resource type in database.
     * 
     * @param id resource type primary key
     * 
     * @return list of validation messages, may be null or empty for successful validations
     */
    List<ValidationMessage> validateResourceType(long id);
    
    /**
     * Returns true if the specified resource type name exists in the database.
     * 
     * 
     * This is used to enforce the Unique Resource Type Name Per Environment business rule.
     * 
     * @param name potential resource type name
     * @return true if exists
     */
    boolean isResourceTypeNameUnique(String name);
    
    /**
     * Returns true if the specified resource type System Id exists in the database.
     * 
     * 
     * This is used to enforce the unique resource type System Id per Environment business rule.
     * 
     * @param systemId systemId to test
     * @return true if exists
     */
    boolean isResourceTypeSystemIdUnique(String systemId);
    
    
    /**
     * Returns list of resource type messages that have 
     * not been referenced by any node definitions.
     * 
     * 
     * @param id primary key for resource type
     * @return list of 0 or more messages
     */
    List<Message> getUnusedResourceTypeMessages(long id);
    
    /**
     * Returns list of resource type messages that have 
     * not been referenced by an node definitions.
     * 
     * 
     * @param id primary key for resource type
     * @param ndId the node definition's id whose references are to be ignored
     * @return list of 0 or more messages
     */
    List<Message> getUnusedResourceTypeMessages(long id, long ndId);
    
    /**
     * Searches all resource types for the nodes with the passed messageId
     * @param seachMessageId
     * @return The message associated with the ID, or Null if a message object is not found.
     */
    Message findMessageByUID(String seachMessageId);
    
    /**
     * Returns the full set of node definition connection types.
     * 
     * @return list of connection types, would never be null, would throw exception
     *         if no rows in database
     */
    public List<ConnectionType> getAllConnectionTypes();


    /**
     * save Message in db.
     * @param message Message to save
     * @return saved Message
     */
    Message createMessage(Message message);

    /**
     * deletes Message in db.
     * @param id unique identifier for the Message
     */
    void deleteMessage(long id);
    
    
}
