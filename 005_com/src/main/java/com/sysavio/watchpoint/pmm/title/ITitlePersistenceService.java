package com.sysavio.watchpoint.pmm.title;

import com.ericsson.cms.criteria.info.PagingInfo;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.pmm.core.TitlePersistenceException;
import com.sysavio.watchpoint.pmm.entities.ProgressItem;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.core.service.Service;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * ITitlePersistenceService is a service that can provide data persisting and retrieving for Titles and their Revisions
 */

public interface ITitlePersistenceService extends Service {

    /**
     * Saves the given title, creating a new asset revision which is a draft if the title's status is DRAFT
     * @param title the title to save in the persistence service
     * @throws TitlePersistenceException wraps any exception/error while saving title
     * @Deprecated
     */
    @Deprecated
    void save(final Title title) throws TitlePersistenceException;

    /**
     * Saves the given title, creating a new asset revision if createAssetRevision is true,
     * otherwise updating only the draft flag of the latest revision
     * @param title
     * @throws TitlePersistenceException wraps any exception/error while saving title
     */
    void save(final Title title, final boolean createAssetRevision) throws TitlePersistenceException;

    /**
     * Rollback the given title to the provided revision
     * @param title the title to be revert to the specified revision
     * @param revision the desired revision
     * @throws TitlePersistenceException wraps any exception/error while doing rollback
     */
    void rollback(final Title title, final String revision) throws TitlePersistenceException;

    /**
     * gets the data for the title with the given TitleID
     * @param id the titles's unique id
     * @return The Title
     * @throws TitlePersistenceException wraps any exception/error while getting title
     */
    Title get(Serializable id) throws TitlePersistenceException;

    /**
     * Returns the titles for the given ids. Ids without a title are left out of the result.
     */
    List<Title> list(List<Long> ids);

    /**
     * gets the latest non draft title data
     * @param id the title's unique id
     * @param getLatestNonDraftRevision true to get latest non-draft revision (commit or ready status)
     * @return The title in the desired revision
     * @throws TitlePersistenceException wraps any exception/error while getting title
     */
    Title get(Serializable id, boolean getLatestNonDraftRevision) throws TitlePersistenceException;

    /**
     * return the asset by asset id directly
     * @param assetId
     * @return
     */
    Asset getAsset(final Long assetId);

    /**
     * Gets the title after obtaining its update lock. The lock is only released at the end of the transaction,
     * so any subsequent blocked 'get for update' would be sent back the freshly updated title.
     * @param id
     * @return
     * @throws TitlePersistenceException
     */
    Title getTitleForUpdate(Serializable id) throws TitlePersistenceException;

    /**
     * get the title on the given revision
     * @param id the title's unique id
     * @param revision the given revision
     * @return The title in the desired revision
     * @throws TitlePersistenceException wraps any exception/error while getting title for the revision
     */
    Title get(Serializable id, String revision) throws TitlePersistenceException;

    /**
     * gets a title; this method is deprecated and behaves as a normal get
     * @param id
     * @return The Title
     * @throws TitlePersistenceException
     *
     * @Deprecated
     */
    @Deprecated
    Title getWithHistory(Serializable id) throws TitlePersistenceException;

    /**
     * deletes the title with the given TitleID
     * @param id the titles unique id
     * @return true if the title existed, false otherwise
     */
    boolean delete(Serializable id);

    /**
     * Marks the title as deleted, removes it from its title lists and sets its history items inactive.
     * @param id the title's unique id
     * @param isForceDelete {true} if force delete title, which also removes its offer associations
     * @return true if the title existed, false otherwise
     */
    boolean delete(Serializable id, boolean isForceDelete);

    /**
     * checks whether the title has status DELETED
     * @param id the title's unique id
     * @return true if the title state is found and not DELETED
     */
    boolean isActiveTitle(Serializable id);

    /**
     * checks whether the title is existed, just check its id
     * @param id
     * @return true if the asset is existed in the DB.
     *         if the titleId is string type, please convert it to long type
     */
    boolean isExistingTitle(Serializable id);

    /**
     * get all copy IDs of the original title
     * @param id the key
     * @return Title IDs of copy titles
     */
    Collection<Long> getCopyIds(Serializable id);

    /**
     * get the original ID
     * @param id the key
     * @return if it is copy, return an id, otherwise, it is null
     */
    Long getOriginalId(Serializable id);

    /**
     * get the ID by the MDM ID
     * @param assetId the mdm id
     * @return if found, return an id, otherwise, it is null
     */
    Long getIdByAssetId(long assetId);

    /**
     * get the partner id
     * @param id
     * @return
     */
    Long getPartnerId(Serializable id);

    /**
     * Retires the given title, saving it as a new asset revision
     * @param title the title to retire
     * @return The Title
     */
    Title retire(Title title);

    /**
     * Returns the ids of titles matched by the given username.
     */
    List<Long> getByUsername(String username);

    /**
     * Gets distribution status for all copy titles.
     * @param id Original Title ID
     * @return Map from site title ID to site distribution status for each copy title
     */
    Map<String, String> getSiteDistributionStatusMap(Serializable id);

    /**
     * checks whether the title is an original title, just check its id
     * @param id
     * @return true if the title is an original title.
     */
    boolean isOriginalTitle(Serializable id);

    /**
     * Gets one page of title history, where offset is a row offset. The first page (offset 0)
     * holds up to 100 rows, and later pages use the configured history page size.
     */
    Collection<ProgressItem> getTitleHistory(Serializable id, Long offset);

    /**
     * To get the Title History total rows count number
     * @param id
     * @return
     */
    Integer getTotalItemsCount(Serializable id);

    /**
     * Associates a title with an offer. Adding a pair that already exists counts as success.
     */
    void addTitleAssociation(Long titleId, Long offerId);

    /**
     * Associates each title in the list with the offer, one title at a time.
     */
    void addTitleAssociation(List<Long> titleIdList, Long offerId);

    /**
     * Removes the association between each listed title and the offer.
     */
    void removeAllAssociatedOffer(List<Long> titleIdList, Long offerId);

    /**
     * Removes the association between this title and this offer.
     */
    void removeAllAssociatedOffer(Long titleId, Long offerId);

    /**
     * Removes every offer association of the title. This runs as part of a force delete.
     */
    void removeAllAssociatedOffer(Long titleId);

    /**
     * Removes every title association of the offer.
     */
    void removeAllReferencedTitles(Long offerId);

    /**
     * Returns the ids of the offers associated with the title.
     */
    List<Long> getAssociatedOfferListByTitleId(Long titleId);

    /**
     * Returns one page of the ids of titles associated with the offer, as selected by pagingInfo.
     */
    List<Long> getReferencedTitleListByOfferId(PagingInfo pagingInfo, Long offerId);

    /**
     * Returns the ids of all titles associated with the offer, without paging.
     */
    List<Long> getReferencedTitleListByOfferId(Long offerId);

    /**
     * To get the total referenced title count number that paired with a given offerId
     * @param offerId
     * @return
     */
    Long getTotalRefTitleCountByOfferId(Long offerId);
}
