package com.sysavio.watchpoint.pmm.title;

import com.ericsson.cms.criteria.info.PagingInfo;
import com.sysavio.watchpoint.pmm.core.TitlePersistenceException;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.ProgressItem;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleProcessingStatus;
import com.sysavio.watchpoint.pmm.entities.TitleProperty;
import com.sysavio.watchpoint.pmm.util.NormalizedItem;
import com.sysavio.workflow.core.service.Service;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Local;

/**
 * Local EJB business view. Callers in the same application pass and receive objects by reference,
 * so changes the bean makes to a passed Title are seen by the caller. get(Long) here declares no
 * checked exception, while the remote get(Long) declares TitlePersistenceException. A class
 * implementing both interfaces therefore cannot throw it from that method.
 */
@Local
public interface ITitleManager extends ITitleAssetManager, ITitleDocumentManager, Service {

	/**
	 * Ask to create title from given instance.
	 * 
	 * @param title
	 *            instance of ITitle to create.
	 * @param validate
	 * @return already persited title
	 * @throws TitleValidationException
	 */
	public ISavedTitle create(Title title, boolean validate, ITitleActionSource actionSource)
			throws TitleValidationException;

	/**
	 * Ask to update title to given instance
	 * 
	 * @param title
	 * @param validate
	 * @return already updated title
	 * @throws TitleValidationException
	 */
	public ISavedTitle update(Title title, boolean validate, ITitleActionSource actionSource)
			throws TitleValidationException;

	/**
	 * Ask to update title to given instance Version validation is performed.
	 * 
	 * @param title
	 * @return already updated title
	 * @throws TitleValidationException
	 * 
	 */
	public ISavedTitle update(Title title, ITitleActionSource actionSource) throws TitleValidationException;

	/**
	 * Takes a primitive long, so handing it a null Long throws NullPointerException at the call
	 * site. The two-argument overload takes a boxed Long.
	 */
	public void updateDistributionStatus(long titleId) throws TitleValidationException;
	
	/**
	 * Updates the distribution status of titles
	 * 
	 * @param titleId
	 * @param status
	 */
	void updateDistributionStatus(Long titleId, String status);

	public void updateProcessingStatus(Title apiTitle) throws TitleValidationException;

    /**
     * Will perform rollback operation of title to given version. If keepHistory == <b>true</b> then the title fetched
     * by the version will be persisted as latest version with appropriate historyId and newer history items will be
     * deleted. If keepHistory == <b>false</b> then title fetched by the version will be persisted as latest version
     * with appropriate historyId, but the newer history items, if any - will remain
     *
     * @param titleId
     * @param versionId
     * @param keepHistory
     * @param actionSource
     * @return Title already persisted as new version
     * @throws TitleValidationException
     */
    public ISavedTitle rollback(Long titleId, String versionId, boolean keepHistory, ITitleActionSource actionSource) throws TitleValidationException;

	// region delete(Long titleId)

	/**
	 * Will call delete(titleId, forceDelete=<code>false</code>)
	 * 
	 * @param titleId
	 */
	public boolean delete(Long titleId);

	/**
	 * Deletes given title.
	 * 
	 * @param titleId
	 *            ID of title to delete
	 * @param forceDelete
	 *            a flag if <b>true</b> will delete title no matter what state
	 *            it's in. E.g. if title is in INGESTING state, which can't be
	 *            deleted, if force delete is true, title will be deleted.
	 * @return <code>true</code> if title was deleted, <code>false</code> otherwise
	 */
	public boolean delete(Long titleId, boolean forceDelete);

	// endregion

	// region get(Long titleId)
	/**
	 * Get a fetched by id title instance
	 * 
	 * @param titleId
	 * @return fetched title instance
	 */
	public Title get(Long titleId);

	/**
	 * Get a fetched by id title instance
	 * 
	 * @param titleId
	 * @return fetched title instance
	 */
	public Title get(Long titleId, boolean includeDetails) throws TitlePersistenceException;

	/**
	 * Gets title entity with lock to update.
	 * 
	 * @param titleId
	 * @return Title title instance
	 */
	public Title getForUpdate(Long titleId) throws TitlePersistenceException;

	/**
	 * Gets title entity object with limited fields by the given title id.
	 * 
	 * @param titleId
	 *            of title to fetch.
	 * @param fields
	 *            specific list to fetch. Example "id,uri".
	 * @return Title instance
	 * @throws TitlePersistenceException
	 */
	Title get(Long titleId, String fields) throws TitlePersistenceException;

	/**
	 * 	
	 * @deprecated use get(Long titleId, boolean includeDetails).
	 */
	@Deprecated
	public Title getWithHistory(Long titleId) throws TitlePersistenceException;

	
	Long getIDByAssetID(Long assetId);
	// endregion

	// region isExisting(Long titleId)
	/**
	 * Determine if title with given id is active.
	 * 
	 * @param titleId
	 */

	public boolean isActive(Long titleId);

	/**
	 * Determine if title existing. I.e if title with given id exists.
	 * 
	 * @param titleId
	 */

	public boolean isExisting(Long titleId);

	/**
	 * Returns nothing and declares no checked exception, so a missing title can only be reported
	 * through an unchecked exception.
	 */
	void verifyTitleExists(Long id);

	// endregion

	/**
	 * Returns a list of validation message for this title. If title is valid,
	 * list is empty
	 * 
	 * @param title
	 * @param forcUpdate
	 */
	public List<TitleValidationMessage> validate(Title title, boolean forcUpdate) throws TitleValidationException;

	/**
	 * Transitions the title to RETIRED state
	 * 
	 * @param titleId
	 * @param actionSource
	 */
	public ISavedTitle retire(Long titleId, ITitleActionSource actionSource);

	/**
	 * Transitions the title to RETIRED state
	 * 
	 * @param titleId
	 * @param actionSource
	 * @param force
	 */
	public ISavedTitle retire(Long titleId, ITitleActionSource actionSource, boolean force);

	//region normalize(Title title, String ...more)
	/**
	 * @deprecated use normalizeTitle(Title, String).
	 */
	@Deprecated
	public Title normalize(Title title, String partnerName);
	
	/**
	 * Replaces the deprecated normalize. It returns NormalizedItem rather than Title, so callers
	 * moving over must change the result type.
	 */
	public NormalizedItem normalizeTitle(Title title, String partnerName);
	
	/**
	 * @deprecated use normalizeTitleWithMetadataEnhancement(Title, String, String).
	 */
	@Deprecated
	public Title normalizeWithMetadataEnhancement(Title title, String partnerName, String requestor);
	
	public NormalizedItem normalizeTitleWithMetadataEnhancement(Title title, String partnerName, String requestor);
	
	public ISavedTitle save(Title title, ITitleActionSource actionSource) throws TitleValidationException;

	/**
	 * Local only; ITitleManagerRemote has no savePlannerTitle.
	 */
	public ISavedTitle savePlannerTitle(Title title, ITitleActionSource actionSource) throws TitleValidationException;

	public ISavedTitle associateTitleToSeries(Long titleId, Long parentId, Long seasonId, ITitleActionSource actionSource)
			throws TitleValidationException;

	public void dissociateTitleFromSeries(Long titleId) throws TitleValidationException;

	public String getProperty(Long titleId, String propertyName);

	/**
	 * Get a list of properties for the given titles 
	 * @param ids
	 * @param propertyName
	 */
	public List<TitleProperty> getProperties(List<Long> ids, String propertyName);
	/**
	 * Both interfaces offer this overload. The grouped overload below and the list form of
	 * getProperties above are local only.
	 */
	public void setProperty(Long titleId, String propertyName, String value);

	/**
	 * Sets a title property but uses the specified group instead of the default every time.
	 * 
	 * @param titleId
	 * @param propertyName
	 * @param group for the property
	 * @param value
	 */
	public void setProperty(Long titleId, String propertyName, String value, String group);
	
	/**
	 * Returns all title properties
	 * @param titleId
	 * @return map of key, value properties
	 */
	public Map<String, String> getProperties(Long titleId);

	/**
	 * Returns a boxed Long; unboxing a null result into a long throws NullPointerException.
	 */
	public Long getPartnerId(Long titleId);

	/**
	 * titleId is a primitive long here, while most methods in this interface take Long.
	 */
	public void saveProcessingStatus(long titleId, TitleProcessingStatus status,
			ITitleActionSource actionSource) throws TitleValidationException;

	boolean isOriginalTitle(long titleId);

	public void addTitleToOffer(Long titleId, Long offerId, ITitleActionSource actionSource)
					throws TitleValidationException;

	/**
	 * List form of addTitleToOffer; both declare TitleValidationException.
	 */
	public void addTitleListToOffer(List<Long> titleIds, Long offerId, ITitleActionSource actionSource)
					throws TitleValidationException;
	
	/**
	 * This method will create the child titles and add the parents to the association list
	 * @param titleIds
	 * @param parentId
	 */
	public void addTitleAssociation(List<Long> titleIds, Long parentId);
	
	/**
	 * This method will remove any existent association between the given list of titleIds and the parentId
	 * @param titleIds
	 * @param parentId
	 */
	public void removeAssociation(List<Long> titleIds, Long parentId);

	/**
	 * Remove all children and its validations of a given parent
	 * @param parentId
	 */
	public void removeAllReferencedTitles(Long parentId);

	public void removeTitleFromOffer(Long titleId, Long offerId, ITitleActionSource actionSource)
					throws TitleValidationException;

	public void removeTitleListFromOffer(List<Long> titleIds, Long offerId, ITitleActionSource actionSource)
					throws TitleValidationException;
	
	public List<Long> getReferencedTitleIdsFromOffer(Long offerId) throws TitleValidationException;
	
	/**
	 * Local only, like the paged getReferencedTitleIdsFromOffer below. It takes the offer id under
	 * the name parentId.
	 */
	public Long getTotalRefTitleCountByOfferId(Long parentId);
	
	/**
	 * Paged overload. Neither it nor the count above is exposed on ITitleManagerRemote.
	 */
	public List<Long> getReferencedTitleIdsFromOffer(PagingInfo pi, Long offerId) throws TitleValidationException;

	public void addTitleToOfferValidation(Long titleId);

	public boolean isOffer(Long titleId) throws TitleValidationException;
	
	/**
	 * Unlike isOffer(Long), this checks a Title already in hand and declares no checked exception.
	 * Local only.
	 */
	public boolean isOffer(Title title);

	public List<Long> getOfferIds(Long titleId) throws TitleValidationException;

	public boolean isPackage(Long titleId) throws TitleValidationException;

	public String getPriority(Long titleId);
	
	public void updateDistributionDate(Long titleId, Date date);
	
	/**
	 * A class implementing both this and ITitleManagerRemote provides one method for this
	 * signature. The parameter is named partitions there, and parameter names play no part in
	 * matching.
	 */
	public long getClusterWideSearchCount(Set<String> classIds, String luceneQuery) throws TitleValidationException;
	
	/**
	 * Local only, together with getTotalItemsCount; both take a boxed Long titleId.
	 */
	public Collection<ProgressItem> getTitleHistory(Long titleId, Long time);
	public Integer getTotalItemsCount(Long titleId);
}
