package com.sysavio.watchpoint.studio.service;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;

import java.util.List;

/**
 * The Service interface for the CRUD operations with a {@link NodeDefinitionDTO} object.
 *
 */
public interface INodeDefinitionService extends IService {

	/**
	 * Get <i>all</i> {@link NodeDefinitionDTO} objects for READ purpose only.
	 * (ie. In search/list view to show all {@link NodeDefinitionDTO} objects.) 
	 * @return list of {@link NodeDefinitionDTO}.
	 */
	List<NodeDefinitionDTO> getAllNodeDefinitions();
	
	/**
	 * Get a list of NodeDefinitions by a particular resourceType for READ purpose only.
	 * @param resourceTypeId The ID of the ResourceType. Set it to 0(zero) to disable this filter.
	 * @return a list of node definitions
	 */
	List<NodeDefinitionDTO> getNodeDefinitionsByResourceType(long resourceTypeId);
	
	/**
	 * Get <i>active one</i> version of all {@link NodeDefinition} in the particular Resource Type for READ purpose only 
	 * (This method is to be used to reference from the {@link WorkflowTemplateDTO} edit page.)<br>
	 * Only {@link NodeDefinition}(s) with name, major/minor versions and current version of <b>Published</b> status, are returned. 
	 * @param resourceTypeId The ID of the {@link ResourceType} that the {@link NodeDefinition}(s) belong to.
	 * @return list of {@link NodeDefinitionDTO} in a single version.
	 */
	List<NodeDefinitionDTO> getSingleNodeDefinitionsByResourceType(long resourceTypeId);
	
	/**
	 * Get a {@link NodeDefinitionDTO} for the READ purpose only. 
	 * The {@link NodeDefinitionDTO} can be currently in editing.
	 * Note that All <b>dependent data objects</b> also <b>retrieved</b> with the {@link NodeDefinitionDTO} object,
	 * so the callings to the DAO can be reduced.
	 * @param id The ID of the {@link NodeDefinitionDTO}.
	 * @return a NodeDefinitionDTO entity.
	 */
	NodeDefinitionDTO getNodeDefinitionForView(long id);
	
	/**
	 * Get a {@link NodeDefinitionDTO} for editing with given id and lock it.
	 * All <b>dependent data objects</b> also <b>retrieved</b> with the {@link NodeDefinitionDTO} object,
	 * so the lots of unnecessary callings to the DAO can be reduced.
	 * @param id The ID of the {@link NodeDefinitionDTO}.
	 * @param userId The ID of the current user.
	 * @param overrideLock Whether overriding existing lock.
	 * @return a NodeDefinitionDTO
	 * @throws LockFailureException if the {@link NodeDefinitionDTO} can't be locked for editing.
	 */
	NodeDefinitionDTO getNodeDefinitionForEdit(long id, String userId, boolean overrideLock);
	
	/**
	 * Create a new {@link NodeDefinitionDTO}.
	 * As a new {@link NodeDefinitionDTO} will be created and if the input nodeDefinition 
	 * is valid, the returning {@link NodeDefinitionDTO} has an id != 0 and is locked by the userId. 
	 * Otherwise, the {@link NodeDefinitionDTO} is not saved and id = 0.
	 * Note that All <b>dependent data objects</b> also <b>updated</b> with the {@link NodeDefinitionDTO} object,
	 * so the lots of unnecessary callings to the DAO can be reduced.
	 * @param nodeDefinition NodeDefinitionDTO
	 * @param userId The ID of the current user.
	 * @param overrideLock Whether OK to override a potential existing lock on the object.
	 * @return The current {@link NodeDefinitionDTO}. The id=0 if failed validation. otherwise id != 0.
	 * @throws LockFailureException if the current {@link NodeDefinitionDTO} can't be locked for editing.
	 */
	NodeDefinitionDTO createNodeDefinition(NodeDefinitionDTO nodeDefinition, String userId, boolean overrideLock);
	
	/**
	 * Save the changes associated with a {@link NodeDefinitionDTO} in memory. 
	 * As we only modify the {@link NodeDefinitionDTO} in memory without further committing it,
	 * it could be invalid when now and these invalid data has been updated in the db. 
	 * We don't failed the operation in this case but return them in a validationMessages inside the result {@link NodeDefinitionDTO}.
	 * Note that All <b>dependent data objects</b> also <b>updated</b> with the {@link NodeDefinitionDTO} object,
	 * so the calling to the DAO can be reduced.
	 * @param nodeDefinition {@link NodeDefinitionDTO} object to save
	 * @param userId The ID of the current user.
	 * @return the saved {@link NodeDefinitionDTO}.
	 * @throws ServiceException if the current {@link NodeDefinitionDTO} has not been locked for editing.
	 */
	NodeDefinitionDTO saveNodeDefinition(NodeDefinitionDTO nodeDefinition, String userId);
	
	/**
	 * Delete the {@link NodeDefinitionDTO} with given id.
	 * @param id The {@link NodeDefinitionDTO}'s Id.
	 * @param userId The ID of the current user.
	 * @param overrideLock Whether overriding existing lock.
	 * @throws ServiceException if the {@link NodeDefinitionDTO} has been published.
	 * @throws LockFailureException if the {@link NodeDefinitionDTO} can't be deleted because it's locked or does not exist.
	 */
	void deleteNodeDefinition(long id, String userId, boolean overrideLock);
	
	/**
	 * Release the {@link NodeDefinitionDTO} version lock after we have finished in editing the version.
	 * @param id The {@link NodeDefinitionDTO}'s Id.
	 * @param userId The ID of the current user.
	 * @throws LockFailureException if the current {@link NodeDefinitionDTO} can't be released because it's locked or does not exist.
	 */
	void closeNodeDefinition(long id, String userId);
	
	/**
	 * Check uniqueness of the {@link NodeDefinitionDTO} name.
	 * @param name the name of the {@link NodeDefinitionDTO} to be validated.
	 * @return true if exists, otherwise false.
	 */
	boolean nameExists(String name);
	
	/**
	 * Check whether a {@link NodeDefinitionDTO}'s {@link NodeTypeDTO} and {@link NodeTypeVersionDTO}
	 * is still used by an <b>active</b> {@link WorkflowTemplateDTO} or not.
	 * (i.e.: <b>Draft</b>, <b>Override</b>, <b>Published</b>, and <b>Retired</b>.)
	 * @param id {@link NodeDefinitionDTO} id
	 * @return true if used, otherwise false.
	 */
	boolean isUsedByTemplate(long id);

	/**
	 * Check whether the {@link NodeTypeDTO} of this{@link NodeDefinitionDTO}
	 * had been used by the other {@link NodeDefinitionDTO}s before apply a change on its 
	 * {@link ProtectionDTO}
	 * (This operation restriction also applies to the {@link AvdlImplDTO} list under each {@link NodeTypeDTO}.)
	 * @param id {@link NodeDefinitionDTO} id
	 * @return true if other nodeDefs use the same nodeType, otherwise false.
	 */
	boolean isUsedByNodeDefinition(long id);	
}
