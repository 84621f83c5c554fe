package com.sysavio.watchpoint.studio.dataaccess;

import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ResourceType;

import java.util.List;
import java.util.Set;

/**
 * Interface for reading, creating, updating, and deleting operations on {@link ResourceType} instances.
 * Extends the generic {@link DataAccessInterface}. 
 * 
 *
 */
public interface ResourceTypeDAI extends DataAccessInterface<ResourceType, Long> {

	/**
	 * Find the list of {@link ResourceType} objects that are viewable.
	 * @return the list of viewable resource types
	 */
	List<ResourceType> findAllViewable();

	/**
	 * Find a {@link ResourceType} object that matches a specific system identifier.
	 * 
	 * @param systemId
	 *            the system id of the resource type
	 * @return the matching resource type or null
	 */
	ResourceType findBySystemId(String systemId);

	/**
	 * Find a {@link ResourceType} object that matches a specific name.
	 * 
	 * @param name
	 *            the name of the resource type
	 * @return the matching resource type or null
	 */
	ResourceType findByName(String name);

	/**
	 * Returns the list of {@link Message} objects for the given resource type identifier.
	 * 
	 * @param resourceTypeId the resource type identifier
	 * @return the list of matching messages
	 */
	List<Message> getMessagesById(long resourceTypeId);
	
	/**
	 * Returns the list of {@link Message} objects for the given set of UIDs.
	 *
	 * @param uids the UIDs to look up
	 * @return the list of matching messages
	 */
	List<Message> getMessagesByUid(Set<String> uids);
	
	/**
	 * 
	 * @param id a resource type ID
	 * @return {@code true} if the resource type identified is out of the box and {@code false} otherwise
	 */
	boolean isOutOfTheBox(long id);
	
	/**
	 * Return the count of resource types associated with a specific resource type system identifier
	 * 
	 * @param systemId the resource type system identifier
	 * @return the count of resource types
	 */
	int getCountBySystemId(String systemId);
	
	/**
	 * Get the number of existing resource types that match a specific name.
	 * 
	 * @param name of the resource type to find
	 * @return the count of resource type found
	 */
	int getCountByName(String name);
	
}
