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
 * Remote EJB view. Arguments and results are passed by value, so Title and the other types
 * crossing it must be serializable. Changes the bean makes to a passed Title do not reach the
 * caller, which must use the returned value instead. It offers fewer operations than
 * ITitleManager; for example, it has no getForUpdate or savePlannerTitle.
 */
@Remote
public interface ITitleManagerRemote extends ITitleAssetManager, ITitleDocumentManager, Service {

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
	 * Primitive long: a null Long held by the caller is unboxed and throws NullPointerException
	 * before any remote call is made.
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
	public Title get(Long titleId) throws TitlePersistenceException;

	/**
	 * Get a fetched by id title instance
	 * 
	 * @param titleId
	 * @return fetched title instance
	 */
	public Title get(Long titleId, boolean includeDetails) throws TitlePersistenceException;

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
	 * @deprecated use get(Long titleId, boolean
	 *             includeDetails).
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
	 * Returns nothing and declares no checked exception, so a missing title can only surface as an
	 * unchecked exception.
	 */
	void verifyTitleExists(Long id);

	// endregion

	/**
	 * Returns a list of validation message for this title. If title is valid,
	 * list is empty
	 * 
	 * @param title
	 * @param update
	 */
	public List<TitleValidationMessage> validate(Title title, boolean update) throws TitleValidationException;

	/**
	 * Transitions the title to RETIRED state
	 * 
	 * @param actionSource
	 */
	public ISavedTitle retire(Long titleId, ITitleActionSource actionSource);

	/**
	 * Transitions the title to RETIRED state
	 * 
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
	 * Replaces the deprecated normalize. The NormalizedItem comes back by value, so later changes
	 * to it stay on the caller's side.
	 */
	public NormalizedItem normalizeTitle(Title title, String partnerName);
	
	/**
	 * @deprecated use normalizeTitleWithMetadataEnhancement(Title, String, String).
	 */
	@Deprecated
	public Title normalizeWithMetadataEnhancement(Title title, String partnerName, String requestor);
	
	public NormalizedItem normalizeTitleWithMetadataEnhancement(Title title, String partnerName, String requestor);
	
	/**
	 * Because arguments cross by value, the passed Title is not updated by the bean; use the
	 * returned ISavedTitle.
	 */
	public ISavedTitle save(Title title, ITitleActionSource actionSource) throws TitleValidationException;

	public ISavedTitle associateTitleToSeries(Long titleId, Long parentId, Long seasonId, ITitleActionSource actionSource)
			throws TitleValidationException;

	public void dissociateTitleFromSeries(Long titleId) throws TitleValidationException;

	public String getProperty(Long titleId, String propertyName);

	/**
	 * There is no grouped overload here, unlike ITitleManager.
	 */
	public void setProperty(Long titleId, String propertyName, String value);

	/**
	 * Returns all title properties
	 * @param titleId
	 * @return map of key, value properties
	 */
	public Map<String, String> getProperties(Long titleId);

	public Long getPartnerId(Long titleId);

	public void saveProcessingStatus(long titleId, TitleProcessingStatus status,
			ITitleActionSource actionSource) throws TitleValidationException;

	boolean isOriginalTitle(long titleId);

	public void addTitleToOffer(Long titleId, Long offerId, ITitleActionSource actionSource)
					throws TitleValidationException;

	public void addTitleListToOffer(List<Long> titleIds, Long offerId, ITitleActionSource actionSource)
					throws TitleValidationException;
	
	/**
	 * ITitleManager's removeAssociation and removeAllReferencedTitles are absent here, so remote
	 * callers can add associations but cannot remove them through this interface.
	 */
	public void addTitleAssociation(List<Long> titleIds, Long parentId);

	public void removeTitleFromOffer(Long titleId, Long offerId, ITitleActionSource actionSource)
					throws TitleValidationException;

	public void removeTitleListFromOffer(List<Long> titleIds, Long offerId, ITitleActionSource actionSource)
					throws TitleValidationException;
	
	/**
	 * Only the unpaged form exists remotely, so the whole id list is built and serialized in one
	 * call.
	 */
	public List<Long> getReferencedTitleIdsFromOffer(Long offerId) throws TitleValidationException;

	public void addTitleToOfferValidation(Long titleId);

	public boolean isOffer(Long titleId) throws TitleValidationException;

	public List<Long> getOfferIds(Long titleId) throws TitleValidationException;

	public boolean isPackage(Long titleId) throws TitleValidationException;

	public String getPriority(Long titleId);
	
	public void updateDistributionDate(Long titleId, Date date);

	/**
	 * Same signature as ITitleManager.getClusterWideSearchCount, where the parameter is named
	 * classIds; that difference does not matter to a class implementing both.
	 */
	public long getClusterWideSearchCount(Set<String> partitions, String luceneQuery) throws TitleValidationException;
}
