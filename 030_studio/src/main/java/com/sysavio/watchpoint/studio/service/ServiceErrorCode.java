package com.sysavio.watchpoint.studio.service;

/**
 * It's important to distinguish WatchPoint Template and Node Definition error codes for error propagation, and make UI related
 * decisions based on the error code.
 */
public enum ServiceErrorCode {
	
    /** General issue with editing; exception/error not related to other well defined error codes */
    GENERAL_ERROR("SEC-GN-001"),
    /** If a general validation error occurs - It was decided to have one code for all generic validation errors **/
    GENERAL_VALIDATION_ERROR("SEC-GN-002"),
    
    /** XML is highly curated, files could be edited by hand but, it is not likely or expected. XML must be valid per schema and non-corrupt. */
    WT_INVALID_XML("SEC-WT-001"),
    
    /** If a WatchPoint Template is published it cannot 
     * be edited in the workspace
     */
    WT_EDIT_PUBLISHED_ERROR ("SEC-WT-002"),
    /** If a WatchPoint is locked it cannot be open for edit for user,
     * it is already open for edit by another user
     */
    WT_EDIT_LOCK_ERROR ("SEC-WT-003"),
    
    /** If a WatchPoint is not locked it cannot be saved.
     */
    WT_SAVE_UNLOCKED_ERROR ("SEC-WT-004"),
    
    /** This error is fired when a user attempts to export an unpublished WatchPoint.
    * The watchPoint must be published first.
    */
    WT_EXPORT_UNPUBLISHED_ERROR ("SEC-WT-005"),
    
    /** Updating or deleting a published (unlocked) watchPoint is restricted. 
     * The watchPoint must be locked first.
     */
    WT_PUBLISHED_LOCKED_ERROR ("SEC-WT-006"),
    
    /** If the version updated of a
     * Node Definition referenced in a
     * WatchPoint Template fails
     */
    WT_VERSION_UPDATE_ERROR ("SEC-WT-007"),
    
    /** If the update of a Node 
     * Definition referenced in a
     * WatchPoint Template fails
     */
    WT_NODE_DEFN_UPDATE_ERROR ("SEC-WT-008"),
    
    /** If a WatchPoint cannot be deleted.
     * if this WatchPoint was previously opened and locked
     * 
     */
    WT_DELETE_LOCKED_ERROR ("SEC-WT-009"),
    
    /** If a WatchPoint cannot be deleted.
     * if this WatchPoint was previously saved and exported
     * 
     */
    WT_DELETE_PUBLISHED_ERROR ("SEC-WT-010"),
    
    /** If an operation is attempted on a deleted template as in 
     * a failure after deletion
     * 
     */
    WT_OPERATION_ON_DELETED_TEMPLATE ("SEC-WT-011"),
    
    /** If update of the protection key fails
     */
    WT_PROTECTION_KEY_UPDATE_ERROR ("SEC-WT-012"),
    
    /** If update of a resource group fails
     */
    WT_RESGRP_UPDATE_ERROR ("SEC-WT-013"),
    
    /** XML is highly curated, files could be edited by hand but, it is not likely or expected. XML must be valid per schema and non-corrupt. */
    ND_INVALID_XML("SEC-ND-001"),
    
    
    /** If a Node Definition is published it cannot 
     * be edited in the workspace
     */
    ND_EDIT_PUBLISHED_ERROR ("SEC-ND-002"),
    
    /** If a Node Definition is locked it cannot be open for edit for user,
     * it is already open for edit by another user
     */
    ND_EDIT_LOCK_ERROR ("SEC-ND-003"),
    
    /** If a Node Definition is not locked it cannot be saved.
     */
    ND_SAVE_UNLOCKED_ERROR ("SEC-ND-004"),
    
    /** This error is fired when a user attempts to export an unpublished Node Definition.
    * The Node Definition must be published first.
    */
    ND_EXPORT_UNPUBLISHED_ERROR ("SEC-ND-005"),
    
    /** Updating a published (unlocked) Node 
     * Definition is restricted. 
     * The Node Definition must be locked first.
     */
    ND_PUBLISHED_LOCKED_ERROR ("SEC-ND-006"),
    
    /** If the update of a Node 
     * Definition referenced in 
     * updating Node Definition
     */
    ND_NODE_DEFN_UPDATE_ERROR ("SEC-ND-007"),
    
    /** If a Node Definition cannot be deleted 
     *  if this Node Definition was previously saved
     *  and locked.
     * 
     */
    ND_DELETE_LOCKED_ERROR ("SEC-ND-008"),
    
    /** If a Node Definition cannot be deleted 
     *  if this Node Definition was previously saved,
     *  published and exported
     * 
     */
    ND_DELETE_PUBLISHED_ERROR ("SEC-ND-009"),
    
    /** If an operation is attempted on a deleted Node Definition as in 
     * a failure after deletion
     * 
     */
    ND_OPERATION_ON_DELETED_TEMPLATE ("SEC-ND-010"),
    
    /** If the update of a Node 
     * Definition fails because it has been referenced
     * by previous Node Definitions version
     */
    ND_NODE_DEFN_REFERENCED ("SEC-ND-011"),
    
    /** If the update of a Message 
     * Definition referenced in 
     * updating Node Definition
     */
    ND_MESSAGE_UPDATE_ERROR ("SEC-ND-012"),

    /**
     * Editing an out-of-the-box (OOB) resource type from a node definition is not allowed.
     */
    ND_EDIT_RESTYPE_OOB_ERROR("SEC-ND-013"),
    
    /**
     * Deleting a node definition tied to an out-of-the-box resource type is not allowed.
     */
    ND_DELETE_RESTYPE_OOB_ERROR("SEC-ND-014"),
    
    /**
     * The next three codes cover file-system failures when deleting, creating or updating a node
     * definition file.
     */
    ND_DELETE_IN_FILE_SYSTEM_ERROR("SEC-ND-015"),
    ND_CREATE_IN_FILE_SYSTEM_ERROR("SEC-ND-016"),
    ND_UPDATE_IN_FILE_SYSTEM_ERROR("SEC-ND-017"),
    
    /** This error is fired when the resource type cannot be deleted because it has been exported */
    
    RT_DELETE_EXPORTED_ERROR("SEC-RT-001"),
    
    /**
     * The resource type cannot be deleted while a resource group still uses it.
     */
    RT_DELETE_USED_BY_RESOURCE_GROUP_ERROR("SEC-RT-002"),
    
    /**
     * The resource type cannot be deleted while a node definition still uses it.
     */
    RT_DELETE_USED_BY_NODE_DEFN_ERROR("SEC-RT-003"),
    
    /** This error is fired when Message UID generation fails */

    RT_UID_GENERATION_ERROR("SEC-RT-004"),
    
    /** This error is fired when a message cannot be deleted because it is still in use by a node definition */
    
    RT_MESSAGE_DELETE_USED_BY_NODE_DEFN_ERROR("SEC-RT-005"),
    
    /** This error is fired when the unused messages on a resource type cannot be retrieved */
    
    RT_OPERATION_ON_DELETED_RESOURCE_TYPE("SEC-RT-006"),
    
    /**
     * Out-of-the-box resource types cannot be deleted.
     */
    RT_DELETE_OOB_ERROR("SEC-RT-007"),
    
    /**
     * Messages cannot be deleted from an out-of-the-box resource type.
     */
    RT_MESSAGE_DELETE_OOBRESTYPE_ERROR("SEC-RT-008"),
    
    /** Check in Resource Type Service if an attempt to update an OOB resource type causes this error */
    RESOURCE_TYPE_CANNOT_UPDATE_OOBRESTYPE("SEC-RT-009"),
    
    /** Check in Resource Type Service if an attempt to add messages to an OOB resource type causes this error */
    MESSAGE_CANNOT_CREATE_OOBRESTYPE ("SEC-RT-010"),
    
    /**
     * Deleting the resource type file failed.
     */
    RT_DELETE_IN_FILE_SYSTEM_ERROR("SEC-RT-011"),
    
    /**
     * Updating the resource type file failed. Codes need not be contiguous, but each must stay
     * unique because getServiceErrorCode returns the first match.
     */
    RT_UPDATE_IN_FILE_SYSTEM_ERROR("SEC-RT-013");

    
    /**
     * Stable external code, such as "SEC-ND-001", used for error propagation and UI decisions. The
     * constant's name may change, but this string should not.
     */
    private final String code;
	
	private ServiceErrorCode(String code) {
		this.code = code;
	}
	
	public String getCode(){ return code; }
	
	/**
	 * Reverse lookup from a code string to its constant. Matching is exact and case-sensitive; an
	 * unknown or null code returns null instead of throwing.
	 */
	public static ServiceErrorCode getServiceErrorCode (String code) {
		for (ServiceErrorCode serviceErrorCode: values()) {
			if (serviceErrorCode.getCode().equals(code))
				return serviceErrorCode;
		}
		// Callers must handle null, because there is no default constant for unknown codes.
		return null;
	}
}
