/*
 * Remote EJB view of the title manager. It has the same inherited asset, document and Service
 * contracts as ITitleManager and mostly the same operations, so clients outside the application
 * can create, update, validate, normalize, retire and roll back titles and manage properties,
 * offers and distribution state. Write methods take an ITitleActionSource and return an
 * ISavedTitle.
 */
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

/**
 * Compared with ITitleManager, this interface has no getForUpdate, no savePlannerTitle and no
 * setProperty overload taking a user id, so remote callers cannot reach those paths.
 */
@Remote
public interface ITitleManagerRemote extends ITitleAssetManager, ITitleDocumentManager, Service {

    ISavedTitle create(Title title, boolean doNotPrecreate, ITitleActionSource actionSource) throws TitleValidationException;

    ISavedTitle update(Title title, boolean validateOnDelivery, ITitleActionSource actionSource) throws TitleValidationException;

    ISavedTitle update(Title title, ITitleActionSource actionSource) throws TitleValidationException;

    /**
     * A null Long passed to this primitive long overload fails with NullPointerException on
     * unboxing before the call; the Long overload below also takes an explicit status and declares
     * no checked exception.
     */
    void updateDistributionStatus(long titleId) throws TitleValidationException;

    void updateDistributionStatus(Long titleID, String status);

    void updateProcessingStatus(Title title) throws TitleValidationException;

    ISavedTitle rollback(Long id, String revision, boolean mergeProperties, ITitleActionSource actionSource) throws TitleValidationException;

    boolean delete(Long titleId) throws TitleDeleteException;

    /**
     * Unlike the local get(Long), this one declares TitlePersistenceException, so remote callers
     * must handle or rethrow it.
     */
    Title get(Long id) throws TitlePersistenceException;

    Title get(Long id, boolean includeDeleted) throws TitlePersistenceException;

    Title get(Long id, String revision) throws TitlePersistenceException;

    @Deprecated
    Title getWithHistory(Long id) throws TitlePersistenceException;

    Long getIDByAssetID(Long assetId);

    boolean isActive(Long id);

    boolean isExisting(Long id);

    void verifyTitleExists(Long titleId);

    /**
     * The same operation as the local validate; the flag is named skipPreOrder here and
     * skipPreOrdered in the local interface and in retire.
     */
    List<TitleValidationMessage> validate(Title title, boolean skipPreOrder) throws TitleValidationException;

    ISavedTitle retire(Long id, ITitleActionSource actionSource);

    ISavedTitle retire(Long id, ITitleActionSource actionSource, boolean skipPreOrdered);

    /**
     * Deprecated; normalizeTitle has the same parameters and returns a NormalizedItem instead of a
     * Title, and the metadata-enhancement pair below follows the same pattern.
     */
    @Deprecated
    Title normalize(Title t, String namespace);

    NormalizedItem normalizeTitle(Title t, String namespace);

    @Deprecated
    Title normalizeWithMetadataEnhancement(Title title, String metadataSetNamespace, String comparisonRevision);

    NormalizedItem normalizeTitleWithMetadataEnhancement(Title title, String metadataSetNamespace, String comparisonRevision);

    ISavedTitle save(Title title, ITitleActionSource actionSource) throws TitleValidationException;

    ISavedTitle associateTitleToSeries(final Long titleId, final Long seriesId, final Long episodeNumber, final ITitleActionSource actionSource) throws TitleValidationException;

    void dissociateTitleFromSeries(final Long titleId) throws TitleValidationException;

    String getProperty(Long titleId, String key);

    void setProperty(Long titleId, String key, String value);

    Map<String, String> getProperties(Long titleId);

    Long getPartnerId(Long titleId);

    /**
     * saveProcessingStatus and isOriginalTitle take primitive long ids, so a null Long fails on
     * unboxing in the caller.
     */
    void saveProcessingStatus(long titleId, TitleProcessingStatus processingStatus, ITitleActionSource actionSource) throws TitleValidationException;

    boolean isOriginalTitle(long titleId);

    ISavedTitle addTitleToOffer(Long referencedTitleID, Long offerID, ITitleActionSource actionSource) throws TitleValidationException;

    ISavedTitle removeTitleFromOffer(Long referencedTitleId, Long offerId, ITitleActionSource actionSource) throws TitleValidationException;

    List<Long> getReferencedTitleIdsFromOffer(Long titleId) throws TitleValidationException;

    void addTitleToOfferValidation(Long titleId);

    boolean isOffer(Long titleId) throws TitleValidationException;

    List<Long> getOfferIds(Long titleId) throws TitleValidationException;

    boolean isPackage(Long titleId) throws TitleValidationException;

    String getPriority(Long titleId);

    void updateDistributionDate(Long titleId, Date distributionDate);

    long getClusterWideSearchCount(Set<String> destinations, String filter) throws TitleValidationException;
}
