package com.sysavio.watchpoint.pmm.title;

import com.sysavio.watchpoint.pmm.core.TitlePersistenceException;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.core.service.Service;

import java.util.List;

/***
 * A high-level interface providing access to the Title, and handling all of
 * the persistence and retrieval operations. Additional behavior is defined
 * by the extended interfaces.
 *
 */
public interface ITitleManager extends ITitleAssetManager, ITitleDocumentManager, Service {

    /**
     * This method attempts to store a new Title.
     * @param title  The instance of the Title to store.
     * @param doValidation True if the title should be validated.
     * @param actionSource An indicator of the source of the action
     * @return The ISavedTitle associated with the persisted Title.
     * @throws TitleValidationException
     * @throws TitlePersistenceException
     */
    public ISavedTitle create(Title title, boolean doValidation, ITitleActionSource actionSource) throws TitleValidationException, TitlePersistenceException;

    /**
     * This method attempts to update the title that is already persisted
     * @param title The instance of the Title to update.
     * @param doValidation True if the title should be validated.
     * @param actionSource An indicator of the source of the action
     * @return The ISavedTitle associated with the persisted Title.
     * @throws TitleValidationException
     * @throws TitlePersistenceException
     */
    public ISavedTitle update(Title title, boolean doValidation, ITitleActionSource actionSource) throws TitleValidationException, TitlePersistenceException;

    /**
     * This method attempts to rollback a title to an earlier version.
     * @param id The ID of the Title to rollback.
     * @param version The version to rollback to.
     * @param doValidation True if the rolled back title should be validated.
     * @param actionSource An indicator of the source of the action
     * @return The ISavedTitle associated with the persisted Title.
     * @throws TitleValidationException
     * @throws TitlePersistenceException
     */
    public ISavedTitle rollback(Long id, String version, boolean doValidation, ITitleActionSource actionSource) throws TitleValidationException, TitlePersistenceException;

    /**
     * Delete the title.
     * @param id The ID of the title to delete.
     * @return True if the title was successfully deleted.
     * @throws TitleDeleteException If title could not be deleted.
     * @throws TitlePersistenceException if there is some other problem.
     */
    boolean delete(Long id) throws TitleDeleteException, TitlePersistenceException;
    
    /**
     * Gets the latest persisted version of the title.
     * @param id The ID of the Title to retrieve
     * @return The latest version of the title.
     */
    public Title get(Long id) throws TitlePersistenceException;
    
    /**
     * Gets the latest persisted version of the title, intended to be modified and saved afterwards.
     * @param id The ID of the Title to retrieve
     * @return A mutable instance of Title representing the latest persisted version.
     * @throws TitlePersistenceException
     */
    public Title getForUpdate(Long id) throws TitlePersistenceException;
    
    /**
     * Gets the title at an explicit version.
     * @param id The ID of the Title to retrieve
     * @param version The version to retrieve.
     */
    public Title get(Long id, String version) throws TitlePersistenceException;
    
    /**
     * Gets a Title which contains the history for all previous versions.
     * @param id The ID of the Title to retrieve.
     * @return A Title with its history.
     * @throws TitlePersistenceException
     */
    public Title getWithHistory(Long id) throws TitlePersistenceException;
    
    /**
     * This resolves the ID of the Title that holds the given asset ID. It is the manager-level
     * form of getIdByAssetId in ITitlePersistenceService.
     */
    Long getIDByAssetID(Long assetID);

    /**
     * Returns true if the Title corresponding to the id is active. 
     * @param id The ID of the Title to check.
     * @return true if the title is active.
     */
    boolean isActive(Long id);

    /**
     * Checks the Title for correctness.
     * @param title The Title to validate.
     * @param strictValidation True for strict validation.
     * @return The list of encountered validation messages.
     * @throws TitleValidationException If the title is not valid.
     */
    public List<TitleValidationMessage> validate(Title title, boolean strictValidation) throws TitleValidationException;
}
