package com.sysavio.watchpoint.studio.dataaccess;

import com.sysavio.watchpoint.studio.dto.Message;

import java.util.List;

/**
 * Interface for reading, creating, updating, and deleting operations on {@link Message} instances.
 * Extends the generic {@link DataAccessInterface}. 
 * 
 *
 */
public interface MessageDAI extends DataAccessInterface<Message, Long> {

	/**
	 * Find all {@link Message} objects that are not referenced in an existing node definition and 
	 * that are associated with a specific resource type.
	 * 
	 * @param resourceTypeId the resource type identifier
	 * @return a list of the matching messages
	 */
	List<Message> findUnusedByResourceType(long resourceTypeId);

	/**
	 * Find all {@link Message} objects that are not referenced in an existing node definition and 
	 * that are associated with a specific resource type; messages that only the given node definition
	 * references are included.
	 * 
	 * @param resourceTypeId the resource type identifier
	 * @param nodeDefinitionId the node definition identifier
	 * @return a list of the matching messages
	 */
	List<Message> findUnusedByResourceType(long resourceTypeId, long nodeDefinitionId);


	/**
	 * Find a specific message based on its unique identifier (UID) string.
	 * 
	 * @param uid the unique identifier string
	 * @return the matching message or <code>null</code> if not found
	 */
	Message findByUID(String uid);

	/**
	 * Return the count of messages associated with a specific UID.
	 * 
	 * @param uid the unique identifier string
	 * @return the count of messages
	 */
	int getCountByUID(String uid);

	/**
	 * Return the count of messages associated with a specific resource type and a specific message name.
	 * 
	 * @param resourceTypeId the resource type identifier
	 * @param messageName the name of the message
	 * @return the count of messages
	 */
	int getCountByResourceTypeAndName(long resourceTypeId, String messageName);



}
