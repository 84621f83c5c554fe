/*
 * Declares the custom field manager service, which reads, saves, imports, validates and deletes
 * custom field groups and fields, and builds a per-name map for the UI spec. The abstract
 * modifiers are implicit for an interface and its methods and change nothing.
 */
package com.sysavio.content.contentclass.service;

import com.sysavio.metadatamanager.customfield.CustomFieldDeleteCallbackException;
import com.sysavio.metadatamanager.customfield.model.CustomField;
import com.sysavio.metadatamanager.customfield.model.CustomFieldGroup;
import com.sysavio.workflow.core.service.Service;

import java.util.List;
import java.util.Map;

public abstract interface ICustomFieldManager extends Service {

	public static final String SERVICE_NAME = "CustomFieldManager";
	
	public abstract List<CustomFieldGroup> getAllGroups();

	public abstract void saveGroups(List<CustomFieldGroup> groups) throws CustomFieldDeleteCallbackException;

	/**
	 * Declares plain Exception, so callers must catch or rethrow any checked exception, and it
	 * returns an int.
	 */
	public abstract int saveImportedCustomFields(List<CustomFieldGroup> groupList) throws Exception;

	public abstract boolean isValidField(String name, String displayName, String path, String groupDisplayName);

	/**
	 * Uses the CustomFieldGroup from the title conf package rather than the imported model class
	 * of the same simple name, which is why it is fully qualified.
	 */
	public abstract Map<String, List<com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup>> getAllCustomFieldsForUISpec();

	public abstract void deleteCustomField(CustomField field);

	public abstract void deleteCustomFieldGroup(CustomFieldGroup group);

	public abstract void deleteCustomFieldGroups(List<CustomFieldGroup> groupList);
}
