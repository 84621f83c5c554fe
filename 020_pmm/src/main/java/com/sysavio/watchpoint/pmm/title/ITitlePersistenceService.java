package com.sysavio.watchpoint.pmm.title;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.pmm.core.TitlePersistenceException;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.core.service.Service;

import java.io.Serializable;
import java.util.Collection;

/**
 * Defines methods for storing, retrieving and deleting a Title object.
 *
 */
public interface ITitlePersistenceService extends Service{
    /**
     * Returns true if the Title corresponding to the id is active.
     * @param id The ID of the Title to check.
     * @return true if the title is active. 
     */
    public boolean isActiveTitle(Serializable id);
    
    /**
     * Given a Title ID, returns a collection of the IDs of the titles that are copies of the original title.
     * @param originalId The ID of the original title.
     * @return A collection of IDs of the copies of the original title.
     */
    public Collection<Long> getCopyIds(Serializable originalId);
    
    /**
     * Returns the original for the title with the given ID.
     * @param titleId The ID of the title for which the original is requested.
     * @return The ID of the original title.
     */
    public Long getOriginalId(Serializable titleId);

    /**
     * Stores the provided title.
     * @param title The instance of the Title to store.
     * @throws TitlePersistenceException
     */
    public void save(Title title) throws TitlePersistenceException;

    /**
     * Rolls back the provided title to the given version.
     * @param title The title to roll back.
     * @param version The version to roll back to.
     * @throws TitlePersistenceException
     */
    void rollback(Title title, String version) throws TitlePersistenceException;
    
    /**
     * Retrieve the latest version of the Title for the given ID.
     * @param id ID of the title to retrieve.
     * @return Retrieved title.
     */
    public Title get(Serializable id) throws TitlePersistenceException;

    /**
     * Gets the title for update.
     * @param id ID of the title to retrieve.
     * @return Retrieved title.
     */
    public Title getTitleForUpdate(Serializable id) throws TitlePersistenceException;
    
    /**
     * Retrieve the specified version of the Title for the given ID.
     * @param id ID of the title to retrieve.
     * @param version Version of the title to retrieve.
     * @return Retrieved title.
     * @throws TitlePersistenceException
     */
    public Title get(Serializable id, String version) throws TitlePersistenceException;
    
    /**
     * Retrieve the latest version of the Title for the given ID, together with its history.
     * @param id ID of the title to retrieve.
     * @return Retrieved title.
     * @throws TitlePersistenceException
     */
    public Title getWithHistory(Serializable id) throws TitlePersistenceException;
    
    /**
     * Deletes the Title.
     * @param id ID of the title to delete
     * @return True if successfully deleted.
     * @throws TitlePersistenceException if the title could not be deleted.
     */
    public boolean delete(Serializable id) throws TitlePersistenceException;

    /**
     * Retrieve a title ID of the title with the given asset ID.
     */
    Long getIdByAssetId(final long assetId);

    
    /**
     * Merges the source asset into the target asset.
     */
    void batchMerge(Asset source, Asset target);
}
