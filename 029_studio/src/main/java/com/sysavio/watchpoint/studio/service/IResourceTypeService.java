package com.sysavio.watchpoint.studio.service;

import com.sysavio.watchpoint.studio.dto.ConnectionType;
import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.external.wpexport.ExportFailureException;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;

import java.util.List;
import java.util.Map;

/**
 * The Service interface for the CRUD operations with a {@link ResourceType} object.<br>
 * (including the management of the associated {@link Message}/{@link Protection} and {@link UiAttribute} objects.)<br>
 * <br>
 *
 */
public interface IResourceTypeService extends IService {
	

	/**
	 * Get a list of all {@link ResourceType} object for the READ purpose only. It identifies the difference 
	 * between OOB out-of-box ResourceType (with a fixed uid "RT_OOB_WATCHPOINT", and its versions are ignored. ), and others (editable one).
	 * <br>
	 * @return a {@link List} of {@link ResourceType}.
	 */
	List<ResourceType> getResourceTypeList();
	
	/**
	 * Get a list of {@link ResourceType} <i>viewable</i> objects.<br>
	 * (i.e. it excludes read-only OOB out-of-box ResourceType, and its versions are ignored. )
	 * <br>
	 * @return a {@link List} of viewable {@link ResourceType}.
	 */
	List<ResourceType> getViewableResourceTypeList();

	/**
	 * Get a list of {@link ResourceType} <i>viewable</i> objects.<br>
	 * (i.e. with OOB Watchpoint excluded.)
	 * <br>
	 * @return a {@link List} of viewable non OOB {@link ResourceType}.
	 */
	List<ResourceType> getViewableNonOOBResourceTypeList();
	
	/**
	 * Create a {@link ResourceType} instance with its {@link Message}s and {@link UiAttribute}s.
	 * <b>Requirements</b>:<br> 
	 * The creating {@link ResourceType} should have at least 1 {@link Message}.
	 * @param resourceType The {@link ResourceType}.
	 * @return a {@link ResourceType}.
	 */
	ResourceType createResourceType(ResourceType resourceType);

	/**
	 * Update a {@link ResourceType} instance.
	 * <br>
	 * @param resourceType The {@link ResourceType} instance to be processed.
	 * @return  a {@link ResourceType}.
	 * @throws ServiceException if the resourceType has not been locked by the user.
	 */
	ResourceType updateResourceType(ResourceType resourceType);

	/**
	 * Delete a {@link ResourceType} instance from a list of {@link ResourceType} with a given ResourceType id.
	 * <b>Note</b>:<br>
	 * This operation checks whether this instance uses by previous instances from the export menu of the list page before deleting it. 
	 * @param id The id of a ResourceType.
	 * @throws ServiceException if the requested {@link ResourceType} is not locked although it has been exported by the export menu
	 * in the list page.
	 * @throws LockFailureException if The resourceType has been locked by another user. 
	 */
	void deleteResourceType(long id);

	/**
	 * Export a {@link ResourceType} by the given id and export parameters.<br>
	 * @param id  ResourceType id
	 * @param exportParams the export parameters, including a type of {@link ExportType}:<br>
	 * The type can be:<br>
	 * 1) ExportType.EXPORT_LOCK<br>
	 * 2) ExportType.NO_EXPORT_LOCK<br> 
	 * @return  A export resource type.
	 * @throws ExportFailureException The ExportFailureException is thrown if the resource type cannot be exported.
	 */
	ResourceType exportResourceType(long id, Map<String, Object> exportParams) throws ExportFailureException;

	/**
	 * Get a {@link ResourceType} with its related {@link Message}s and {@link UiAttribute}s, 
	 * with the given ResourceType id.
	 * <b>Notes</b>:
	 * 1) If this id can not be found from the database, then <b>a new</b> {@link ResourceType} 
	 * with an empty list of {@link Message}s and 2 UiAttributes. is returned.<br>
	 * 2) If this id is in the list of the draft/override of a group, then the draft/override is returned.<br>
	 * 3) Otherwise, the "current" version is returned.<br>
	 * @param id  The id of a ResourceType.
	 * @return  a ResourceType
	 */
	ResourceType getResourceType(long id);

	/**
	 * Get a ResourceType from the given systemId.
	 * <b>Note</b>:<br>
	 * If this systemId can not be found from the database, then null is returned instead of the properties of OOB Watchpoint. 
	 * @param systemId The SystemID of a ResourceType.
	 * @return a ResourceType
	 */
	ResourceType getResourceTypeBySystemId(String systemId);

	/**
	 * Finds the ResourceType by the given name.
	 * @param name The name used to look up a ResourceType.
	 * @return the ResourceType if found, null otherwise.
	 */
	ResourceType getResourceTypeByName(String name);	

	/**
	 * Validate the properties and Messages of a ResourceType with the given id. (i.e. not checking its associated UIAttributes.)
	 * @param id The id a ResourceType.
	 * @return 1) a list of validation messages if it is invalid for the major creatable properties of Resource Type or its Messages. <br>
	 * 2) a list of warning messages if it does not have an usable dummy Media Message specified.
	 */
	List<ValidationMessage> validateResourceType(long id);
	
	/**
	 * Check uniqueness of the Resource Type name.
	 * @param name the name of the ResourceType to be validated.
	 * @return  true if exists, otherwise false.
	 */
	boolean isResourceTypeNameUnique(String name);
	
	/**
	 * Check uniqueness of the Resource Type system ID.
	 * @param systemId the system ID of the ResourceType to be validated.
	 * @return  true if exists, otherwise false.
	 */
	boolean isResourceTypeSystemIdUnique(String systemId);
	
	/**
	 * Check in-scope uniqueness of the message name.
	 * @param resourceTypeId The ResourceType id.
	 * @param messageName The message name
	 * @return  true if exists in the scope, otherwise false.
	 */
	boolean isMessageNameUnique(long resourceTypeId, String messageName);
	
	/**
	 * Get a list of all {@link Message}s of a ResourceType with the given id.
	 * @param id The id a ResourceType.
	 * @return a list of {@link Message}s
	 */
	List<Message> getResourceTypeMessages(long id);
		
	/**
	 * Get a list of {@link Message}s that is not referenced by any NodeDefinitions in a ResourceType 
	 * for the given id if necessary. 
	 * @param id The id a ResourceType
	 * @param messageId The id of a {@link Message} to be ignored. 
	 * @return a list of {@link Message}s
	 */
	List<Message> getUnusedResourceTypeMessages(long id, long messageId);

	/**
	 * Get a list of {@link Message}s that is not referenced by any NodeDefinitions in a ResourceType 
	 * for the given id if necessary. 
	 * @param id The id a ResourceType
	 * @return a list of {@link Message}s
	 */
	List<Message> getUnusedResourceTypeMessages(long id);
	
	/**
	 * Get a Message with given UID from a Resource Type.
	 * @param uid UID a Message
	 * @return a Message or null if not found.
	 */
	Message findMessageByUID(String uid);
	
	/**
	 * Get a list of all Connection Types.
	 * @return a list of {@link ConnectionType}s
	 */
	List<ConnectionType> getAllConnectionTypes();
	
	/**
	 * Create a {@link Message} instance.
	 * <b>Note</b>:
	 * The uid has to be generated if it is provided with the given {@link Message} object. 
	 * The attributes of the {@link Message} properties will be set in 
	 * the method setPropertiesByMessageUID() by using a formatted UID string with the '~' separator. 
	 * Note: <br>
	 * 1)The Out-of-box ResourceType Watchpoint is <b>read-only</b>. 
	 * This method is <b>prohibited</b> to create a {@link Message} for it. <br>
	 * @param message The {@link Message} instance to be processed.
	 * @return message a new {@link Message}.
	 */
	Message createMessage(Message message);
	
	/**
	 * Delete a Message with given id from a Resource Type.
	 * <b>Notes</b>:<br>
	 * 1)The Out-of-box ResourceType Watchpoint is <b>read-only</b>. 
	 * This method is <b>prohibited</b> to delete a {@link Message} for it. <br>
	 * @param id a Message id.
	 */
	void deleteMessage(long id);
}
