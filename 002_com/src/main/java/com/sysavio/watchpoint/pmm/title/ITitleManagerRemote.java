package com.sysavio.watchpoint.pmm.title;

import com.sysavio.watchpoint.pmm.core.TitlePersistenceException;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleProcessingStatus;
import com.sysavio.watchpoint.pmm.util.NormalizedItem;
import com.sysavio.workflow.core.service.Service;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Remote;

@Remote
public interface ITitleManagerRemote extends ITitleAssetManager, ITitleDocumentManager, Service {

    /**
     * Create a title document. All WorkFlow processes are ignored.
     *
     * @param content The content of the title.
     * @param setDefaults If defaults should be set.
     * @param actionSource The action source.
     * @return The title.
     * @throws TitleValidationException If there was an issue with the title document.
     */
    public ISavedTitle create(Title content, boolean setDefaults, ITitleActionSource actionSource)
            throws TitleValidationException;

    /**
     * Update a title document.
     *
     * @param content The title document.
     * @param setDefaults If defaults should be set.
     * @param actionSource The action source.
     * @return The title document that is saved.
     * @throws TitleValidationException If anything went wrong with this request.
     */
    public ISavedTitle update(Title content, boolean setDefaults, ITitleActionSource actionSource)
            throws TitleValidationException;

    /**
     * Update a title's document only.
     *
     * @param content The desired title document, must have a valid non-null ID. Entities that are not
     *            part of the Title document are ignored (e.g. xrefs, profile data, etc).
     * @param actionSource The action source.
     * @return The title document that has been saved.
     * @throws TitleValidationException If anything went wrong with this request.
     */
    public ISavedTitle update(Title content, ITitleActionSource actionSource) throws TitleValidationException;


    /**
     * Updates a Title's Distribution Status based on it's Instances.
     * 
     * @param titleId
     * @throws TitleValidationException
     */
    public void updateDistributionStatus(long titleId) throws TitleValidationException;


    /**
     * Updates a title's Distribution Status
     *
     * @param titleId
     * @param status
     */
    public void updateDistributionStatus(Long titleId, String status);

    /**
     * Updates a Title's Processing Status based on its Assets.
     * 
     * @param title
     * @throws TitleValidationException
     */
    public void updateProcessingStatus(Title title) throws TitleValidationException;

    /**
     * Rollback to a temporal revision, as indicated by the revision. If revision is empty or null,
     * the current revision is saved.
     *
     * @param id Title ID to rollback.
     * @param revision Revision ID to revert to, if any -> See ISavedTitle.getRevision() use.
     * @param setDefaults If defaults should be set with this save.
     * @param source Action source.
     * @return The rolled back title.
     * @throws TitleValidationException If there was an problem.
     */
    public ISavedTitle rollback(Long id, String revision, boolean setDefaults, ITitleActionSource source)
            throws TitleValidationException;

    /**
     * Delete a title document. This only performs light management.
     *
     * @param id The title ID.
     * @return True if deleted.
     * @throws TitleDeleteException If the title (valid entity) cannot be deleted.
     */
    public boolean delete(Long id) throws TitleDeleteException;

    /**
     * Get a title document by its ID.
     *
     * @param id The title ID.
     * @return The title document if found and is not deleted, null otherwise.
     * @throws TitlePersistenceException If id is invalid.
     */
    public Title get(Long id) throws TitlePersistenceException;

    /**
     * Get a title document by its ID. The includeDeleted parameter may return a deleted instance if
     * there is any, false will always return a title document that has not been marked as deleted.
     *
     * @param id The title ID.
     * @param includeDeleted If prior state includes deleted items.
     * @return The title, null if not found or is not deleted while this parameter is false.
     * @throws TitlePersistenceException If id is invalid.
     */
    public Title get(Long id, boolean includeDeleted) throws TitlePersistenceException;

    /**
     * Get a title for an update using a lock on the DB record
     * @param id The Title ID
     * @return The Title if found and is not deleted, null otherwise.
     * @throws TitlePersistenceException
     */
    public Title getForUpdate(Long id) throws TitlePersistenceException;

    /**
     * Get a title available at the given revision, as indicated by the revision. However the
     * revision refers to a temporal revision.
     *
     * @param id ID.
     * @param revision Revision specification.
     * @return The title document if found and is not deleted, null otherwise.
     */
    public Title get(Long id, String revision) throws TitlePersistenceException;

    /**
     * @deprecated Use {link ITitleAssetFileManager#getWithAssets(Long)}.
     * @param id The title ID.
     * @return The title with assets and their respective file locations populated.
     */
    @Deprecated
    public Title getWithHistory(Long id) throws TitlePersistenceException;

    /**
     * Get the title id by asset id.
     *
     * @param assetId the asset id.
     * @return the title id associated with the given asset id, otherwise null if it is not found.
     */
    public Long getIDByAssetID(Long assetId);

    /**
     * Determines if the given title is marked as active.
     *
     * @param titleId ID of title to check
     * @return did such title exist and it marked as active.
     */
    public boolean isActive(Long titleId);

    /**
     * Determines if the given title exists in the database.
     *
     * @param titleId ID of title to check
     * @return Did such title exist.
     */
    public boolean isExisting(Long titleId);

    /**
     * Ensures that the given title exists in the database. If the title does not exist TitleServiceException will be thrown
     * @param titleId ID of title to check
     * @throws TitleServiceException if given title did not exist or ID was invalid.
     */
    public void verifyTitleExists(Long titleId);

    /**
     * Validates a title using the primary validator. This primary validator will perform all
     * configured sub-validators and is all inclusive of all validation requirements. Using this
     * validation is the recommended way to validate a title.
     *
     * @param source The title object to validate, cannot be null or have null or empty ID.
     * @param validateAssets If asset object properties should be validated (un-used if source asset is
     *            null).
     * @return A list of messages that describes all messages associated to this validation or null if
     *         there are none. The severity of the message may vary and all messages should be used as a
     *         guide.
     * @throws TitleValidationException If the title cannot be validated because the given source object
     *             was null.
     */
    public List<TitleValidationMessage> validate(Title source, boolean validateAssets)
            throws TitleValidationException;

    /**
     * Retire a title. This will permanantly delete a title and its associated data. All assets that can
     * be retired will be retired. All schedules bound to the title are cancelled.
     *
     * @param id The title ID.
     * @param source The source of the action.
     * @return The title if it was retired, null if it could not be retired.
     */
    public ISavedTitle retire(Long id, ITitleActionSource source);
    
    /**
     * Retire a title. This will permanantly delete a title and its associated data. All assets that can
     * be retired will be retired. All schedules bound to the title are cancelled.
     *
     * @param id The title ID.
     * @param source The source of the action.
     * @param avoidPublishOrNotify Avoids Publishing or Notification of Metrdata Generation Title Delete
     * @return The title if it was retired, null if it could not be retired.
     */
    public ISavedTitle retire(Long id, ITitleActionSource source, boolean avoidPublishOrNotify);    

    /**
     * Normalize the given title document from the input source. This will not update this document in
     * persistence.
     *
     * @param source Title document to normalize, cannot be null.
     * @param normalizerId The ID of the normalizer to use, if any.
     * @return The normalized title, will not be null.
     */
    @Deprecated
    public Title normalize(Title source, String normalizerId);
    
    /**
     * Normalize the given title document from the input source. This will not update this document in
     * persistence.
     *
     * @param source Title document to normalize, cannot be null.
     * @param normalizerId The ID of the normalizer to use, if any.
     * @return The NormalizedItem that wraps the normalized title along with children (if any), will NOT
     *         be null.
     */
    public NormalizedItem normalizeTitle(Title source, String normalizerId);       

    /**
     * Normalize the given title and any desired metadata enhancement. This will not update this document
     * in persistence, nor save the metadata enhancement.
     *
     * @param source
     * @param normalizerId
     * @param enhancementId Metadata enhancement ID to run, if any.
     * @return
     */
    @Deprecated
    public Title normalizeWithMetadataEnhancement(Title source, String normalizerId, String enhancementId);
    
    
    /**
     * Normalize the given title and any desired metadata enhancement. This will not update this document
     * in persistence, nor save the metadata enhancement.
     *
     * @param source
     * @param normalizerId
     * @param enhancementId Metadata enhancement ID to run, if any.
     * @return The NormalizedItem that wraps the normalized title along with children (if any), will NOT
     *         be null.
     */
    public NormalizedItem normalizeTitleWithMetadataEnhancement(Title source, String normalizerId, String enhancementId);               
    

    /**
     * Store or update a title document given an action source. This will always perform the requested
     * operation if any.
     *
     * @param source The title to store, cannot be null.
     * @param event The action source.
     * @return The title that is saved. If the title to save is new, then a new ID is returned in the
     *         title, otherwise the title ID matches the given ID.
     * @throws TitleValidationException If the title cannot be saved.
     */
    public ISavedTitle save(Title source, ITitleActionSource event) throws TitleValidationException;

    /**
     * Associates a title to a series.
     *
     * @param titleId The title ID.
     * @param parentTitleId The parent title ID.
     * @param packageId The package ID.
     * @param event The action source.
     * @return The saved title. Returns null if there is a failure.
     * @throws TitleValidationException If an possible validation error occurs in the attempt to save.
     */
    public ISavedTitle associateTitleToSeries(Long titleId, Long parentTitleId, Long packageId,
            ITitleActionSource event) throws TitleValidationException;

    /**
     * Disassociates a title from it's series.
     *
     * @param titleId title id to remove series relationship
     */
    public void dissociateTitleFromSeries(Long titleId) throws TitleValidationException;

    /**
     * Get a property value associated to a title ID.
     *
     * @param id Title ID.
     * @param key A property key.
     * @return The property value associated to a title ID, null if none or invalid ID.
     */
    public String getProperty(Long id, String key);

    /**
     * Set a property key value associated to a title ID. By default, this method will always save the
     * property. In the event by design, a title ID may not actually exist when this calling method
     * should fail on the action, the configured title validator can be used.
     *
     * @param id Title ID.
     * @param name A property name.
     * @param value A property value.
     */
    public void setProperty(Long id, String name, String value);

    /**
     * Get the properties of the title ID.
     *
     * @param id The title ID.
     * @return The properties associated to title ID, empty if none. This map supports null value data.
     */
    public Map<String, String> getProperties(Long id);

    /**
     * Gets the Partner Id (aka PartnerName) for a title id.
     *
     * @param titleId title id to get the partner id from
     * @return the partner id associated to the incoming title id
     */
    public Long getPartnerId(Long titleId);

    /**
     * Save the processing status that is associated to a title ID.
     * 
     * @param titleId The title ID.
     * @param processingStatus The processing status to save.
     * @param source The action source that evoked the event.
     * @throws TitleValidationException If an possible validation error occurs in the attempt to save. Or
     *             title is not active.
     */
    public void saveProcessingStatus(long titleId, TitleProcessingStatus processingStatus,
            ITitleActionSource source) throws TitleValidationException;

    /**
     * Is the title specified the original or most recent version, according to import metadata.
     *
     * @param titleId the title id for which to look up a potential parent
     * @return true if a parent cannot be found, or if it can and the version is the current.
     */
    boolean isOriginalTitle(long titleId);

    /**
     * Method to add title to the offer.
     *
     * @param titleId the title id
     * @param offerId. The offer ID.
     */
    public ISavedTitle addTitleToOffer(Long titleId, Long offerId, ITitleActionSource actionSource) throws TitleValidationException;

    /**
     * Method to remove title from the offer.
     *
     * @param offerId the offer id
     * @param titleIdRemove
     * @throws TitleValidationException
     */
    public ISavedTitle removeTitleFromOffer(Long offerId, Long titleIdRemove ,ITitleActionSource actionSource) throws TitleValidationException;

    /**
     * Method to get all the title id's part of the offer.
     * @param offerId. The offer ID.
     */
    public List<Long> getReferencedTitleIdsFromOffer(Long offerId) throws TitleValidationException;

    /**
     * Method to validate is the title is not part of Offer and it is Offer
     * @param titleId. The title ID.
     * @throws TitleServiceException
     */
    public void addTitleToOfferValidation(Long titleId);

    /**
     * Is the title specified an Offer according to import metadata
     *
     * @param titleId the title id for which to check the offer
     * @return true if the title is an Offer else false
     */
    public boolean isOffer(Long titleId) throws TitleValidationException;

    /**
     * Is the title specified an Offer according to import metadata
     *
     * @param titleId the title id for which to check the offer
     * @return List of OfferId's associated with this titleId, If no offer Id it will return null
     */
    public List<Long> getOfferIds(Long titleId) throws TitleValidationException;

    /**
     * Is the title specified an Package according to import metadata
     *
     * @param titleId the title id for which to check the package
     * @return true if the title is an Package else false
     */
    public boolean isPackage(Long titleId) throws TitleValidationException;

    /**
     *
     * Returns the documentProperty Priority for the specified Title
     *
     * @param titleId
     * @return The value of property Priority; 0 is default
     */
    public String getPriority(Long titleId);

    /**
     * Updates the first distributed date for the title
     *
     * @param titleId
     * @param distributionDate first distributed date
     */
     public void updateDistributionDate(Long titleId, Date distributionDate);
      
   /**
    * Gets a cluster wide search count
    * 
    * @param paramValues  The parameters to for a search to identify if another sibling is updated. - [0] operation (either "update" or "delete") [1] titleId [2] starttime  [3] partnerId [4..n] references
    * @param query the search to be performed
    */ 
    long getClusterWideSearchCount(Set<String> paramValues, String query) throws TitleValidationException;

}
