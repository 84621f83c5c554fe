/*
 * Manages the life cycle of titles: create, update, rollback, retire and delete, along with title
 * properties, series links and offer (title group) membership. Most write paths run through
 * saveOrRollback. It auto-fills the title, validates it, picks a status, runs
 * ITitlePersistCallback hooks around persistence, updates thumbnails, posts events and records
 * progress statuses. Reads and the file and document helpers go to the persistence service, asset
 * manager and document manager that start() wires up, so start() must run before any other method.
 * Distribution, processing-status, retire and series changes reindex the title in ElasticSearch.
 * Retire defers physical file removal to commit, and delete registers an index resync for
 * rollback.
 */
package com.sysavio.watchpoint.pmm.title;

import com.ericsson.cms.content.util.ContentServerException;
import com.ericsson.cms.content.util.ContentServerUtil;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.search.ElasticSearchTitleCallback;
import com.ericsson.cms.search.IElasticSearchService;
import com.ericsson.cms.sites.core.SiteManagementException;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.portal.util.transaction.TransactionalRegister;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldName;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.metadatamanager.search.AssetSearchService;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.specimpl.ttv.TTVSpecHandler;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.pmm.core.ITitleStatusService;
import com.sysavio.watchpoint.pmm.core.InactiveTitleException;
import com.sysavio.watchpoint.pmm.core.PMMRuntimeException;
import com.sysavio.watchpoint.pmm.core.TitlePersistenceException;
import com.sysavio.watchpoint.pmm.core.TitlePropertyManager;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.ProgressItem;
import com.sysavio.watchpoint.pmm.entities.SaveResult;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleDistributionStatus;
import com.sysavio.watchpoint.pmm.entities.TitleProcessingStatus;
import com.sysavio.watchpoint.pmm.entities.TitleProperty;
import com.sysavio.watchpoint.pmm.entities.TitleResource;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.entities.event.TitleStatusUpdatedEvent;
import com.sysavio.watchpoint.pmm.entities.event.TitleUpdatedEvent;
import com.sysavio.watchpoint.pmm.title.autofill.AutoFillService;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;
import com.sysavio.watchpoint.pmm.util.CommonPath;
import com.sysavio.watchpoint.pmm.util.NormalizedItem;
import com.sysavio.watchpoint.pmm.util.RulesEngineFacade;
import com.sysavio.watchpoint.pmm.util.lock.HazelcastLock;
import com.sysavio.workflow.core.event.DefaultMediator;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Implements ITitleManager as a registry service. Between calls it keeps no per-title state, only
 * the collaborators wired in start() and the lazily created thumbnail handler.
 */
public class TitleManager implements ITitleManager {
	/**
	 * All collaborators below are assigned in start(), except thumbnailHandler, which
	 * getThumbnailHandler creates on first use. statusService and ccService can also be replaced
	 * through their setters after start().
	 */
	private ITitlePersistenceService titlePersistenceService;
	private ITitleStatusService statusService;
	private ITitleAssetManager titleAssetManager;
	private ITitleDocumentManager titleDocumentManager;
	private TitleValidator titleValidator;
	private TitleThumbnailHandler thumbnailHandler;
	private ITitleSearchService titleSearchService;
	private IContentClassService ccService;

	private static final String SERVICE_NAME = "Title Manager Service";

	static final String FILE_LOOKUP_KEY_XPATH = "/Fields/CustomFields/CustomField[@name=LookupKey]/@value";
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(TitleManager.class));
	private static final String COULD_NOT_UPDATE_ELASTICSEARCH = "Could not update ElasticSearch. ";
	private static final String TITLE_CANNOT_BE_NULL = "Title cannot be null. ";
	private static final String CONTENT_EVENT_NAME_CANNOT_BE_NULL = "Param contentEventName can't be null. ";
	private static final String TITLE_ID_CANNOT_BE_NULL = "Title ID cannot be null. ";
	private static final String OFFER_ID_CANNOT_BE_NULL = "Offer ID cannot be null. ";
	private static final String TITLE_NOT_ACTIVATE = "Cannot update title since it is not active.";
	private static final String OFFER_NOT_ACTIVATE = "You cannot update offer title since it is not active";


	private static final String TITLE_ID  = "titleId";
	/**
	 * retire removes any asset that has this field, even an empty one. isOriginalAsset treats an
	 * asset as original only when the field is missing or its value is empty.
	 */
	private static final String SOURCE_ASSET_ID_XPATH = "/Fields/Derived/SourceAssetId";
	/**
	 * Matches a folder name of exactly four letters followed by sixteen digits, or of exactly
	 * thirteen digits. For example "abcd0000000000000001" and "1234567890123" match, while
	 * "abc123" and "12345678901234" do not. isMasterID uses it to decide which parent folders may
	 * be collected whole on retirement.
	 */
	private static final String FOLDER_NAME_PATTERN_REGEX = "^[A-Za-z]{4}[0-9]{16}$|^[0-9]{13}$";

	/**
	 * These four format strings are filled by addRefTitleChangedProgress. The offer messages get
	 * the comma-joined ids of the titles, and the title messages get the offer id.
	 */
	private static final String ADD_OFFER_PROGRESS_VAL = "Added referenced titles %s.";
	private static final String REMOVE_OFFER_PROGRESS_VAL = "Removed referenced titles %s.";
	private static final String ADD_TITLE_PROGRESS_VAL = "Added to offer %s.";
	private static final String REMOVE_TITLE_PROGRESS_VAL = "Removed from offer %s.";

	/**
	 * Rejects a title that already has an ID. It then takes the update-title lock for the asset's
	 * spec identifier and calls unlockAfterTx before saving with status "CREATED". Metrics are
	 * logged only when the result carries a title. Validation runs with the given draft flag, not
	 * the rules path, so errors are not turned into a draft here.
	 */
	@Override
	@Transactional
	public ISavedTitle create(Title title, boolean draft, ITitleActionSource source) throws TitleValidationException {
		if (title.getId() != null) {
			throw new TitlePersistenceException("Cannot create title since ID is already defined.");
		}

		String identifier = getIdentifier(title.getAsset());
		// A blank or null identifier means no lock is taken. That happens with no spec handler, or
		// with a TTV asset that lacks an Id field.
		if (StringUtils.isNotBlank(identifier)) {
			HazelcastLock lock = HazelcastLock.getUpdateTitleLock(identifier);
			lock.lock();
			lock.unlockAfterTx();
		}
		ISavedTitle titleObject = save(title, false, draft, source, "CREATED");
		if (titleObject.getTitle() != null) {
			TitleUtil.buildTitleMetricsLog(titleObject.getTitle(), TitleOperationTypeEnum.Created);
		}

		return titleObject;
	}

	/**
	 * Builds a key from the first spec handler registered for validation only. For a non-TTV
	 * handler the spec identifier values are joined with underscores, so values "A" and "B" give
	 * "A_B". For a TTV handler the /Fields/Identifier/Id value is used. Returns null when there is
	 * no handler, or when a TTV asset has no such field.
	 */
	private String getIdentifier(Asset asset) {
		ISpecHandler specHandler = null;
		if (asset.getSpecHandlersForValidation() != null &&
				!asset.getSpecHandlersForValidation().isEmpty()) {
			Iterator<ISpecHandler> iteratorSpecHandler = asset.getSpecHandlersForValidation().iterator();
			specHandler = iteratorSpecHandler.next();
		}
		if (specHandler != null) {
			if (!(specHandler instanceof TTVSpecHandler)) {
				return StringUtils.join(specHandler.extractId(asset).getSpecIdentifiers().values(), "_");
			}
			//If it is TTV SpecHandler, we get Identifier differently
			Field id = asset.getField("/Fields/Identifier/Id");
			if (id != null) {
				return id.getValue();
			}
		}

		return null;
	}

	/**
	 * Inactive titles get an InactiveTitleException. Otherwise the title is saved with
	 * validateForTitleStatus false, so the given draft flag alone decides whether the result is a
	 * DRAFT or gets a computed status.
	 */
	@Override
	@Transactional
	public ISavedTitle update(Title title, boolean draft, ITitleActionSource source) throws TitleValidationException {
		if (!isActive(title.getId())) {
			throw new InactiveTitleException(TITLE_NOT_ACTIVATE);
		}

		return save(title, false, draft, source, "UPDATED");

	}

	/**
	 * Recomputes a master title's distribution status from the per-site status map. The status and
	 * date are stored with direct named-query updates, not a full save through saveOrRollback, so
	 * no persist callbacks or validation run. Site copies and inactive titles are rejected before
	 * anything is written. The search index is always updated last with the in-memory title.
	 */
	@Override
	@Transactional
	public void updateDistributionStatus(long titleId) {
		Title title = get(titleId);
		if ((title.isCopy())) {
			logger.error("To be used only for master titles and not site titles");
			throw new TitlePersistenceException("To be used only for master titles and not site titles");
		}

		if (!isActive(title.getId())) {
			throw new InactiveTitleException(TITLE_NOT_ACTIVATE);
		}

		Map<String, String> siteDistributionStatusMap = titlePersistenceService.getSiteDistributionStatusMap(title.getId());

		// The aggregation rules live in TitleUtil. The result is written to the in-memory title,
		// which is used for indexing, and to storage through the named query below.
		TitleDistributionStatus tds = TitleUtil.getAggregatedDistributionStatus(siteDistributionStatusMap);
		logger.info(String.format("master title %d aggregate distribution status is %s", titleId, tds.name()));
		// Captured before the title is changed, so setE2EDistributionFlag and the transition check
		// below can tell a real change from a repeated recomputation.
		TitleDistributionStatus previousDistributionStatus = title.getDistributionStatus();
		title.setDistributionStatus(tds);
		updateDistributionStatus(title.getId(), tds.toString());

		setE2EDistributionFlag(title, tds, previousDistributionStatus);

		// The date is set only for DISTRIBUTED, and any other aggregate clears it. For example, a
		// move from DISTRIBUTED to FAILED stores a null distribution date.
		Date date = null;
		if (tds == TitleDistributionStatus.DISTRIBUTED)
			date = new Date();
		// The previous date is captured before clearing. buildTitleE2ELog reads a null previous
		// date as a first-time distribution.
		Date previousDistributionDate = title.getDistributionDate();
		title.setDistributionDate(date);
		updateDistributionDate(title.getId(), date);
		// Checks against the status captured before the update. Re-running while DISTRIBUTED is
		// already stored logs neither metrics nor E2E timing.
		if (previousDistributionStatus != TitleDistributionStatus.DISTRIBUTED &&
				tds == TitleDistributionStatus.DISTRIBUTED) {
			TitleUtil.buildTitleMetricsLog(title, TitleOperationTypeEnum.Distributed);
			this.buildTitleE2ELog(title, previousDistributionDate);
		}
		updateTitleInES(title);

	}

	/**
	 * Writes the end-to-end timing only on a title's first distribution. That requires no earlier
	 * distribution date, a TITLE READY item and exactly one DISTRIBUTION DISTRIBUTED item. Titles
	 * with a failure progress item go to the abnormal log instead of the normal one.
	 */
	protected void buildTitleE2ELog(Title title, Date previousDistributionDate) {
		Date readyDate = getTitleReadyDate(title);
		if (previousDistributionDate == null && readyDate != null) {
			//indicating this title is being distributed for the first time.
			long titleDistributionTime = (System.currentTimeMillis() - readyDate.getTime())/1000;
			// Seconds are truncated by integer division. A title ready at 10:00:00 and distributed
			// at 10:05:30 gives 330. A gap under one second gives 0 and is not logged.
			if (titleDistributionTime > 0 && isFirstTimeToBeDistributed(title)) {
				if (isNormalE2ETitle(title)) {
					TitleUtil.buildNormalTitleE2ELog(title, titleDistributionTime);
				}
				else {
					TitleUtil.buildAbnormalTitleE2ELog(title,titleDistributionTime);
				}
			}
		}
	}

	/**
	 * Sends a system-sourced progress status only on entering FAILED or entering DISTRIBUTED.
	 * Repeated recomputations with an unchanged aggregate therefore add no duplicate items.
	 * isFirstTimeToBeDistributed counts items with the name used here.
	 */
	protected void setE2EDistributionFlag(Title title, TitleDistributionStatus tds,
			TitleDistributionStatus previousDistributionStatus) {
		if (previousDistributionStatus != TitleDistributionStatus.FAILED
				&& tds == TitleDistributionStatus.FAILED) {
			statusService.sendStatus(title, "DISTRIBUTION FAILED", null,
					true,"System","System", "System");
		}
		if (previousDistributionStatus != TitleDistributionStatus.DISTRIBUTED
				&& tds == TitleDistributionStatus.DISTRIBUTED) {
			statusService.sendStatus(title, "DISTRIBUTION DISTRIBUTED", null,
					true,"System","System", "System");
		}
	}

	/**
	 * Writes only the processing-status column through a named query, in a transaction begun and
	 * committed on the current session, then reindexes the title. Site copies and inactive masters
	 * are skipped with a warning, not an exception, unlike updateDistributionStatus. The title's
	 * processing status must be non-null, since toString() is called on it.
	 */
	@Transactional
	public void updateProcessingStatus(Title title) throws TitleValidationException {
		if ((title.isCopy())) {
			logger.warn("Processing status not updated for site title. Title Id=" + title.getId());
			return;

		}
		if (!isActive(title.getId())) {
			logger.warn("Processing status not updated for inactive master title. Title Id=" + title.getId());
			return;
		}
		TitleProcessingStatus tps = title.getProcessingStatus();
		Session session = HibernateContext.getContext().getCurrentSession();
		Transaction trans = session.beginTransaction();
		session.getNamedQuery("Title.udpateProcStatus")
				.setString("proc_status", tps.toString())
				.setLong(TITLE_ID, title.getId())
				.executeUpdate();
		trans.commit();
		updateTitleInES(title);
		logger.debug("Updated processing status of master title " + title.getId() + " with status " + tps);
	}

	/**
	 * Scans every progress item for the earliest TITLE READY timestamp, comparing names without
	 * regard to case. Returns null when there is none, which stops the E2E log in
	 * buildTitleE2ELog.
	 */
	protected Date getTitleReadyDate(Title title) {
		Collection<ProgressItem> items = title.getProgressItems();
		Date earliestReadyDate = null;
		for (ProgressItem item : items) {
			if ("TITLE READY".equalsIgnoreCase(item.getName())) {
				Date itemDate = item.getTimestamp();
				if(earliestReadyDate == null || itemDate.getTime() < earliestReadyDate.getTime() )
					earliestReadyDate = itemDate;
			}
		}
		return earliestReadyDate;
	}

	protected boolean isNormalE2ETitle(Title title) {
		//Title is a normal ingested title without "CONTENT PROCESSING FAILED" and "DISTRIBUTION FAILED" progress items
		boolean isNormal = true;
		Collection<ProgressItem> items = title.getProgressItems();
		// Stops at the first failure item found. An empty progress collection counts as normal.
		for (ProgressItem item : items) {
			if ("CONTENT PROCESSING FAILED".equalsIgnoreCase(item.getName()) || "DISTRIBUTION FAILED".equalsIgnoreCase(item.getName()) ){
				isNormal = false;
				break;
			}
		}
		logger.info("title " + title.getId() + "is normal:" + isNormal);
		return isNormal;
	}

	protected boolean isFirstTimeToBeDistributed (Title title) {
		//Only one "DISTRIBUTION DISTRIBUTED" progress item means the title is distributed for the first time.
		Collection<ProgressItem> items = title.getProgressItems();
		List<ProgressItem>  distItems = items.stream().filter(
				item -> "DISTRIBUTION DISTRIBUTED".equalsIgnoreCase(item.getName()))
				.collect(Collectors.toList());
		// Zero matches and two or more matches both give false. So a later redistribution never
		// logs again, and neither does a title whose DISTRIBUTED item is missing.
		return distItems.size() == 1;
	}

	/**
	 * This update path runs the full rules validation (validateForTitleStatus true). Inactive
	 * titles still throw first. Validator errors demote the save to a draft and come back in the
	 * result's messages, so the title is persisted even when it fails validation.
	 */
	@Override
	@Transactional
	public ISavedTitle update(Title title, ITitleActionSource source) throws TitleValidationException {

		if (!isActive(title.getId())) {
			throw new InactiveTitleException(TITLE_NOT_ACTIVATE);
		}
		//Saved as not draft; a failed rules validation turns it into a draft in saveOrRollback
		boolean draft = false;
		return save(title, true, draft, source, "UPDATED");

	}
	
	/**
	 * Routes create and both update overloads into saveOrRollback with no version, rollback off
	 * and planner mode off. statusName is kept as the progress item name unless the save becomes a
	 * draft.
	 */
	private ISavedTitle save(Title title, boolean validateForTitleStatus, boolean draft, ITitleActionSource source, String statusName) throws TitleValidationException {
		return saveOrRollback( title, null, validateForTitleStatus, draft, source, statusName, false, false);
	}


	/**
	 * Restores an earlier version. It loads the current title for update and replaces only its
	 * asset with the asset of the requested version. Identity and the other current fields stay,
	 * and the metadata comes from the old version. Inactive titles and DRAFT target versions are
	 * refused with TitlePersistenceException before anything changes.
	 */
	@Override
	@Transactional
	public ISavedTitle rollback(Long titleId, String version, boolean draft, ITitleActionSource source) throws TitleValidationException {
		if (!isActive(titleId)) {
			throw new TitlePersistenceException("Cannot rollback title since it is not active.");
		}

		Title title = getForUpdate(titleId);
		// getStatus(version) reads the status of the requested version, not the current one. That
		// way a rollback can never target a stored draft.
		if (title.getStatus(version) == TitleStatus.DRAFT) {
			throw new TitlePersistenceException("Cannot rollback to a DRAFT version.");
		}

		Title oldTitle = get(titleId, version);
		title.setAsset(oldTitle.getAsset());

		return rollback(title, version, draft, source);
	}
	
	/**
	 * Persistence goes through titlePersistenceService.rollback with the version, and the progress
	 * item is "ROLLED BACK". Validation uses the draft flag, not the rules path.
	 */
	private ISavedTitle rollback(Title oldTitle, String version, boolean draft, ITitleActionSource source) throws TitleValidationException {
		return saveOrRollback( oldTitle, version, false, draft, source, "ROLLED BACK", true, false);
	}

	/**
	 * The shared save pipeline, and the order of its steps matters. Auto-fill runs before
	 * validation, so filled-in values are checked. The status is set before the stored asset is
	 * reloaded and compared. Before and after callbacks bracket persistence. Events and progress
	 * statuses are sent only after persistence. There are three validation modes: planner titles
	 * skip rules, validateForTitleStatus runs rules and downgrades to draft, and otherwise
	 * validate(title, draft) is used.
	 */
	private ISavedTitle saveOrRollback(Title title, String version, boolean validateForTitleStatus, boolean draft, 
			ITitleActionSource source, String statusName, boolean isRollback, boolean isPlannerTitle) throws TitleValidationException {
		// Autofill logic
		// Get the package specification
		ISpecificationManager specManager = getService(ISpecificationManager.class);
		UISpecification uiSpec = specManager.getUISpecification(UISpecification.Type.PACKAGE);

		// A lookup exception is only logged. The null check below turns both a failed lookup and a
		// missing class into a TitleValidationException holding one Error message on the
		// ContentClass field, so nothing is persisted.
		ContentClass contentClass = null;
		try {
			contentClass = ccService.getContentClassById(title.getContentClassId());
		} catch (ContentClassPersistenceException ex) {
			logger.error("Exception: ", ex);
		}
		if (contentClass == null) {
			String errorMessage = "Unable to get content class with id: " + title.getContentClassId();
			TitleValidationMessage msg = TitleValidationMessage.createMessage(TitleValidationMessage.Type.Error,
					"ContentClass", errorMessage);
			List<TitleValidationMessage> list = new ArrayList<>(1);
			list.add(msg);
			throw new TitleValidationException(list);
		}
		// Auto-fill changes the title in place, using the package UI specification and the title's
		// content class.
		AutoFillService autoFillService = getAutoFillService(uiSpec, contentClass, title);
		autoFillService.autoFill();
		
		long t1 = System.currentTimeMillis();
		List<TitleValidationMessage> messages = null;
		if (isPlannerTitle) {
			messages = titleValidator.validateWithoutRules(title);
		} else {
			if (!validateForTitleStatus) {
				//run title validation
				messages = validate(title, draft);
			} else {
				// Errors returned here do not stop the save. They force the draft flag, which then
				// drives the DRAFT status, the draft progress name and the skipped events below.
				messages = titleValidator.validate(title);
				if (TitleValidator.hasErrors(messages)) {
					draft = true;
					logger.debug(String.format("Rules validation failed, save title as draft for title id = %d", title.getId()));
				}
			}
		}
		long t2 = System.currentTimeMillis();
		logger.debug(String.format("Time taken to validate - time:%d ms, titleId = %d, originalTitleId = %d",
				t2 - t1, title.getId(), title.getOriginalId()));
		// The status before this save. It is compared after persistence to decide whether a
		// TitleStatusUpdatedEvent must be posted.
		TitleStatus oldStatus = title.getStatus();
		// On update a planner title keeps its status, and only a new one becomes PLANNED. A
		// non-planner draft becomes DRAFT. Every other title gets a status computed by
		// statusService from its content class.
		if (isPlannerTitle) {
			//Set to PLANNED for new planned title
			if (title.getId() == null) {
				title.setStatus(TitleStatus.PLANNED);
			}
		} else {
			if (draft) {
				title.setStatus(TitleStatus.DRAFT);
			} else {
				statusService.updateTitleStatus(title, contentClass);
			}
		}
		//set title create date
		if (title.getCreateDate() == null) {
			title.setCreateDate(new Date());
		}

		// Last-modified time is refreshed on every save, including drafts and rollbacks.
		title.setLastModifiedTime(new Date());
		//set retire title's retirement date back to null
		title.setRetirementDate(null);

		// oldTitle is built only when the asset already has a positive id, meaning it was stored
		// before. It carries the asset reloaded from storage for the revision check and the
		// thumbnail comparison. For a new asset (id 0 or lower) it stays null.
		Title oldTitle = null;
		if (title.getAsset() != null && title.getAsset().getId() > 0) {
			Asset rootAsset = titlePersistenceService.getAsset(title.getAsset().getId());

			oldTitle = new Title(title.getId());
			oldTitle.setAsset(rootAsset);
			long t3 = System.currentTimeMillis();
			logger.debug(String.format("Time taken to getmetadata - time: %d ms, titleId = %d, originalTitleId = %d",
					t3 - t2, title.getId(), title.getOriginalId()));
		}

		// Runs before the comparison, so changes made by before-persist callbacks count toward
		// deciding whether a new asset revision is needed.
		beforePersist(title);
		long t3 = System.currentTimeMillis();
		ITitleCompareService compareService = getService(ITitleCompareService.class);
		// A new asset revision is requested only when the compare service reports a difference
		// from the stored title. With oldTitle null, the outcome is left to ITitleCompareService.
		boolean createAssetRevision = compareService.areTitlesDifferent(title, oldTitle);
		logger.debug("is oldTitle exist: " + (oldTitle != null)
				+ ", areTitlesDifferent: " + createAssetRevision);
		// A rollback persists against the given version. A regular save passes the revision
		// decision instead.
		if (isRollback) {
			titlePersistenceService.rollback(title, version);
		} else {
			titlePersistenceService.save(title, createAssetRevision);
		}
		long t4 = System.currentTimeMillis();
		logger.debug(String.format("Time taken to persist - time: %d ms, titleId = %d, originalTitleId = %d",
				t4 - t3, title.getId(), title.getOriginalId()));
		onPersist(title);

		// Thumbnails are updated after persistence and callbacks, with oldTitle (possibly null) as
		// the basis for comparison.
		updateThumbnail(title, oldTitle);
		
		//Post status and title update events for non-draft titles
		if(!draft) {
			if (title.getStatus() != oldStatus) {
				TitleStatusUpdatedEvent event = new TitleStatusUpdatedEvent(this, title, oldStatus, title.getStatus());
				DefaultMediator.getInstance().sendAsync(event);
			}

			TitleUpdatedEvent titleUpdatedEvent = new TitleUpdatedEvent(this, title);
			DefaultMediator.getInstance().sendAsync(titleUpdatedEvent);
		}
		//Add Progress Item stating the current status
		String newStatusName = statusName;
		// Draft saves rename the progress item. "CREATED" becomes "CREATED AS DRAFT", and any
		// other name, including "UPDATED" and "ROLLED BACK", becomes "UPDATED AS DRAFT".
		if (draft) {
			if (statusName.equals("CREATED")) {
				newStatusName = "CREATED AS DRAFT";
			} else {
				newStatusName = "UPDATED AS DRAFT";
			}

		}
		statusService.sendStatus(title, newStatusName, null, true,source.getComponentName(), source.getEntityName(), source.getID());

		//A draft title gets no "VALIDATED" status
		if (!draft) {
			statusService.sendStatus(title, "VALIDATED", null, true,source.getComponentName(), source.getEntityName(), source.getID());
		}
		
		// The result carries the validation messages. When the save was demoted to a draft, these
		// include the errors that caused it.
		return new SaveResult(title, messages);

	}
	/**
	 * oldTitle is null for a title whose asset had no stored id, so the handler must accept a
	 * missing previous state.
	 */
	private void updateThumbnail(Title title, Title oldTitle) {
		getThumbnailHandler().updateThumbnails(title, oldTitle);
	}

	private AutoFillService getAutoFillService(UISpecification uiSpec, ContentClass contentClass, Title title) {
		return new AutoFillService(uiSpec, contentClass, title);
	}

	/**
	 * Finds ITitlePersistCallback implementations with ServiceLoader on every call and invokes
	 * each onBeforePersist in loader order. An exception from one callback is logged, and the
	 * remaining callbacks still run, so a failing callback cannot block the save.
	 */
	private void beforePersist(Title title) {
		ServiceLoader<ITitlePersistCallback> loader = ServiceLoader.load(ITitlePersistCallback.class);
		Iterator<ITitlePersistCallback> serviceIterator = loader.iterator();
		long t1 = System.currentTimeMillis();
		while (serviceIterator.hasNext()) {
			try {
				serviceIterator.next().onBeforePersist(title);
			} catch (Exception ex) {
				logger.error("ITitlePersistCallback.onBeforePersist", ex);
			}
		}
		long t2 = System.currentTimeMillis();
		logger.debug(String.format("Time taken to onBeforePersist - time: %d ms, titleId = %d, originalTitleId = %d",
				t2 - t1, title.getId(), title.getOriginalId()));
	}

	/**
	 * Same discovery and error handling as beforePersist, but runs after persistence. It logs the
	 * time of each callback by class name and the total time of the loop at debug level.
	 */
	private void onPersist(Title title) {
		ServiceLoader<ITitlePersistCallback> loader = ServiceLoader.load(ITitlePersistCallback.class);
		Iterator<ITitlePersistCallback> serviceIterator = loader.iterator();
		long t1 = System.currentTimeMillis();
		while (serviceIterator.hasNext()) {
			try {
				long t2 = System.currentTimeMillis();
				ITitlePersistCallback cb = serviceIterator.next();
				cb.onPersist(title);
				long t3 = System.currentTimeMillis();
				logger.debug(String.format("Time taken to onPostPersist - time: %d ms, class = %s, titleId = %d, originalTitleId = %d",
						t3 - t2, cb.getClass().getName(), title.getId(), title.getOriginalId()));
			} catch (Exception ex) {
				logger.error("ITitlePersistCallback.onPersist", ex);
			}
		}
		long t4 = System.currentTimeMillis();
		logger.debug(String.format("Time taken to onPostPersistTotal - time: %d ms, titleId = %d, originalTitleId = %d",
				t4 - t1, title.getId(), title.getOriginalId()));
	}

	/**
	 * Non-forced delete: a content title still linked to any offer makes this throw
	 * TitleDeleteException.
	 */
	@Transactional
	public boolean delete(Long titleId) {
		return this.delete(titleId, false);
	}

	/**
	 * Returns false without any change for an inactive title. A content title linked to offers is
	 * refused unless forced, and when forced all its offer links are removed first. An offer title
	 * loses all links to its referenced titles. Delete callbacks wrap the persistence delete. The
	 * deleted event goes to the rules engine only for master titles, and metrics are logged only
	 * when storage reports success.
	 */
	@Transactional
	public boolean delete(Long titleId, boolean isForceDelete) {
		if (!isActive(titleId)) {
			return false;
		}
		// If the input title is a content, it needs to check if it's associated
		if (isContent(titleId)) {
			List<Long> associatedOfferIds = null;
			try {
				// getOfferIds also refuses DELETED titles. Any of its validation failures is
				// rethrown as TitleDeleteException.
				associatedOfferIds = getOfferIds(titleId);
			} catch (TitleValidationException e) {
				logger.error("Failed to get associated offers", e);
				throw new TitleDeleteException("Failed to get associated offers", e);
			}
			if (this.isAssociatedOffer(associatedOfferIds)) {
				if (!isForceDelete) {
					throw new TitleDeleteException("OFFER_TITLE", ". This title is associated in Offer Title " + associatedOfferIds);
				}
				titlePersistenceService.removeAllAssociatedOffer(titleId);
			}
		}

		if (this.isOffer(titleId)) {
			titlePersistenceService.removeAllReferencedTitles(titleId);
		}
		// Loaded after the offer links are removed, so the delete callbacks see the title without
		// those associations.
		Title title = getForUpdate(titleId);
		onBeforeDelete(title);
		boolean result = titlePersistenceService.delete(titleId);
		onDelete(title);
		// If the transaction rolls back, syncElasticSearch re-reads the title. It is reindexed
		// when it still exists in storage and removed from the index otherwise.
		TransactionalRegister.getInstance().registerRollbackCallback(
				t -> syncElasticSearch(title)
		);
		//only send event for original title
		if(!title.isCopy()) {
			RulesEngineFacade.sendDeletedEvent(this.get(titleId));
		}
		if (result) {
			TitleUtil.buildTitleMetricsLog(title, TitleOperationTypeEnum.Deleted);
		}

		return result;
	}

	/**
	 * A null list and an empty list both mean the title is in no offer.
	 */
	private boolean isAssociatedOffer(List<Long> associatedOfferIds) {
		return associatedOfferIds != null && !associatedOfferIds.isEmpty();
	}

	/**
	 * Unlike the other callback loops, one failure here can abort. When the cause is a
	 * SiteManagementException with code SITE_OFFER_EX, matched without regard to case, a
	 * TitleDeleteException is thrown and later callbacks are skipped. Any other exception is
	 * logged, and the loop continues.
	 */
	private void onBeforeDelete(Title title) {
		ServiceLoader<ITitleDeleteCallback> loader = ServiceLoader.load(ITitleDeleteCallback.class);
		for (ITitleDeleteCallback iTitleDeleteCallback : loader) {
			try {
				iTitleDeleteCallback.onBeforeDelete(title);
			} catch (Exception e) {
				//A site title referenced by a site offer blocks the deletion
				if (e.getCause() instanceof SiteManagementException) {
					if (((SiteManagementException) e.getCause()).getErrorCode() != null
							&& "SITE_OFFER_EX".equalsIgnoreCase(((SiteManagementException) e.getCause()).getErrorCode())) {
						String msg = "since one or more of its site titles are referenced to site offers. Try to Delete or Re-target offer.";
						throw new TitleDeleteException(((SiteManagementException) e.getCause()).getErrorCode(), msg);
					}
				}
				logger.error("Execute onBeforeDelete error", e);
			}
		}
	}

	/**
	 * Every callback failure is logged and none stops the delete, because the row has already been
	 * removed by this point.
	 */
	private void onDelete(Title title) {
		ServiceLoader<ITitleDeleteCallback> loader = ServiceLoader.load(ITitleDeleteCallback.class);
		for (ITitleDeleteCallback titleDeleteCallback : loader) {
			try {
				titleDeleteCallback.onDelete(title);
			} catch (Exception ex) {
				logger.error("ITitleDeleteCallback.onDelete", ex);
			}
		}
	}

	@Override
	@Transactional
	public Title get(Long titleId) {
		return titlePersistenceService.get(titleId);
	}

	@Transactional
	public Title get(Long titleId, boolean ignoreDraft) {
		return titlePersistenceService.get(titleId, ignoreDraft);
	}

	/**
	 * Used before every in-place change made here, including rollback, delete, retire, series
	 * association and dissociation, and saving the processing status.
	 */
	@Override
	@Transactional
	public Title getForUpdate(Long titleID) {
		return titlePersistenceService.getTitleForUpdate(titleID);
	}
	
	@Override
	@Transactional
	public Title get(Long titleId, String version) {
		return titlePersistenceService.get(titleId, version);
	}

	@Transactional
	@Deprecated
	public Title getWithHistory(Long titleId) {
		return titlePersistenceService.getWithHistory(titleId);
	}

	@Override
	@Transactional
	public Long getIDByAssetID(Long rootAssetId) {
		return titlePersistenceService.getIdByAssetId(rootAssetId);
	}

	/**
	 * Most mutating methods check this first. delete returns false for an inactive title, while
	 * update and rollback throw.
	 */
	@Override
	@Transactional
	public boolean isActive(Long titleId) {
		return titlePersistenceService.isActiveTitle(titleId);
	}

	@Transactional
	public boolean isExisting(Long titleId) {
		return titlePersistenceService.isExistingTitle(titleId);
	}

	/**
	 * When the title is absent, throws TitlePersistenceException with code TPS-007 and two
	 * parameters: the id as text and a fixed reason. Used by the property methods that read or
	 * write one title.
	 */
	@Transactional
	public void verifyTitleExists(Long titleId) {
		if (!isExisting(titleId)) {
			String msg = "The title[" + titleId + "] does not exist.";
			String errorCode = "TPS-007";
			TitlePersistenceException error = new TitlePersistenceException(errorCode, msg);
			error.getParameters().add(String.valueOf(titleId));
			error.getParameters().add("The title does not exist");
			throw error;
		}
	}

	@Override
	@Transactional
	public List<TitleValidationMessage> validate(Title title, boolean draft) throws TitleValidationException {
		return titleValidator.validate(title, draft);
	}

	/**
	 * The file and lookup-key methods below delegate straight to titleAssetManager, with no checks
	 * of their own.
	 */
	public File createDerivedFile() {
		return titleAssetManager.createDerivedFile();
	}

	@Override
	public File createOriginalFile() {
		return titleAssetManager.createOriginalFile();
	}

	public Set<String> getFileLookupKeys(Asset asset) {
		return titleAssetManager.getFileLookupKeys(asset);
	}

	public String getFileLookupKey(File file) {
		return titleAssetManager.getFileLookupKey(file);
	}

	public File getFileWithLookupKey(Asset asset, String fileLookupKey) {
		return titleAssetManager.getFileWithLookupKey(asset, fileLookupKey);
	}

	public Collection<File> getFilesWithoutLookupKey(Asset asset) {
		return titleAssetManager.getFilesWithoutLookupKey(asset);
	}

	/**
	 * Disconnects any file from its parent which is not in the specified list
	 */
	public void filterFiles(Asset asset, Set<String> fileLookupKeys) {
		titleAssetManager.filterFiles(asset, fileLookupKeys);
	}

	/**
	 * Disconnects any file from its parent that is not the specified file lookup key
	 */
	public void filterFiles(Asset asset, String fileLookupKey) {
		titleAssetManager.filterFiles(asset, fileLookupKey);
	}

	/**
	 * Updates the asset with the metadata of the file having the specified file lookup key
	 */
	public void updateWithFileMetadata(Asset asset, String fileLookupKey) throws MetadataException {
		titleAssetManager.updateWithFileMetadata(asset, fileLookupKey);
	}

	@Override
	public void setLookupKey(File file, String value) {
		titleAssetManager.setLookupKey(file, value);
	}

	/**
	 * The document methods below delegate to titleDocumentManager, which start() built with this
	 * manager as its argument.
	 */
	public org.w3c.dom.Document getDocument(Title title, Specification specification) throws TitleDocumentActionException {
		return titleDocumentManager.getDocument(title, specification);
	}

	@Deprecated
	public org.w3c.dom.Document getDocument(Title title) throws TitleDocumentActionException {
		return titleDocumentManager.getDocument(title);
	}

	public org.w3c.dom.Document getTTVDocument(Title title) throws TitleDocumentActionException {
		return titleDocumentManager.getTTVDocument(title);
	}

	public org.w3c.dom.Document getECMFDocument(Title title) throws TitleDocumentActionException {
		return titleDocumentManager.getECMFDocument(title);
	}

	public Title getTitle(org.w3c.dom.Document document) throws TitleDocumentActionException {
		return titleDocumentManager.getTitle(document);
	}

	@Override
	public List<Long> getTitleIDs(org.w3c.dom.Document document) throws TitleDocumentActionException {
		return titleDocumentManager.getTitleIDs(document);
	}

	@Override
	public String getServiceName() {
		return SERVICE_NAME;
	}

	/**
	 * Must run before any other method. It resolves services from the default registry and creates
	 * a new status service, validator, asset manager and document manager. Calling it again
	 * replaces all of them, including a status service or content-class service injected through
	 * the setters.
	 */
	@Override
	public void start() {
		this.titlePersistenceService = this.getService(ITitlePersistenceService.class);
		this.statusService = new TitleStatusService();
		this.titleValidator = new TitleValidator();
		this.titleAssetManager = new TitleAssetManager();
		this.titleDocumentManager = new TitleDocumentManager(this);
		this.titleSearchService = this.getService(ITitleSearchService.class);
		this.ccService = this.getService(IContentClassService.class);
	}

	@Override
	public void stop() {
	}

	/**
	 * Resolved from the default registry on each call. saveOrRollback, updateTitleInES and the
	 * cluster-wide search therefore look up their service every time they run.
	 */
	private <T extends Service> T getService(Class<T> serviceClass) {
		return ServiceRegistry.getDefault().lookup(serviceClass);
	}

	/**
	 * Retires without collecting whole parent folders, so only individual file and resource paths
	 * are deleted.
	 */
	@Transactional
	public ISavedTitle retire(Long titleId, ITitleActionSource source) {
		return retire(titleId, source, false);
	}

	/**
	 * Gathers the physical and resource paths before changing the title, and deletes the resource
	 * rows at once. For an active title it removes all files and every asset with a source-asset
	 * field, asks for a revision if anything was removed, and sets RETIRED. An inactive title only
	 * gets new dates. Unlike saveOrRollback, no validation, callbacks or events run, just the
	 * RETIRED progress status and a reindex.
	 */
	@Transactional
	public ISavedTitle retire(Long titleId, ITitleActionSource source, boolean collectFolderPathForEncryptedDerivedAsset) {
		Title title = this.getForUpdate(titleId);
		final List<TitleResource> resources = this.titleResourceManager().getByTitle(titleId);
		// Must run first, because removeAssetFiles and removeAsset below detach the files from the
		// title object that this scan reads.
		Set<String> fileUrls = this.collectFilesToDelete(title, resources, collectFolderPathForEncryptedDerivedAsset);
		if ((resources != null) && (!resources.isEmpty())) {
			this.titleResourceManager().batchDeleteFromDB(resources);
		}
		logger.debug(String.format("physical and resources files to remove: %s", fileUrls));

		// delete the files only once the transaction commits, since the
		// file deletion does not roll back.
		TransactionalRegister.getInstance().registerCommitCallback(t -> deleteContentFile(fileUrls));

		// A null flag counts as inactive, so that title keeps its assets and status and gets only
		// the dates changed.
		Boolean isActive = title.getIsActive();

		boolean createRevision = false;
		if (isActive != null && isActive) {
			if (this.removeAssetFiles(title)) {
				createRevision = true;
			}

			for (Asset asset : title.getAllAssets(false)) {
				Field field = asset.getField(TitleManager.SOURCE_ASSET_ID_XPATH);
				if (field != null) {
					if (logger.isDebugEnabled()) {
						logger.debug(String.format("The title ID is: %d, the asset to be removed is: %s", title.getId(), asset));
					}
					title.removeAsset(asset);
					createRevision = true;
				}
			}
			title.setStatus(TitleStatus.RETIRED);
		}
		Date now = new Date();
		title.setLastModifiedTime(now);
		title.setRetirementDate(now);
		titlePersistenceService.save(title, createRevision);

		statusService.sendStatus(title,"RETIRED", null, true, source.getComponentName(), source.getEntityName(), source.getID());

		updateTitleInES(title);

		return new SaveResult(title, new LinkedList<>());
	}

	/**
	 * Selects encrypted assets and any derived (non-original) asset, and adds the parent folders
	 * of their direct files that pass determineCollectFolderPath.
	 */
	public Set<String> getParentFolderPathForEncryptedDerivedAsset(Title title) {
		Set<String> deletedFolderPaths = new HashSet<>();

		Collection<Asset> assetsToBeDelete = title.getAllAssets(false);
		for (Asset asset : assetsToBeDelete) {
			if (Item.ItemType.ENCRYPTED.name().equals(asset.getAssetType()) ||
					!this.isOriginalAsset(asset)) {
				deletedFolderPaths.addAll(determineCollectFolderPath(asset, title.getId()));
			}
		}

		return deletedFolderPaths;
	}

	/**
	 * A folder is collected only when CommonPath gives a parent name that matches the folder
	 * pattern, and the search service does not report the file path as shared for this title id.
	 * For example, a file under ".../abcd0000000000000001/video.ts" can add
	 * ".../abcd0000000000000001", while a file under ".../movies/video.ts" adds nothing. Files
	 * with an empty URL are skipped.
	 */
	private Set<String> determineCollectFolderPath(Asset asset, Long titleId) {
		Set<String> deletedFolderPaths = new HashSet<>();
		for (File contentFile : asset.getDirectDescendantFiles()) {
			if (contentFile != null && !StringUtils.isEmpty(contentFile.getURL())) {
				CommonPath path = new CommonPath(contentFile.getURL());
				String parentPath = path.getParentPath();
				String parentFolderName = path.getParentName();
				if (parentPath != null && parentFolderName != null && isMasterID(parentFolderName)
						&& !this.titleSearchService.isSharedFilePathAllcopies(path.getAbsolutePath(), titleId)) {
					deletedFolderPaths.add(parentPath);
				}
			}
		}
		return deletedFolderPaths;
	}

	private boolean isOriginalAsset(Asset asset) {
		return asset.getField(SOURCE_ASSET_ID_XPATH) == null
				|| StringUtils.isEmpty(asset.getField(SOURCE_ASSET_ID_XPATH).getValue());
	}

	private boolean isMasterID(String folderName) {
		return folderName.matches(FOLDER_NAME_PATTERN_REGEX);
	}

	/**
	 * Collects the URLs of the latest version's files that the search service does not report as
	 * shared, then adds unshared paths from older revisions. Each distinct URL is checked once, so
	 * several files with the same URL cost one search call.
	 */
	public Set<String> getPhysicalFilesUrls(Title title) {
		List<File> files = title.getAllFiles();
		logger.debug("Get the file list for latest title version:"+files);
		Set<String> deletedFileUrls = new HashSet<>();

		Set<String> fileUrlsAlreadyChecked = new HashSet<>();
		for(File file:files) {
			if (fileUrlsAlreadyChecked.contains(file.getURL())) {
				continue;
			}
			fileUrlsAlreadyChecked.add(file.getURL());

			if(!this.titleSearchService.isSharedFilePathAllcopies(file.getURL(),title.getId()))
			{
				deletedFileUrls.add(file.getURL());
			}
		}

		//collect file paths also from 'old' versions of title (if any), as they may not be part of latest version
		//still they should be deleted from file storage upon retirement
		collectOldRevisionFiles(title, deletedFileUrls);

		return deletedFileUrls;
	}

	/**
	 * Uses the TTV spec handler's search service to read the file URL values of every revision of
	 * the title's document, by document id. New unshared paths are added to the same set that
	 * getPhysicalFilesUrls filled.
	 */
	private void collectOldRevisionFiles(Title title, Set<String> deletedFileUrls) {
		ISpecHandler specHandler = SpecHandlerFactory.getInstance("TTV");
		AssetSearchService searchService = specHandler.getSearchService();
		String path = "//" + AssetType.FILE + FieldName.FILE_URL;

		//fetch the file URL values of all revisions of the title document
		long documentId = title.getDocumentId();
		List<String> pathsWithUriTag = searchService.getFieldValuesFromForRevision(path, documentId);

		//filter URI tag from the file URLs
		List<String> filePaths = pathsWithUriTag.stream()
				.map(uriPath -> uriPath.replaceAll("<.*?>","").trim())
				.collect(Collectors.toList());

		// filePaths holds the URLs with markup removed by the lazy tag pattern, so
		// "<uri>/a/b.ts</uri>" becomes "/a/b.ts". Paths already collected from the latest version
		// are skipped without another search call.
		Set<String> fileUrlsAlreadyChecked = new HashSet<>();
		for (String filePath: filePaths) {
			if (deletedFileUrls.contains(filePath) || fileUrlsAlreadyChecked.contains(filePath)) {
				continue;
			}
			fileUrlsAlreadyChecked.add(filePath);

			if(!this.titleSearchService.isSharedFilePathAllcopies(filePath, title.getId()))
			{
				deletedFileUrls.add(filePath);
			}
		}
	}

	/**
	 * Returns the union of physical file URLs and resource paths. With folder collection on, whole
	 * folders are added, and any physical file whose immediate parent is a collected folder is
	 * dropped. For example, /r/abcd0000000000000001/a.ts goes once /r/abcd0000000000000001 is
	 * collected. Resource paths are never dropped this way.
	 */
	public Set<String> collectFilesToDelete(Title title, List<TitleResource> resources, boolean collectFolderPathForEncryptedDerivedAsset) {
		Set<String> fileUrls = new HashSet<>();
		Set<String> physicalFileUrls = this.getPhysicalFilesUrls(title);
		fileUrls.addAll(physicalFileUrls);
		fileUrls.addAll(this.getResourceFilesUrls(resources));

		if (collectFolderPathForEncryptedDerivedAsset) {
			Set<String> folderPaths = this.getParentFolderPathForEncryptedDerivedAsset(title);
			fileUrls.addAll(folderPaths);

			//remove individual file paths whose parent folder is already collected
			for (String filePath : physicalFileUrls) {
				if (folderPaths.contains(new java.io.File(filePath).getParent())) {
					fileUrls.remove(filePath);
				}
			}
		}

		return fileUrls;
	}

	/**
	 * Runs from retire's commit callback. A ContentServerException is only logged, so a storage
	 * failure leaves the committed retirement in place.
	 */
	private void deleteContentFile(Collection<String> fileUrls) {
		try {
			ContentServerUtil.deleteFileAndEmptyParentDir(fileUrls);
		} catch (ContentServerException e) {
			logger.error("fail to delete file and empty parent directory", e);
		}
	}

	/**
	 * Detaches every file from the title and returns true when there was at least one. retire uses
	 * that result to request a revision.
	 */
	private boolean removeAssetFiles(Title title) {
		List<File> files = title.getAllFiles();
		for(File file:files) {
			title.removeAsset(file);
		}
		return !files.isEmpty();
	}

	/**
	 * Duplicate resource paths collapse into a single entry of the set.
	 */
	public Set<String> getResourceFilesUrls(List<TitleResource> resources) {
		Set<String> fileUrls = new HashSet<>();
		for(TitleResource resource:resources) {
			fileUrls.add(resource.getResourcePath());
		}
		return fileUrls;
	}

	/**
	 * Rejects a null id and unknown titles, then maps each property name to its value. When a name
	 * appears twice, the value read last wins.
	 */
	@Transactional
	public Map<String, String> getProperties(Long titleId) {
		if (titleId == null) {
			throw new IllegalArgumentException(TITLE_ID_CANNOT_BE_NULL);
		}
		verifyTitleExists(titleId);
		TitlePropertyManager propertyManager = TitlePropertyManager.getInstance();
		List<TitleProperty> properties = propertyManager.retrieveAll(titleId, null, null);
		Map<String, String> result = new HashMap<>(properties.size());
		for (TitleProperty tp : properties) {
			result.put(tp.getName(), tp.getValue());
		}
		return result;
	}

	/**
	 * Returns null when the property is not stored. A null id or an unknown title throws instead.
	 */
	@Transactional
	public String getProperty(Long titleId, String name) {
		if (titleId == null) {
			throw new IllegalArgumentException(TITLE_ID_CANNOT_BE_NULL);
		}
		verifyTitleExists(titleId);

		TitlePropertyManager propertyManager = TitlePropertyManager.getInstance();
		TitleProperty property = propertyManager.retrieve(name, titleId, null, null);
		if (property != null) {
			return property.getValue();
		}
		return null;
	}

	/**
	 * Bulk read of one property across many titles. Unlike the single-title readers, it skips the
	 * existence check. A null result from the manager becomes an empty list.
	 */
	@Transactional
	public List<TitleProperty> getProperties(List<Long> titleIdList, String name) {
		if (titleIdList == null || titleIdList.isEmpty()) {
			throw new IllegalArgumentException(TITLE_ID_CANNOT_BE_NULL);
		}
		if (StringUtils.isBlank(name)) {
			throw new IllegalArgumentException("Property name cannot be empty");
		}
		TitlePropertyManager propertyManager = TitlePropertyManager.getInstance();
		List<TitleProperty> titlePropertyList = propertyManager.bulkRetrieve(titleIdList, name);
		logger.debug(String.format("Get title id list: %s, property name: %s, property value list: %s",
				titleIdList, name, titlePropertyList));
		if (titlePropertyList == null) {
			return Collections.emptyList();
		}
		return titlePropertyList;
	}

	/**
	 * A blank value (null, empty or whitespace only) deletes the property instead of storing it.
	 */
	@Transactional
	public void setProperty(Long titleId, String name, String value) {
		verifyTitleExists(titleId);
		TitleProperty property = new TitleProperty(titleId, name, value);
		if (StringUtils.isBlank(value)) {
			TitlePropertyManager.getInstance().remove(property);
		} else {
			TitlePropertyManager.getInstance().store(property);
		}
	}

	/**
	 * Compare-and-set variant. An empty value deletes only when the current value equals
	 * expectedValue. An empty expectedValue inserts a new property. Otherwise updateByCAS replaces
	 * the value only when the current value matches. Any failure becomes PMMRuntimeException. It
	 * uses isEmpty, so a whitespace-only value is stored, unlike in the other overload.
	 */
	public void setProperty(Long titleId, String name, String expectedValue, String value) {
		verifyTitleExists(titleId);
		TitleProperty property = new TitleProperty(titleId, name, expectedValue, value);
		if (StringUtils.isEmpty(value)) {
			boolean result = TitlePropertyManager.getInstance().removeByCAS(property);
			if (!result) {
				throw new PMMRuntimeException("The title[" + titleId + "] property["
						+ name + "] delete failed, for the property does not exist or the current value not equals to the expected value..");
			}
		} else {
			//save the property
			if (StringUtils.isEmpty(expectedValue)) {
				//add a new property
				try {
					TitlePropertyManager.getInstance().insert(property);
				} catch (Exception e) {
					logger.error("Save title property failed.", e);
					throw new PMMRuntimeException("The title[" + titleId + "] property["
							+ name + "] saved failed, error:" + e.getMessage());
				}
			} else {
				//set new value if current value equals to the expectedValue
				boolean result = TitlePropertyManager.getInstance().updateByCAS(property);
				if (!result) {
					throw new PMMRuntimeException("The title[" + titleId + "] property["
							+ name + "] update failed, for the property does not exist or "
							+ "the current value not equals to the expected value.");
				}
			}
		}
	}

	/**
	 * The four normalize methods differ only in their return type (Title or NormalizedItem) and in
	 * whether a metadata-enhancement request key is passed on. A null title or event name throws
	 * IllegalArgumentException before the rules engine is called.
	 */
	@Deprecated
	public Title normalize(Title title, String contentEventName) {
		if (title == null) {
			throw new IllegalArgumentException(TITLE_CANNOT_BE_NULL);
		}
		if (contentEventName == null) {
			throw new IllegalArgumentException(CONTENT_EVENT_NAME_CANNOT_BE_NULL);
		}
		return RulesEngineFacade.nationalize(title, contentEventName, null);
	}

	@Deprecated
	public Title normalizeWithMetadataEnhancement(Title title, String contentEventName, String meRequestKey) {
		if (title == null) {
			throw new IllegalArgumentException(TITLE_CANNOT_BE_NULL);
		}
		if (contentEventName == null) {
			throw new IllegalArgumentException(CONTENT_EVENT_NAME_CANNOT_BE_NULL);
		}
		return RulesEngineFacade.nationalize(title, contentEventName, meRequestKey);
	}

	@Override
	public NormalizedItem normalizeTitle(Title title, String contentEventName) {
		if (title == null) {
			throw new IllegalArgumentException(TITLE_CANNOT_BE_NULL);
		}
		if (contentEventName == null) {
			throw new IllegalArgumentException(CONTENT_EVENT_NAME_CANNOT_BE_NULL);
		}
		return RulesEngineFacade.nationalizeTitle(title, contentEventName, null);
	}


	@Override
	public NormalizedItem normalizeTitleWithMetadataEnhancement(Title title, String contentEventName,
			String meRequestKey) {
		if (title == null) {
			throw new IllegalArgumentException(TITLE_CANNOT_BE_NULL);
		}
		if (contentEventName == null) {
			throw new IllegalArgumentException(CONTENT_EVENT_NAME_CANNOT_BE_NULL);
		}
		return RulesEngineFacade.nationalizeTitle(title, contentEventName, meRequestKey);
	}

	/**
	 * First tries a normal create or update. On a TitleValidationException it saves the same title
	 * again as a draft, records a VALIDATION FAILED status with the exception message, and returns
	 * a result that wraps the exception. Exceptions from the draft retry propagate to the caller.
	 */
	@Override
	public ISavedTitle save(Title title, ITitleActionSource source) throws TitleValidationException {
		if (title == null) {
			throw new IllegalArgumentException(TITLE_CANNOT_BE_NULL);
		}
		//save once with validations
		try {
			return createOrUpdate(title, false, source);
		} catch (TitleValidationException e) {
			ISavedTitle savedTitle = createOrUpdate(title, true, source);
			Title title2 = savedTitle.getTitle();
			statusService.sendStatus(title2, "VALIDATION FAILED", e.getMessage(), false,
					source.getComponentName(),source.getEntityName(), source.getID());
			return new SaveResult(savedTitle, e);
		}
	}

	/**
	 * A new title is created with status PLANNED, and an existing one keeps its status. Planner
	 * mode skips rules validation, takes no identifier lock, and never checks whether the title is
	 * active. Only creation writes a metrics entry.
	 */
	@Override
	@Transactional
	public ISavedTitle savePlannerTitle(Title title, ITitleActionSource source) throws TitleValidationException {
		if (title == null) {
			throw new IllegalArgumentException(TITLE_CANNOT_BE_NULL);
		}
		ISavedTitle titleObject = null;
		if (title.getId() == null) {
			titleObject = saveOrRollback(title, null, false, false, source, "CREATED", false, true);
			if (titleObject.getTitle() != null) {
				TitleUtil.buildTitleMetricsLog(titleObject.getTitle(), TitleOperationTypeEnum.Created);
			}
		} else {
			titleObject = saveOrRollback(title, null, false, false, source, "UPDATED", false, true);

		}

		return titleObject;
	}


	/**
	 * Checks run in this order: a non-null id, a series title resolved from the document id,
	 * matching partner ids, an optional season among the series' Season targets, then a
	 * non-deleted master episode whose root asset type is not SERIES. A failure from the spec
	 * handler is not thrown but returned as an error message in the result, and the title is
	 * reindexed either way.
	 */
	@Transactional
	public ISavedTitle associateTitleToSeries(Long titleID, Long seriesDocumentId, Long seasonAssetId, ITitleActionSource source)
			throws TitleValidationException {
		if (titleID == null) {
			throw new IllegalArgumentException(TITLE_ID_CANNOT_BE_NULL);
		}

		Long seriesTitleId  = this.getIDByAssetID(seriesDocumentId);
		if(seriesTitleId == null) {
			throw new IllegalArgumentException("No series title found for given seriesDocumentId");
		}

		Long episodePartnerId = this.getPartnerId(titleID);
		Long seriesPartnerId = this.getPartnerId(seriesTitleId);
		// The check applies only when both ids are known. Partners 5 and 7 are refused, while 5
		// and null pass.
		if (episodePartnerId != null && seriesPartnerId != null && (episodePartnerId.longValue() != seriesPartnerId.longValue())) {
			throw new IllegalArgumentException("You cannot associate to a series title with different partner id");
		}

		if(seasonAssetId != null) {
			Asset seriesRootAsset = this.getAsset(seriesDocumentId);
			// A series with no Season targets rejects any season id, so a season can only be given
			// for a series that has seasons.
			List<Asset> seasons = seriesRootAsset.getTargetAssets("Season");
			if(seasons.isEmpty()) {
				throw new IllegalArgumentException("Invalid seasonAssetId");
			}
			boolean isValid = false;
			for(Asset season : seasons) {
				long assetId = season.getId();
				if(assetId == seasonAssetId.longValue()) {
					isValid = true;
					break;
				}
			}
			if(!isValid) {
				throw new IllegalArgumentException("Invalid seasonAssetId");
			}
		}
		Title episodeTitle = getForUpdate(titleID);
		TitleStatus status = episodeTitle.getStatus();
		if (status == TitleStatus.DELETED) {
			throw new IllegalArgumentException("You cannot associate a deleted title to a series title");
		}
		if (episodeTitle.isCopy()) {
			throw new IllegalArgumentException("You cannot associate a site title to a series title");
		}
		
		Asset episodeRootAsset = episodeTitle.getAsset();
		String rootAssetType = episodeRootAsset.getAssetType();
		if("SERIES".equalsIgnoreCase(rootAssetType)) {
			throw new IllegalArgumentException("You cannot associate a series title to another series title.");
		}

		ISpecHandler specHandler = SpecHandlerFactory.getInstance("TTV");
		List<TitleValidationMessage> msgs = new ArrayList<>();
		try {
			specHandler.associateTitleToSeries(episodeRootAsset, seriesDocumentId, seasonAssetId);
		} catch (Exception e) {
			logger.debug("Validation Error: ", e);
			TitleValidationMessage msg = TitleValidationMessage.createErrorAssetMessage("Package", "", e.getMessage());
			msgs.add(msg);
		}
		
		updateTitleInES(episodeTitle);

		return new SaveResult(episodeTitle, msgs);
	}

	/**
	 * Clears the series and season by passing nulls to the same TTV association call. Unlike
	 * association, a MetadataException is thrown as a TitleValidationException, and there are no
	 * partner or site-copy checks.
	 */
	@Transactional
	public void dissociateTitleFromSeries(Long titleId) throws TitleValidationException {
		if (titleId == null) {
			throw new IllegalArgumentException(TITLE_ID_CANNOT_BE_NULL);
		}
		
		Title episodeTitle = getForUpdate(titleId);
		TitleStatus status = episodeTitle.getStatus();
		if (status == TitleStatus.DELETED) {
			throw new IllegalArgumentException("You cannot dissociate a deleted title");
		}

		Asset episodeRootAsset = episodeTitle.getAsset();
		
		ISpecHandler specHandler = SpecHandlerFactory.getInstance("TTV");
		List<TitleValidationMessage> msgs = new ArrayList<>();
		try {
			specHandler.associateTitleToSeries(episodeRootAsset, null, null);
		} catch (MetadataException e) {
			logger.debug("Validation Error: ", e);
			TitleValidationMessage msg = TitleValidationMessage.createErrorAssetMessage("Package", "", e.getMessage());
			msgs.add(msg);
			throw new TitleValidationException(msgs);
		}
		
		updateTitleInES(episodeTitle);
	}
	
	/**
	 * A null id means create, which adds the identifier lock. Otherwise update runs, which refuses
	 * inactive titles.
	 */
	private ISavedTitle createOrUpdate(Title title, boolean draft, ITitleActionSource source) throws TitleValidationException {
		if (title.getId() == null) {
			return create(title, draft, source);
		}

		return update(title, draft, source);
	}

	public Long getPartnerId(Long titleId){
		return titlePersistenceService.getPartnerId(titleId);
	}

	/**
	 * Resolved from the registry on each call rather than kept in a field.
	 */
	private ITitleResourceManager titleResourceManager() {
		return ServiceRegistry.getDefault().lookup(ITitleResourceManager.class);
	}
	public Asset getAsset(Long id) {
		return titleAssetManager.getAsset(id);
	}

	/**
	 * Sets the status on a title loaded for update and writes it through updateProcessingStatus.
	 * Site copies and inactive titles are therefore skipped without an error.
	 */
	@Transactional
	public void saveProcessingStatus(long titleId, TitleProcessingStatus processingStatus, ITitleActionSource titleActionSource) throws TitleValidationException {
		Title title = this.getForUpdate(titleId);

		title.setProcessingStatus(processingStatus);
		updateProcessingStatus(title);
	}

	@Transactional
	public boolean isOriginalTitle(long titleId) {
		return titlePersistenceService.isOriginalTitle(titleId);
	}

	/**
	 * Direct column update on the current session. Unlike updateProcessingStatus it begins no
	 * transaction and does not reindex, so the caller must index the title afterwards.
	 */
	@Transactional
	public void updateDistributionStatus(Long id, String status) {
		Session session = HibernateContext.getContext().getCurrentSession();
		session.getNamedQuery("Title.udpateDistStatus")
				.setString("dist_status", status)
				.setLong("titleId", id)
				.executeUpdate();
	}

	/**
	 * Receives null from updateDistributionStatus whenever the aggregate is not DISTRIBUTED.
	 */
	@Transactional
	public void updateDistributionDate(Long id, Date date) {
		Session session = HibernateContext.getContext().getCurrentSession();
		session.getNamedQuery("Title.updateDistDate")
				.setTimestamp("dist_date", date)
				.setLong("titleId", id)
				.executeUpdate();
	}

	/**
	 * Validates the offer and every title before writing anything, so an invalid id anywhere in
	 * the list stops the call with no association stored. Then one UPDATED progress item is
	 * recorded on the offer and one on each title.
	 */
	@Transactional
	public void addTitleListToOffer(List<Long> titleIdList, Long offerTitleId,
			ITitleActionSource source) throws TitleValidationException {
		List<Title> titleList = validateTitleAndOfferForAdd(titleIdList, offerTitleId);
		titlePersistenceService.addTitleAssociation(titleIdList, offerTitleId);
		logger.info("Add reference title: " + Arrays.toString(titleIdList.toArray()) + "to offer: " + offerTitleId );
		this.addRefTitleChangedProgress(titleList, offerTitleId, source, true);
	}

	/**
	 * Runs the same validation as the list variant, through a one-element list.
	 */
	@Transactional
	public void addTitleToOffer(Long titleId,
			Long offerTitleId, ITitleActionSource source) throws TitleValidationException {
		List<Title> titleList = validateTitleAndOfferForAdd(Collections.singletonList(titleId), offerTitleId);
		titlePersistenceService.addTitleAssociation(titleId, offerTitleId);
		logger.info("Add reference title: " + titleId + "to offer: " + offerTitleId );
		this.addRefTitleChangedProgress(titleList, offerTitleId, source, true);
	}

	/**
	 * For example, adding titles 11 and 12 to offer 40 gives the offer "Added referenced titles
	 * 11,12." and each title "Added to offer 40.". Removal uses the matching "Removed" wording.
	 */
	private void addRefTitleChangedProgress(List<Title> titleList, Long offerTitleId,
			ITitleActionSource source, boolean isAdd) {
		Title offerTitle = this.get(offerTitleId);

		String offerProgressVal = isAdd ? ADD_OFFER_PROGRESS_VAL : REMOVE_OFFER_PROGRESS_VAL;
		String titleIdStr = titleList.stream().map(t -> String.valueOf(t.getId())).collect(Collectors.joining(","));
		String offerStatusVal = String.format(offerProgressVal, titleIdStr, offerTitle.getId());
		statusService.sendStatus(offerTitle, "UPDATED", offerStatusVal, true,
				source.getComponentName(),source.getEntityName(), source.getID());

		String titleProgressVal = isAdd ? ADD_TITLE_PROGRESS_VAL : REMOVE_TITLE_PROGRESS_VAL;
		String titleStatusVal = String.format(titleProgressVal, offerTitle.getId());
		for (Title title : titleList) {
			statusService.sendStatus(title, "UPDATED", titleStatusVal, true,
					source.getComponentName(),source.getEntityName(), source.getID());
		}

	}

	/**
	 * The offer must be active and of a title-group content class. Each title must be non-null,
	 * not DELETED, a master, neither Series nor Category, and of a content class in the offer's
	 * allowed reference list. Titles come back in input order for the progress messages.
	 */
	private List<Title> validateTitleAndOfferForAdd(List<Long> titleIdList, Long offerTitleId) {
		if (titleIdList == null || titleIdList.isEmpty()) {
			throw new IllegalArgumentException(TITLE_ID_CANNOT_BE_NULL);
		}
		if (offerTitleId == null) {
			throw new IllegalArgumentException(OFFER_ID_CANNOT_BE_NULL);
		}
		if (!isActive(offerTitleId)) {
			throw new IllegalArgumentException(OFFER_NOT_ACTIVATE);
		}
		Title offerTitle = get(offerTitleId);
		ContentClass offerContentClass;
		try {
			offerContentClass = this.ccService.getContentClassById(offerTitle.getContentClassId());
		} catch (ContentClassPersistenceException ex) {
			logger.error(ex);
			throw new IllegalArgumentException("Failed to get contentclass");
		}
		if (!offerContentClass.isTitleGroup()) {
			throw new IllegalArgumentException("Content class type of title " + offerTitleId + " is not title group");
		}
		List<ContentClass> allowedTitleContentClasses = offerContentClass.getMetadata().getReferenceTitle().getAllowedContentClasses();
		List<Title> titleList = new ArrayList<>();
		for (Long titleId : titleIdList) {
			if (titleId == null) {
				throw new IllegalArgumentException(TITLE_ID_CANNOT_BE_NULL);
			}
			Title title = get(titleId);
			TitleStatus status = title.getStatus();
			if (status == TitleStatus.DELETED) {
				throw new IllegalArgumentException("You cannot add a deleted title to a title group");
			}
			if (title.isCopy()) {
				throw new IllegalArgumentException("You cannot add a site title to a title group");
			}
			ContentClass titleContentClass;
			try {
				titleContentClass = this.ccService.getContentClassById(title.getContentClassId());
			} catch (ContentClassPersistenceException ex) {
				logger.error(ex);
				throw new IllegalArgumentException("Failed to get contentclass");
			}
			if(titleContentClass.getType() == ContentClass.Type.Series) {
				throw new IllegalArgumentException("You cannot add a series to a title group");
			}
			if(titleContentClass.getType() == ContentClass.Type.Category) {
				throw new IllegalArgumentException("You cannot add a category to a title group");
			}
			if (!allowedTitleContentClasses.contains(titleContentClass)) {
				throw new IllegalArgumentException(
						String.format("Content class [%s] of title [%d] is not included in the allowed titles of content class [%s]",
								titleContentClass.getName(),titleId, offerContentClass.getName()));
			}
			titleList.add(title);
		}
		return titleList;
	}

	/**
	 * These three association helpers write straight to persistence, with no validation and no
	 * progress statuses.
	 */
	public void addTitleAssociation(List<Long> referencedTitleList, Long offerId){
		titlePersistenceService.addTitleAssociation(referencedTitleList, offerId);
	}

	public void removeAssociation(List<Long> referencedTitleList, Long offerId){
		titlePersistenceService.removeAllAssociatedOffer(referencedTitleList, offerId);
	}

	public void removeAllReferencedTitles(Long offerId) {
		titlePersistenceService.removeAllReferencedTitles(offerId);
	}

	/**
	 * Runs checks like those in validateTitleAndOfferForAdd without needing an offer or changing
	 * anything. It drops the allowed-class check but also refuses a title-group title, so offers
	 * cannot be nested.
	 */
	public void addTitleToOfferValidation(Long titleId) {
		if (titleId == null) {
			throw new IllegalArgumentException(TITLE_ID_CANNOT_BE_NULL);
		}
		Title title = get(titleId);
		TitleStatus status = title.getStatus();
		if (status == TitleStatus.DELETED) {
			throw new IllegalArgumentException("You cannot add a deleted title [" + title.getId() + "] to an offer");
		}
		if (title.isCopy()) {
			throw new IllegalArgumentException("You cannot add a site title [" + title.getId() + "] "+" to an offer");
		}
		ContentClass titleContentClass;
		try {
			titleContentClass = this.ccService.getContentClassById(title.getContentClassId());
		} catch (ContentClassPersistenceException ex) {
			logger.error(ex);
			throw new IllegalArgumentException("Failed to get contentclass");
		}
		if(titleContentClass.getType() == ContentClass.Type.Series) {
			throw new IllegalArgumentException("You cannot add a series [" + title.getId() + "] to an offer");
		}
		if(titleContentClass.getType() == ContentClass.Type.Category) {
			throw new IllegalArgumentException("You cannot add a category [" + title.getId() + "] to an offer");
		}
		if (titleContentClass.isTitleGroup()) {
			throw new IllegalArgumentException("You cannot add an offer ["+ title.getId() + "] to another offer");
		}

	}

	/**
	 * Only the offer's activity is checked. Each title is unlinked, then loaded for the progress
	 * messages, with no status or content-class checks on the titles.
	 */
	@Transactional
	public void removeTitleListFromOffer(List<Long> titleIdList, Long offerTitleId,
			ITitleActionSource source) throws TitleValidationException {
		if (titleIdList == null || titleIdList.isEmpty() || offerTitleId == null) {
			throw new IllegalArgumentException(TITLE_ID_CANNOT_BE_NULL);
		}
		if (!isActive(offerTitleId)) {
			throw new IllegalArgumentException(OFFER_NOT_ACTIVATE);
		}
		List<Title> titleList = new ArrayList<>();
		for (Long titleId : titleIdList) {
			titlePersistenceService.removeAllAssociatedOffer(titleId, offerTitleId);
			titleList.add(this.get(titleId));
		}
		logger.info("Remove reference title: " + Arrays.toString(titleIdList.toArray()) + "from offer: " + offerTitleId);
		this.addRefTitleChangedProgress(titleList, offerTitleId, source, false);
	}

	@Transactional
	public void removeTitleFromOffer(Long titleId, Long offerTitleId,
			ITitleActionSource source) throws TitleValidationException {
		if (titleId == null || offerTitleId == null) {
			throw new IllegalArgumentException(TITLE_ID_CANNOT_BE_NULL);
		}
		if (!isActive(offerTitleId)) {
			throw new IllegalArgumentException(OFFER_NOT_ACTIVATE);
		}
		titlePersistenceService.removeAllAssociatedOffer(titleId, offerTitleId);
		logger.info("Remove reference title: " + titleId + "from offer: " + offerTitleId );
		this.addRefTitleChangedProgress(Collections.singletonList(this.get(titleId)), offerTitleId, source, false);
	}


	/**
	 * Checks that the offer is active, then getReferencedTitleIds confirms its title-group class
	 * before the paged query runs.
	 */
	@Transactional
	public List<Long> getReferencedTitleIdsFromOffer(PagingInfo pagingInfo, Long offerTitleId)
			throws TitleValidationException {
		if (offerTitleId == null) {
			throw new IllegalArgumentException(TITLE_ID_CANNOT_BE_NULL);
		}
		if (!isActive(offerTitleId)) {
			throw new IllegalArgumentException("You cannot get referenced Title IDs from offer title since it is not active");
		}
		return this.getReferencedTitleIds(pagingInfo,offerTitleId);

	}

	@Transactional
	public Long getTotalRefTitleCountByOfferId(Long offerId) {
		return titlePersistenceService.getTotalRefTitleCountByOfferId(offerId);
	}

	/**
	 * Unpaged variant with no activity or content-class checks, unlike the paged overload.
	 */
	@Transactional
	public List<Long> getReferencedTitleIdsFromOffer(Long offerTitleId)
			throws TitleValidationException {
		return titlePersistenceService.getReferencedTitleListByOfferId(offerTitleId);
	}

	private List<Long> getReferencedTitleIds(PagingInfo pagingInfo, Long offerTitleId) {
		Title offerTitle = get(offerTitleId);
		ContentClass offerContentClass;
		try {
			offerContentClass = ccService.getContentClassById(offerTitle.getContentClassId());
		} catch (ContentClassPersistenceException ex) {
			logger.error(ex);
			throw new IllegalArgumentException("Failed to get Content Class");
		}
		if (!offerContentClass.isTitleGroup()) {
			throw new IllegalArgumentException("Title having id " + offerTitleId + " is not an offer");
		}
		return titlePersistenceService.getReferencedTitleListByOfferId(pagingInfo,offerTitleId);
	}


	/**
	 * Throws for an inactive title, while isOffer(Title) only returns false for a null title.
	 */
	@Transactional
	public boolean isOffer(Long titleId) {
		if (titleId == null) {
			throw new IllegalArgumentException(TITLE_ID_CANNOT_BE_NULL);
		}
		if (!isActive(titleId)) {
			throw new IllegalArgumentException("Title Id [" + titleId + "] it is not active");
		}
		Title offerTitle = get(titleId);
		return isOffer(offerTitle);
	}

	public boolean isOffer(Title title) {
		if(title == null) {
			return false;
		}
		ContentClass offerContentClass;
		try {
			offerContentClass = this.ccService.getContentClassById(title.getContentClassId());
		} catch (ContentClassPersistenceException ex) {
			logger.error(ex);
			throw new IllegalArgumentException("Failed to get Offer content class");
		}
		return offerContentClass.isTitleGroup();
	}


	/**
	 * Rejects inactive titles with a RuntimeException and DELETED titles with
	 * IllegalArgumentException. Runtime failures from the lookup are logged and rethrown
	 * unchanged, and checked ones are wrapped in RuntimeException.
	 */
	@Transactional
	public List<Long> getOfferIds(Long referenceTitleId) throws TitleValidationException {
		if (referenceTitleId == null) {
			throw new IllegalArgumentException(TITLE_ID_CANNOT_BE_NULL);
		}
		if (!isActive(referenceTitleId)) {
			throw new RuntimeException("You cannot get associated Offer IDs from a title that is not active");
		}
		Title refTitle = get(referenceTitleId);
		TitleStatus status = refTitle.getStatus();
		if (status == TitleStatus.DELETED) {
			throw new IllegalArgumentException("You cannot get associated Offer IDs from a title that is deleted");
		}
		List<Long> associatedOfferIds = null;
		try {
			associatedOfferIds =  titlePersistenceService.getAssociatedOfferListByTitleId(referenceTitleId);
		} catch (RuntimeException ex) {
			logger.error("Get associated offer title ids list error", ex);
			throw ex;
		} catch (Exception ex) {
			logger.error("Get associated offer title ids list error", ex);
			throw new RuntimeException(ex);
		}
		logger.info("associatedOfferIds: " + associatedOfferIds);
		return associatedOfferIds;
	}

	/**
	 * True only for content class type Content. Unlike isOffer(Long) it does not check activity,
	 * so delete checks it after its own activity gate.
	 */
	@Transactional
	public boolean isContent(Long titleId) {
		boolean result = false;
		if (titleId == null) {
			throw new IllegalArgumentException(TITLE_ID_CANNOT_BE_NULL);
		}
		Title offerTitle = get(titleId);
		ContentClass offerContentClass;
		try {
			offerContentClass = this.ccService.getContentClassById(offerTitle.getContentClassId());
		} catch (ContentClassPersistenceException ex) {
			logger.error(ex);
			throw new IllegalArgumentException("Failed to get title contentclass");
		}
		if (offerContentClass.getType() == ContentClass.Type.Content) {
			result = true;
		}
		return result;
	}

	/**
	 * Falls back to "NORMAL" when the rules engine throws. Any value it returns, null included, is
	 * passed through unchanged.
	 */
	@Transactional
	public String getPriority(Long titleId) {
		String processPriority = "NORMAL";
		try {
			processPriority = RulesEngineFacade.getPriority(titleId);
			logger.debug("From Rules Engine, got ProcessPriority : " + processPriority + " for titleId : " + titleId);
		} catch (Exception e) {
			logger.error("Exception occurred getting ProcessPriority for titleId : "+titleId + " : " + e,e);
		}
		return processPriority;
	}


	//Counts matching hits across all ElasticSearch indexes of the cluster
	public long getClusterWideSearchCount(Set<String> fields, String value) throws TitleValidationException{

		// Failures are logged together with the fields and value, then rethrown as an unchecked
		// RuntimeException.
		IElasticSearchService elasticSearchService = this.getService(IElasticSearchService.class);
		try {
			return elasticSearchService.getClusterWideSearchCount(fields,value);
		} catch (Exception e) {
			logger.error("Error while searching all indexes for lookupKey association , fields : " + fields.toString() +" , searchValue : "+value, e);
			throw new RuntimeException(e);
		}
	}

	public Collection<ProgressItem> getTitleHistory(Long titleId, Long offset){
		return titlePersistenceService.getTitleHistory(titleId, offset);
	}

	public Integer getTotalItemsCount(Long titleId){
		//get total count of Progress Items for a title
		return titlePersistenceService.getTotalItemsCount(titleId);
	}
	
	/**
	 * Registered by delete for rollback. A null title, or one no longer stored, has its index
	 * entry removed. Otherwise the stored title is re-read and indexed again, so the index matches
	 * what the rollback restored.
	 */
	@Transactional
	private void syncElasticSearch(Title title) {
		ElasticSearchTitleCallback esCallback = new ElasticSearchTitleCallback();
		if (title == null || !isExisting(title.getId())) {
			esCallback.onDelete(title);
		} else {
			esCallback.onPersist(this.get(title.getId()));
		}
	}

	/**
	 * Any indexing failure becomes a TitlePersistenceException with code TPS-001. It propagates
	 * out of the calling method, so a title cannot be updated without its index entry.
	 */
	private void updateTitleInES(Title title) {
		IElasticSearchService elasticSearchService = this.getService(IElasticSearchService.class);
		try {
			elasticSearchService.saveTitle(title);
		} catch (Exception ex) {
			throw new TitlePersistenceException("TPS-001", COULD_NOT_UPDATE_ELASTICSEARCH, ex);
		}
	}
	/**
	 * Created on first use and reused after that; start() never sets it.
	 */
	public TitleThumbnailHandler getThumbnailHandler() {
		if (thumbnailHandler == null)
			thumbnailHandler = new TitleThumbnailHandler();

		return thumbnailHandler;
	}

	/**
	 * These setters replace collaborators that start() creates or looks up, so they only have an
	 * effect when called after start().
	 */
	public void setStatusService(ITitleStatusService statusService) {
		this.statusService = statusService;
	}

	public void setCcService(IContentClassService ccService) {
		this.ccService = ccService;
	}

	/**
	 * Returns false instead of throwing when ccService is unset, the title is missing or the title
	 * has no content class id. A failed content-class lookup still throws
	 * IllegalArgumentException.
	 */
	@Override
	@Transactional
	public boolean isPackage(Long titleId) {
		boolean value = false;
		Title found = get(titleId);
		if (this.ccService != null && found != null && found.getContentClassId() != null) {
			ContentClass contentClass = null;
			try {
				contentClass = this.ccService.getContentClassById(found.getContentClassId());
			} catch (ContentClassPersistenceException ex) {
				logger.error(ex);
				throw new IllegalArgumentException("Failed to get contentclass");
			}
			if (contentClass != null && contentClass.getType() == ContentClass.Type.Package) {
				value = true;
			}
		}
		return value;
	}
}
