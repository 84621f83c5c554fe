package com.sysavio.metadatamanager.customfield.persistence;

import com.sysavio.metadatamanager.customfield.CustomFieldDeleteCallbackException;
import com.sysavio.metadatamanager.customfield.model.CustomField;
import com.sysavio.metadatamanager.customfield.model.CustomFieldGroup;

import java.util.List;
import java.util.Map;

import org.hibernate.Session;

/**
 * Interface for persisting custom field objects
 * 
 *
 */
public interface ICustomFieldPersistenceService {
	
	/**
	 * Gets list of all custom field groups
	 * 
	 * @return list of groups
	 */
	public List<CustomFieldGroup> getAllGroups();
	
	/**
	 * Returns map containing asset path and group lists per asset path
	 * 
	 * @return
	 */
	public Map<String, List<CustomFieldGroup>> getAllGroupsPerAsset();
	
	
	/**
	 * Returns hibernate session
	 * 
	 * @return
	 */
	public Session getCurrentSession();

	/**
	 * Saves an updated list of groups, deleting fields no longer in a group and updating the rest
	 * @param groupList
	 */
	public void saveGroups(List<CustomFieldGroup> groupList) throws CustomFieldDeleteCallbackException;

	/**
	 * Checks whether a field with the given name, display name, asset path and group display name exists
	 * 
	 * @param name
	 * @param displayName
	 * @param assetPath
	 * @param groupName
	 * @return true if a matching field exists, false otherwise
	 */
	public boolean validField(String name, String displayName, String assetPath, String groupName);

	/**
	 * Deletes a custom field
	 * 
	 * @param field
	 */
	public void deleteCustomField(CustomField field);

	/**
	 * Deletes a custom field group
	 * 
	 * @param group
	 */
	public void deleteCustomFieldGroup(CustomFieldGroup group);

	/**
	 * Executes the delete of a list of custom field groups and their fields, notifying the registered delete
	 * callbacks. Stops and throws if a callback or a delete fails.
	 * 
	 * @param deletedGroups
	 */
	public void deleteCustomFieldGroups(List<CustomFieldGroup> deletedGroups) throws CustomFieldDeleteCallbackException;

	/**
	 * Saves imported custom fields, these include only new fields and group changes such as display
	 * names. Fields are not deleted or renamed.
	 * 
	 * @param groupList
	 * @throws Exception
	 */
	public void saveImportedCustomFields(List<CustomFieldGroup> groupList) throws Exception;

}
