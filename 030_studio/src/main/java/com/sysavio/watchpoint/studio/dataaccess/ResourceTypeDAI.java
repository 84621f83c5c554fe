package com.sysavio.watchpoint.studio.dataaccess;

import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ResourceType;

import java.util.List;
import java.util.Set;

/**
 * Abstract interface class for a data access object (DAO) that manages access to resource types defined in the 
 * persistence store.
 */
public interface ResourceTypeDAI extends DataAccessInterface<ResourceType, Long> {
	
	/**
	 * Returns every resource type that can be viewed by any users in tree.
	 * 
	 * @return List of all ResourceTypes that can be viewed by all users, may be empty, but never <code>null</code>
	 */
	public List<ResourceType>findAllViewable();
	
	/**
	 * Returns the resource type with specified uniqueId.
	 * 
	 * @param uniqueId uniqueid associated with the resource type to be found.
	 * @return ResourceType with unique ID equal to the input can be null if not found.
	 */
	public ResourceType findBySystemId(String uniqueId);
	
	
	
	/**
	 * Returns the resource type that matches the given name.
	 * 
	 * @param names Name of ResourceType to find.
	 * @return ResourceType matching the name.
	 */
	
	public ResourceType findByName(String names);
	
	/**
	 * Returns every ResourceType in this specified project.
	 * 
	 * @param path Project for which ResourceTypes are to be returned.
	 * @return List of all ResourceTypes with the path having parent as project,
	 * can be empty but never <code>null</code>
	 */
	public List<ResourceType>findByProjectName(String path);
	
	/**
	 * Returns the ResourceType with specified path.
	 * 
	 * @param path path associated with the resoruce type to be found.
	 * @return ResourceType with path equal to the input can be null if not found.
	 */
	public ResourceType findByPath(String path);
	
	/**
	 * Returns the list of messages associated with a resourcetype
	 * 
	 * @param id key of resourcetype to be looked up.
	 * @return List all message associated with the resoruce type 
	 */
	public List<Message>getMessagesById(long id);
	
	
	/**
	 * Returns the list of all message objects having UID as any element of the passed set
	 * 
	 * @param messageUids set of uids of messages associated with a resourcetype
	 * @return List all message associated with the resoruce type 
	 */

	public List<Message>getMessagesByUid(Set<String> messageUids);
	
	/**
	 * Returns true if the resource type with unique ID specified is shipped with the product. 
	 * 
	 * @param uniqueId unique id associated with the resoruce type to be checked.
	 * 
	 * @return true if resource type is out of the box ,can be false if not found, or the resource type is not shipped with the product. 
	 */
	
	public boolean isOutOfTheBox(long uniqueId);
	
	/**
	 * Returns the number of resource types found which have the given unique ID.
	 * 
	 * @param systemId Unique system id to search for.
	 * @return Count of resourcetype's found with given uniqueId
	 */
	public int getCountBySystemId(String systemId);

	/**
	 * Returns the number of resource types found which have the given name.
	 * 
	 * @param name Name to search for.
	 * @return Count of resourcetype's found with a name
	 */
	public int getCountByName(String name);
	
}
