/*
 * Local EJB contract for managing titles: creating, updating, validating, normalizing, retiring,
 * deleting and rolling back titles, reading them by id or revision, and handling properties,
 * series links, offers and distribution state. It also inherits the asset and document operations
 * of ITitleAssetManager and ITitleDocumentManager and the workflow Service type. The write methods
 * take an ITitleActionSource and return an ISavedTitle. ITitleManagerRemote mirrors most of these
 * methods for remote callers.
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

import javax.ejb.Local;

@Local
public interface ITitleManager extends ITitleAssetManager, ITitleDocumentManager, Service {
    ISavedTitle create(Title title, boolean doNotPrecreate, ITitleActionSource actionSource) throws TitleValidationException;

    ISavedTitle update(Title title, boolean validateOnDelivery, ITitleActionSource actionSource) throws TitleValidationException;

    ISavedTitle update(Title title, ITitleActionSource actionSource) throws TitleValidationException;

    void updateDistributionStatus(long titleId) throws TitleValidationException;

    /**
     * The long overload takes no status and declares TitleValidationException, while this boxed
     * overload takes the status string explicitly and declares no checked exception.
     */
    void updateDistributionStatus(Long titleID, String status);

    void updateProcessingStatus(Title title) throws TitleValidationException;

    ISavedTitle rollback(Long id, String revision, boolean mergeProperties, ITitleActionSource actionSource) throws TitleValidationException;

    boolean delete(Long titleId) throws TitleDeleteException;

    /**
     * Declares no checked exception, unlike the other get overloads here and the remote get(Long).
     */
    Title get(Long id);

    Title get(Long id, boolean includeDeleted) throws TitlePersistenceException;

    Title getForUpdate(Long id) throws TitlePersistenceException;

    Title get(Long id, String revision) throws TitlePersistenceException;

    @Deprecated
    Title getWithHistory(Long id) throws TitlePersistenceException;

    Long getIDByAssetID(Long assetId);

    boolean isActive(Long id);

    boolean isExisting(Long id);

    void verifyTitleExists(Long titleId);

    List<TitleValidationMessage> validate(Title title, boolean skipPreOrdered) throws TitleValidationException;

    ISavedTitle retire(Long id, ITitleActionSource actionSource);

    ISavedTitle retire(Long id, ITitleActionSource actionSource, boolean skipPreOrdered);

    /**
     * Deprecated; normalizeTitle takes the same arguments but returns a NormalizedItem rather than
     * a Title.
     */
    @Deprecated
    Title normalize(Title t, String namespace);

    NormalizedItem normalizeTitle(Title t, String namespace);

    /**
     * Deprecated like normalize; normalizeTitleWithMetadataEnhancement has the same parameters and
     * returns a NormalizedItem.
     */
    @Deprecated
    Title normalizeWithMetadataEnhancement(Title title, String metadataSetNamespace, String comparisonRevision);

    NormalizedItem normalizeTitleWithMetadataEnhancement(Title title, String metadataSetNamespace, String comparisonRevision);

    ISavedTitle save(Title title, ITitleActionSource actionSource) throws TitleValidationException;

    ISavedTitle savePlannerTitle(Title title, ITitleActionSource actionSource) throws TitleValidationException;

    ISavedTitle associateTitleToSeries(final Long titleId, final Long seriesId, final Long episodeNumber, final ITitleActionSource actionSource) throws TitleValidationException;

    void dissociateTitleFromSeries(final Long titleId) throws TitleValidationException;

    String getProperty(Long titleId, String key);

    void setProperty(Long titleId, String key, String value);

    void setProperty(Long titleId, String key, String value, final String userId);

    Map<String, String> getProperties(Long titleId);

    Long getPartnerId(Long titleId);

    /**
     * Takes a primitive long id, so passing a null Long fails with NullPointerException while
     * unboxing, before the call is made.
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
