package com.sysavio.watchpoint.studio.service;

/**
 * Each constant carries a code string in the form "SEC-<area>-<number>". getServiceErrorCode looks
 * constants up by this string, so codes must stay unique, and changing a code breaks any stored or
 * sent value that uses the old one.
 */
public enum ServiceErrorCode {
	
	// ---- General errors ----
	// user input validation errors
	GENERAL_ERROR("SEC-GN-001"),
	GENERAL_VALIDATION_ERROR("SEC-GN-002"),
	
	// ---- WorkflowTemplate errors ----
	// Create&Save&Edit w & validation errors
	// invalid XML detected during validation
	WT_INVALID_XML("SEC-WT-001"),
	// Failed to edit a published Workflow Template.
	WT_EDIT_PUBLISHED_ERROR("SEC-WT-002"),
	// lock & saving errors
	// Failed to LOCK a workflow for editing because the workflow is already LOCKED and overrideLock is false.
	WT_EDIT_LOCK_ERROR("SEC-WT-003"),
	// Failed to SAVE an unLOCKED workflow. 
	WT_SAVE_UNLOCKED_ERROR("SEC-WT-004"),
	// JMS export exceptions
	WT_EXPORT_UNPUBLISHED_ERROR("SEC-WT-005"),
	//	Failed to update a published and locked Workflow Template.
	WT_PUBLISHED_LOCKED_ERROR("SEC-WT-006"),
	// Failed to update a Workflow Template with an invalid version.
	WT_VERSION_UPDATE_ERROR("SEC-WT-007"),
	// Failed to update a NodeDefinition as not found.
	WT_NODE_DEFN_UPDATE_ERROR("SEC-WT-008"),
	// Failed to delete a locked workflow.
	WT_DELETE_LOCKED_ERROR("SEC-WT-009"),
	// Failed to delete a published workflow.
	WT_DELETE_PUBLISHED_ERROR("SEC-WT-010"),
	// Failed to export a deleted Workflow Template. Or Failed to unpublish a deleted Workflow Template.
	WT_OPERATION_ON_DELETED_TEMPLATE("SEC-WT-011"),
	// Failed to update NodeDefinition protection key for WT. This is because the new protectionkey of ND is more restrict than this WT.
	WT_PROTECTION_KEY_UPDATE_ERROR("SEC-WT-012"),
	// Failed to update NodeDefinition's ResourceGroup for WT. This is because the new NodeDefinition's ResourceGroup and WT's ResourceGroup don't belong to the same ResourceType.
	WT_RESGRP_UPDATE_ERROR("SEC-WT-013"),

	// ---- NodeDefinition errors ----
	// Create&Save&Edit w & validation errors
	// invalid XML detected during validation
	ND_INVALID_XML("SEC-ND-001"),
	ND_EDIT_PUBLISHED_ERROR("SEC-ND-002"),
	// lock & saving errors
	ND_EDIT_LOCK_ERROR("SEC-ND-003"),
	ND_SAVE_UNLOCKED_ERROR("SEC-ND-004"),
	// JMS export exceptions
	ND_EXPORT_UNPUBLISHED_ERROR("SEC-ND-005"),
	//	Failed to update a NodeDefinition which is published and locked. Illegal parameter values.
	ND_PUBLISHED_LOCKED_ERROR("SEC-ND-006"),
	// Failed to update a NodeDefinition as not found
	ND_NODE_DEFN_UPDATE_ERROR("SEC-ND-007"),
	// Failed to delete a locked NodeDefinition.
	ND_DELETE_LOCKED_ERROR("SEC-ND-008"),
	// Failed to delete a published NodeDefinition.
	ND_DELETE_PUBLISHED_ERROR("SEC-ND-009"),
	// Failed to export a deleted Node Definition template. Or Failed to publish/unpublish a deleted NodeDefinition.
	ND_OPERATION_ON_DELETED_TEMPLATE("SEC-ND-010"),
	// The NodeDefn is referenced in WorkflowTemplateDTO
	ND_NODE_DEFN_REFERENCED("SEC-ND-011"),
	// The message referenced in NodeDefn is deleted.
	ND_MESSAGE_UPDATE_ERROR("SEC-ND-012"),
	// Cannot edit a OOB watchpoint node definition.
	ND_EDIT_RESTYPE_OOB_ERROR("SEC-ND-013"),
	// Cannot delete a OOB watchpoint node definition.
	ND_DELETE_RESTYPE_OOB_ERROR("SEC-ND-014"),
	
	// ---- Resource Type errors ----
	// Validation parameter errors
	RT_DELETE_EXPORTED_ERROR("SEC-RT-001"),
	// Validation when the object has registered in another domain(RG, NT, ND).
	RT_DELETE_USED_BY_RESOURCE_GROUP_ERROR("SEC-RT-002"),

	RT_DELETE_USED_BY_NODE_DEFN_ERROR("SEC-RT-003"),

	/**
	 * The RT group is in order up to RT_OPERATION_ON_DELETED_RESOURCE_TYPE at 006, and the last
	 * two constants use 009 and 010. The codes are not ordered by ordinal, so do not derive a code
	 * from the constant's position.
	 */
	RT_UID_GENERATION_ERROR("SEC-RT-004"),
	RT_MESSAGE_DELETE_USED_BY_NODE_DEFN_ERROR("SEC-RT-005"),

	RT_OPERATION_ON_DELETED_RESOURCE_TYPE("SEC-RT-006"),
	
	RT_DELETE_OOB_ERROR("SEC-RT-007"),
	RT_MESSAGE_DELETE_OOBRESTYPE_ERROR("SEC-RT-008"),
	
	// OOB Wpoint cannot be updated.
	RESOURCE_TYPE_CANNOT_UPDATE_OOBRESTYPE("SEC-RT-009"),	
	// OOB Watchpoint RT cannot add new Messages.
	MESSAGE_CANNOT_CREATE_OOBRESTYPE("SEC-RT-010");
	
	private final String code;
	
	ServiceErrorCode(String code) {
		this.code = code;
	}
	
	public String getCode() {
		return code;
	}
	
	/**
	 * Goes through values() one by one and returns the first constant whose code equals the
	 * argument. A null or unknown code returns null, not an exception, so callers must check for
	 * null.
	 */
	public static ServiceErrorCode getServiceErrorCode(String code) {
		for (ServiceErrorCode serviceErrorCode : values()) {
			if (serviceErrorCode.getCode().equals(code)) {
				return serviceErrorCode;
			}
		}
		// Not found
		return null;
	}
}
