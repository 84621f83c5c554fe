package com.sysavio.metadatamanager.customfield;

import com.sysavio.metadatamanager.customfield.model.CustomField;
import com.sysavio.metadatamanager.customfield.model.CustomFieldGroup;

/**
 * The custom field delete callback interface should be implemented and registered as a SPI inorder to 
 * add a callback service that will automatically get called when a field is delete or a custom field group
 * is deleted
 * 
 *
 */
public interface ICustomFieldDeleteCallback {
	
	/**
	 * Called right before the custom field is delete, throw an exception if you want to prevent this delete
	 * 
	 * @param field
	 * @throws CustomFieldDeleteCallbackException
	 */
	public void beforeCustomFieldDelete(CustomField field) throws CustomFieldDeleteCallbackException;

	/**
	 * Called right after the custom field is delete, throw an exception to report a failure
	 * 
	 * @param field
	 * @throws CustomFieldDeleteCallbackException
	 */
	public void afterCustomFieldDelete(CustomField field) throws CustomFieldDeleteCallbackException;

	/**
	 * Called right after the custom field group is delete, throw an exception to report a failure
	 * 
	 * @param group
	 * @throws CustomFieldDeleteCallbackException
	 */
	public void afterCustomFieldGroupDelete(CustomFieldGroup group) throws CustomFieldDeleteCallbackException;

}
