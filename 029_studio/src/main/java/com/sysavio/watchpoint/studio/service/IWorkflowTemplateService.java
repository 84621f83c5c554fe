package com.sysavio.watchpoint.studio.service;

import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.external.wpexport.ExportFailureException;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;

import java.util.List;
import java.util.Map;

/**
 * The Service interface for the CRUD operations with a {@link WorkflowTemplateDTO} object.<br>
 * <br>
 *
 */
public interface IWorkflowTemplateService extends IService {

	/**
	 * Get a list of {@link WorkflowTemplateDTO} objects for the READ purpose only.<br>
	 * <b>Note:</b> (For search, list view pages which show list of templates.)
	 * Normally the returned {@link WorkflowTemplateDTO} objects are <b>not</b> <i>heavy-weight</i> ones because they 
	 * hold only the "current version" among multiple versions and don't have the {@link WorkflowNodeDTO}/{@link WorkflowLinkDTO} objects.
	 * @return a List of {@link WorkflowTemplateDTO}.
	 */
	List<WorkflowTemplateDTO> getTemplateList();
	
	/**
	 * Create a new {@link WorkflowTemplateDTO}.<br>
	 * 1) As a new {@link WorkflowTemplateDTO} will be created and if the input workflow is valid, 
	 * the returning {@link WorkflowTemplateDTO} is locked by the userId; <br> 
	 * 2) Otherwise, the {@link WorkflowTemplateDTO} will not have uuid/id and will not be saved.
	 * @param workflow A WorkflowTemplateDTO to be saved.
	 * @param userId The ID of the current user.
	 * @param overrideLock Whether OK to override a potential existing lock on the object.
	 * @return The current {@link WorkflowTemplateDTO}. The id=0 if failed validation. 
	 * Otherwise id!=0.
	 * @throws LockFailureException if the current {@link WorkflowTemplateDTO} can't be locked for editing.
	 */
	WorkflowTemplateDTO createTemplate(WorkflowTemplateDTO workflow, String userId, boolean overrideLock);
	
	/**
	 * Get a {@link WorkflowTemplateDTO} for the READ purpose only.<br>
	 * A {@link WorkflowTemplateDTO} with the given UID can be currently in editing (!version & !published). 
	 * If the given UID is not used by any WFs, the WorkflowTemplateService should create an empty WFCN 
	 * including the mandatory nodes and save them under this nonexistent UID.
	 * All <b>dependent data objects</b> also <b>created</b> with the {@link WorkflowTemplateDTO} object,
	 * since the {@link WorkflowTemplateDTO} object graph will be filled from the new editing page,
	 * so lots of unnecessary calling to the DAO can be reduced. 
	 * @param uid The UID of the {@link WorkflowTemplateDTO}.
	 * @return a {@link WorkflowTemplateDTO}.
	 */
	WorkflowTemplateDTO getTemplateForView(String uid);
	
	/**
	 * Get a {@link WorkflowTemplateDTO} for the edit purpose.<br>
	 * A {@link WorkflowTemplateDTO} with the given UID can be currently in editing (!version & !published). 
	 * Note that All <b>dependent data objects</b> also <b>updated</b> with the {@link WorkflowTemplateDTO} object,
	 * so the lots of unnecessary callings to the DAO can be reduced.
	 * <b>Note</b>:
	 * - Throw a LockFailureException, and stop editing if one of the prerequisites is <b>not</b> met:
	 * - The lock status should always be honoured with a proper locking and editability :
	 *   Locked and editable -> Locked but NOT editable -> Unlocked and editable.
	 * 1) Locked and editable: The target workflowTemplate is currently locked by the same user.
	 * 2) Locked but NOT editable: The target workflowTemplate is currently locked by a different user and overrideLock is false.
	 * 3) Unlocked and editable: 1) The target workflowTemplate is currently unlocked. Or
	 * 2) The target workflowTemplate is currently locked by a different user and userId='systemUser'.
	 * @param uid The UID of the {@link WorkflowTemplateDTO}.
	 * @param userId The ID of the current user.
	 * @param overrideLock Whether overriding existing lock.
	 * @return a {@link WorkflowTemplateDTO}.
	 * @throws LockFailureException if the WorkflowTemplateDTO can't be locked for editing.
	 */
	WorkflowTemplateDTO getTemplateForEdit(String uid, String userId, boolean overrideLock);
	
	/**
	 * Save the changes associated with a {@link WorkflowTemplateDTO} in memory. 
	 * After this save operation is done, we are still working in the same editing page 
	 * (otherwise when we leave the editing page the data in memory will be dropped.) <br>
	 * As we only modify the workflowTemplate in memory without further committing it,
	 * it could be <b>invalid</b> when now and these invalid data has been updated in the db. 
	 * We don't failed the operation in this case but return them in a validationMessages 
	 * inside the result {@link WorkflowTemplateDTO}.
	 * @param workflow The {@link WorkflowTemplateDTO} for the save operation.
	 * @param userId The ID of the current user.
	 * @return the {@link WorkflowTemplateDTO} associated with validation exceptions (if any)
	 * @throws ServiceException if the savingWorkflow has not been locked for editing.
	 */
	WorkflowTemplateDTO saveTemplate(WorkflowTemplateDTO workflow, String userId);
	
	/**
	 * Release the WFCN version lock after we have finished in editing the version.<br>
	 * This method is typically invoked to release a lock for the edit page. 
	 * But it is also invoked in many other pages (e.g. In list/search view pages, we can still release 
	 * a lock for a locked {@link WorkflowTemplateDTO} by a request of "clearLock").<br>
	 * The workflow is kept <b>un-locked</b> after this method, this is to enable edit, 
	 * export, or delete operations to proceed.<br>
	 * <b>Note</b>:
	 * it checks whether this instance has been locked by this user before releasing it. <br>
	 * @param id The ID of the {@link WorkflowTemplateDTO}.
	 * @param userId The ID of the current user.
	 * @throws LockFailureException if the current {@link WorkflowTemplateDTO} can't be released because it's locked or does not exist.
	 */
	void closeTemplate(long id, String userId);
	
	/**
	 * Deletes the {@link WorkflowTemplateDTO} instance by the id. 
	 * "Delete" is allowed <b>only</b> for "unpublished" version of a group.<br>
	 * <b>Note</b>:<br>
	 * This operation should <b>not</b> check whether this instance uses by others because it will not be removed from DB, 
	 * it is just set the flag of "deleted" in stead.<br>
	 * @param id The id of {@link WorkflowTemplateDTO}.
	 * @param userId The ID of the current user.
	 * @throws ServiceException if the {@link WorkflowTemplateDTO} has been published.
	 * @throws LockFailureException if the {@link WorkflowTemplateDTO} can't be deleted because it's locked or does not exist.
	 */
	void deleteTemplate(String id, String userId);
	
	/**
	 * Export a {@link WorkflowTemplateDTO} for its uid value. The operation is available 
	 * in the {@link WorkflowTemplateDTO} list page.<br> 
	 * IMPORTANT NOTE: only published (committed) object versions can be exported; an editing {@link WorkflowTemplateDTO} cannot be exported.<br> 
	 * <b>Note</b>:
	 * Checks are done for this export operation with the following rules:<br>
	 * 1)  the required workflow should be locked by the current user before being published.<br>
	 * 2)  the {@link NodeDefinitionDTO}(s) in the workflow should refer to the active versions in a group<br>
	 * 3)  the {@link NodeTypeDTO}(s) should be mapped with at least one {@link AvdlImplDTO} 
	 * (That is how a NodeType is implemented for UI and WorkflowEngine.)<br>
	 * @param uid The UID of the workflow version to export. <b>This parameter cannot be null</b>.
	 * @param exportParams an Export Object with properties: <br>
	 * 					   1) the user Id holding the lock on the resource is it required. Cannot be null or empty. <br>
	 * 					   2) a type of the {@link ExportType}: ExportType.EXPORT_LOCK and ExportType.NO_EXPORT_LOCK<br>
	 * @return The operation result.
	 * @throws ExportFailureException The ExportFailureException is thrown if the workflow template cannot be exported.
	 */
	WorkflowTemplateDTO exportTemplate(String uid, Map<String, Object> exportParams) throws ExportFailureException;
	
	/**
	 * Publish the given {@link WorkflowTemplateDTO} with the given UID.
	 * This operation checks the whether the given WorkflowTemplateDTO is "valid for export".
	 * @param uid The UID of the workflowTemplate which is either Override or Published. <b>This parameter cannot be null</b>.
	 * @param userId The ID of the user performing the publish action. <b>This parameter cannot be null, empty or "systemUser"</b>.
	 * @return  A published workflow template.
	 * @throws ServiceException ServiceErrorCode Enum
	 * 					        1) "WT_EXPORT_UNPUBLISHED_ERROR" Error code - JMS export exceptions
	 * 					        2) "WT_OPERATION_ON_DELETED_TEMPLATE"  Error code -  Validation exceptions. Failed to export a deleted Workflow Template.
	 * 					        3) "GENERAL_VALIDATION_ERROR" Error code - Validation exceptions including Illegal parameters.  
	 */
	WorkflowTemplateDTO publishTemplate(String uid, String userId);
	
	/**
	 * Set the status of the {@link WorkflowTemplateDTO} to be unpublished.<br>
	 * @param uid The UID of the {@link WorkflowTemplateDTO} which has been exported. <b>This parameter cannot be null</b>.
	 * @return A Workflowtemplate associated with validation exceptions.
	 * @throws ServiceException ServiceErrorCode(s)
	 * 					        1) "WT_PUBLISHED_LOCKED_ERROR" - Failed to update a published and locked Workflow Template.
	 * 					        2) "WT_VERSION_UPDATE_ERROR" - Failed to update a Workflow Template with an invalid version.
	 * 					        3) "WT_OPERATION_ON_DELETED_TEMPLATE" - Failed to unpublish a deleted Workflow Template.
	 */
	WorkflowTemplateDTO unpublishTemplate(String uid);
	
	/**
	 * Validate a Workflow Template <b>before</b> it is published. <br>
	 * These validation rules are checked:<br> 
	 *      1) every NodeDefinitionDTO should refer to the active version in a group, 
	 *      2) every NodeTypeDTO should be mapped with at least one AvdlImplDTO
     *   If these rules are passed, then the workflow can be exported. 
 	 * @param uid The UID of the {@link WorkflowTemplateDTO}.
	 * @return a list of  {@link ValidationMessage} objects, if any
	 */
	List<ValidationMessage> validateTemplateForPublish(String uid);
	
	/**
	 * Check uniqueness of the WorkflowTemplateDTO name.
	 * @param name the name of the {@link WorkflowTemplateDTO} to be validated.
	 * @return  true if exists, otherwise false.
	 */
	boolean nameExists(String name);
}
