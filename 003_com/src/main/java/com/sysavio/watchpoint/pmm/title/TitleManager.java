/*
 * Implements the title service: it creates, updates, rolls back, retires and deletes titles, and
 * it also manages title properties, offer membership and series links. It delegates to a
 * persistence service, validator, status service, asset manager and document manager that start()
 * wires up, so start() must run before the title operations. Each @Transactional entry point that
 * calls an advice helper caches its annotation in a static slot and hands the work to a static
 * helper. That helper looks up the JTA TransactionManager through JNDI and begins and commits a
 * transaction only when none is active; otherwise it joins the caller's, and when it owns the
 * transaction it rolls back on any Exception. Saves funnel through saveOrRollback, which resolves
 * the content class, auto-fills and validates the title, decides its status, runs ServiceLoader
 * persist callbacks around the persistence call, and then updates thumbnails, publishes events and
 * sends status messages.
 */
package com.sysavio.watchpoint.pmm.title;
import com.ericsson.cms.sites.core.SiteManagementException;
import com.sysavio.cms.portal.util.transaction.TransactionEnforcer;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.portal.util.transaction.TransactionalRegister;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.pmm.core.ITitleStatusService;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.ProgressItem;
import com.sysavio.watchpoint.pmm.entities.SaveResult;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.entities.event.TitleStatusUpdatedEvent;
import com.sysavio.watchpoint.pmm.entities.event.TitleUpdatedEvent;
import com.sysavio.watchpoint.pmm.title.autofill.AutoFillService;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;
import com.sysavio.workflow.core.event.DefaultMediator;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

import org.apache.log4j.Logger;
import org.aspectj.runtime.internal.Conversions;
import com.ericsson.cms.content.util.ContentServerException;
import com.ericsson.cms.content.util.ContentServerUtil;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.model.FieldName;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.search.AssetSearchService;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.pmm.entities.TitleProperty;
import com.sysavio.watchpoint.pmm.entities.TitleResource;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.watchpoint.pmm.util.NormalizedItem;
import com.sysavio.watchpoint.pmm.util.RulesEngineFacade;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceRegistry;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import org.w3c.dom.Document;
import com.ericsson.cms.search.IElasticSearchService;
import com.sysavio.watchpoint.pmm.core.TitlePersistenceException;
import com.sysavio.watchpoint.pmm.entities.TitleProcessingStatus;
import com.sysavio.cms.portal.util.transaction.TransactionalException;
import com.sysavio.watchpoint.pmm.core.InactiveTitleException;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.TitleDistributionStatus;
import javax.naming.InitialContext;
import javax.transaction.TransactionManager;
import org.aspectj.runtime.internal.AroundClosure;
import org.hibernate.Session;
import org.hibernate.Transaction;
import com.sysavio.watchpoint.pmm.core.TitlePropertyManager;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Provides Title management functionality for states CRUD(Create, Read, Update,
 * and Delete), take transaction into consideration.
 *
 */
public class TitleManager implements ITitleManager {

	/** The persistence service to use **/
    /////////////////////////////////////////////
    // Instance variables
    /////////////////////////////////////////////
	private ITitlePersistenceService titlePersistenceService;

	/** The title status service to use **/ 
	private ITitleStatusService statusService;

    /** Responsible for managing Assets **/
	private ITitleAssetManager titleAssetManager;

    /** Responsible for constructing and/or deconstructing Titles to/from XML documents. **/
	private ITitleDocumentManager titleDocumentManager;

	/**
	 * Created in start(); saveOrRollback asks it for rule validation, or for validateWithoutRules
	 * when the title comes from the planner.
	 */
	private TitleValidator titleValidator;

	/**
	 * Created in start(); saveOrRollback hands it both the saved title and the title rebuilt from
	 * the previously stored asset, which is null for a title that had no stored asset yet.
	 */
	private TitleThumbnailHandler thumbnailHandler;

	/**
	 * Looked up in start(); getPhysicalFilesUrls leaves out any file URL for which
	 * isSharedFilePathAllcopies returns true for this title's id.
	 */
	private ITitleSearchService titleSearchService;

	/**
	 * getServiceName returns a literal with the same text rather than reading this constant, so
	 * changing one does not change the other.
	 */
	private static final String SERVICE_NAME = "Title Manager Service";

    /** Logger. */
	private static final Logger logger = Logger.getLogger(TitleManager.class);

	private static final int MAX_PAGE_SIZE = 10000;

	private static final int MAX_REF_TITLES = 200;

	/**
	 * Same text as the message updateTitleInES puts on the TitlePersistenceException it throws
	 * when ElasticSearch cannot be written.
	 */
	private static final String COULD_NOT_UPDATE_ELASTICSEARCH = "Could not update ElasticSearch. ";

	/**
	 * The null checks in normalize, the normalizeTitle variants, save and savePlannerTitle throw a
	 * literal with this same text rather than this constant.
	 */
	private static final String TITLE_CANNOT_BE_NULL = "Title cannot be null. ";

	private static final String CONTENT_EVENT_NAME_CANNOT_BE_NULL = "Param contentEventName can't be null. ";

	private static final String TITLE_ID_CANNOT_BE_NULL = "Title ID cannot be null. ";

	private static final String TITLE_NOT_ACTIVATE = "Cannot update title since it is not active.";

	private static final String TITLE_ID = "titleId";

	/**
	 * Package-private so that other classes in this package can share the XPath; no method shown
	 * in this class reads it.
	 */
	static final String FILE_LOOKUP_KEY_XPATH = "/Fields/CustomFields/CustomField[@name=LookupKey]/@value";

	// Cached @Transactional annotations of the transactional methods
	private static Annotation ajc$anno$0;
	/**
	 * Slot 0 belongs to create; slots 1 to 7 hold the annotations of update(Title, boolean,
	 * source), updateDistributionStatus(long), updateProcessingStatus, update(Title, source),
	 * rollback, delete and get(Long), in that order.
	 */
	private static Annotation ajc$anno$1;
	private static Annotation ajc$anno$2;
	private static Annotation ajc$anno$3;
	private static Annotation ajc$anno$4;
	private static Annotation ajc$anno$5;
	private static Annotation ajc$anno$6;
	private static Annotation ajc$anno$7;
    /* Cached @Transactional annotations of the advised methods, looked up lazily */
	private static Annotation ajc$anno$8;
	/**
	 * Slots 8 to 21 serve get(Long, boolean), getForUpdate, get(Long, String), getWithHistory,
	 * getIDByAssetID, isActive, isExisting, verifyTitleExists, validate, retire, getProperties,
	 * getProperty, setProperty and savePlannerTitle, in that order.
	 */
	private static Annotation ajc$anno$9;
	private static Annotation ajc$anno$10;
	private static Annotation ajc$anno$11;
	private static Annotation ajc$anno$12;
	private static Annotation ajc$anno$13;
	private static Annotation ajc$anno$14;
	private static Annotation ajc$anno$15;
	private static Annotation ajc$anno$16;
	private static Annotation ajc$anno$17;
	private static Annotation ajc$anno$18;
	private static Annotation ajc$anno$19;
	private static Annotation ajc$anno$20;
	private static Annotation ajc$anno$21;
	private static Annotation ajc$anno$22;
	private static Annotation ajc$anno$23;
	private static Annotation ajc$anno$24;
	private static Annotation ajc$anno$25;
	private static Annotation ajc$anno$26;
	private static Annotation ajc$anno$27;
	private static Annotation ajc$anno$28;
	private static Annotation ajc$anno$29;
	private static Annotation ajc$anno$30;
	private static Annotation ajc$anno$31;
	private static Annotation ajc$anno$32;
	private static Annotation ajc$anno$33;
	private static Annotation ajc$anno$34;
	private static Annotation ajc$anno$35;

    /**
     * Entry point for a new title; like every method in this class built on the same pattern, it
     * does no work itself beyond fetching the enforcer and the cached annotation and passing them,
     * with the arguments, to its advice helper.
     */
    @Transactional
    @Override
    public ISavedTitle create(Title title, boolean draft, ITitleActionSource source)
    		throws TitleValidationException {
        // Everything, including the reflective lookup, sits in one try so that any Throwable
        // leaves through the single rethrow$ call below.
        try {
            // The enforcer instance is only passed along; none of the advice helpers in this class
            // reads it.
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            // Look up the method's @Transactional annotation once, then run the body inside the transaction advice
            Annotation annotation = ajc$anno$0;
            // The slot is static and starts out null, so the reflective lookup runs on the first
            // call only; two threads racing on that first call each store an equal annotation,
            // which costs no more than a repeated lookup.
            if (annotation == null) {
                // The parameter types here must match this method's signature exactly; if the
                // signature changes and this list does not, getDeclaredMethod throws
                // NoSuchMethodException, which lands in the catch below on every call.
                annotation = TitleManager.class
                        .getDeclaredMethod("create", Title.class, boolean.class, ITitleActionSource.class)
                        .getAnnotation(Transactional.class);
                ajc$anno$0 = annotation;
            }
            // The final argument is the around-closure, always null here; the helper's return
            // value is cast back to the method's own return type.
            return (ISavedTitle) create_aroundBody1$advice(this, title, draft, source, enforcer,
                    (Transactional) annotation, null);
        } catch (Throwable ex) {
            // Whatever rethrow$ returns is thrown, so nothing after the catch is reachable and the
            // method never falls through without a result.
            throw rethrow$(ex);
        }
    }

    /**
     * Full update with an explicit draft flag, using slot 1; its advice helper
     * update_aroundBody3$advice is the first of the transaction helpers further down.
     */
    @Transactional
    @Override
    public ISavedTitle update(Title title, boolean draft,
    		ITitleActionSource source) throws TitleValidationException {
        try {
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            Annotation annotation = ajc$anno$1;
            if (annotation == null) {
                annotation = TitleManager.class
                        .getDeclaredMethod("update", Title.class, boolean.class, ITitleActionSource.class)
                        .getAnnotation(Transactional.class);
                ajc$anno$1 = annotation;
            }
            // The Object returned by the helper is the ISavedTitle produced by the update body,
            // passed through unchanged.
            return (ISavedTitle) update_aroundBody3$advice(this, title, draft, source, enforcer,
                    (Transactional) annotation, null);
        } catch (Throwable ex) {
            throw rethrow$(ex);
        }
    }

    /**
     * Recomputes a master title's distribution status from its sites, using slot 2; see
     * updateDistributionStatus_aroundBody4 for the rules.
     */
    @Transactional
    @Override
    public void updateDistributionStatus(long titleId) throws TitleValidationException {
    	try {
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            Annotation annotation = ajc$anno$2;
            if (annotation == null) {
                annotation = TitleManager.class.getDeclaredMethod("updateDistributionStatus", long.class)
                        .getAnnotation(Transactional.class);
                ajc$anno$2 = annotation;
            }
            // The helper returns null for this void body; the value is discarded.
            updateDistributionStatus_aroundBody5$advice(this, titleId, enforcer, (Transactional) annotation, null);
    	} catch (Throwable ex) {
            throw rethrow$(ex);
		}
    }

    /**
     * Writes the title's processing status with a named query, using slot 3; copies and inactive
     * titles are skipped with a warning rather than an error.
     */
    @Transactional
    public void updateProcessingStatus(Title title) throws TitleValidationException {
    	try {
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            Annotation annotation = ajc$anno$3;
            if (annotation == null) {
                annotation = TitleManager.class.getDeclaredMethod("updateProcessingStatus", Title.class)
                        .getAnnotation(Transactional.class);
                ajc$anno$3 = annotation;
            }
            // The caller's Title object supplies the status value and id; nothing is reloaded
            // before the write.
            updateProcessingStatus_aroundBody7$advice(this, title, enforcer, (Transactional) annotation, null);
    	} catch (Throwable ex) {
            throw rethrow$(ex);
		}
    }

    /**
     * Returns the latest timestamp among progress items whose name ends with RECEIVED, or null
     * when there is none; for items A_RECEIVED at 10:00, B_RECEIVED at 10:05 and C_DONE at 11:00
     * the result is 10:05. The progress item collection must not be null, and each matching item
     * needs a timestamp.
     */
    private Date getLastIngestDate(Title title) {
    	Date lastIngestDate = null;
    	Collection<ProgressItem> progItems = title.getProgressItems();
    	for (ProgressItem item : progItems) {
    		// The suffix test is case-sensitive, so a name ending in received in lower case is
    		// ignored.
    		if (item.getName().endsWith("RECEIVED")) {
    			Date ingestDate = item.getTimestamp();
    			// Strict greater-than keeps the earliest of several items that share the same
    			// latest time.
    			if (lastIngestDate == null || ingestDate.getTime() > lastIngestDate.getTime()) {
    				lastIngestDate = ingestDate;
    			}
    		}
    	}

    	// Used only by the distribution body to measure ingest-to-distribution time; null there
    	// skips that log.
    	return lastIngestDate;
    }

    /**
     * Update without a draft flag, using slot 4; its body refuses inactive titles and lets rule
     * errors turn the save into a draft.
     */
    @Transactional
    @Override
    public ISavedTitle update(Title title, ITitleActionSource source) throws TitleValidationException {
        try {
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            Annotation annotation = ajc$anno$4;
            if (annotation == null) {
                annotation = TitleManager.class.getDeclaredMethod("update", Title.class, ITitleActionSource.class)
                        .getAnnotation(Transactional.class);
                ajc$anno$4 = annotation;
            }
            // Returns whatever update_aroundBody8 produced, cast to ISavedTitle.
            return (ISavedTitle) update_aroundBody9$advice(this, title, source, enforcer, (Transactional) annotation,
                    null);
        } catch (Throwable ex) {
            throw rethrow$(ex);
        }
    }

    /**
     * Method to save or update title.
     */
    private ISavedTitle save(final Title title, boolean doValidation, boolean draft, ITitleActionSource source,
            	String statusName, String statusValue)
            			throws TitleValidationException {
    	// A plain save is never a rollback and never a planner save: the version is null and both
    	// trailing flags are false.
    	return this.saveOrRollback(title, null, doValidation, draft, source, statusName, statusValue, false, false);
    }
    
    /**
     * Method to rollback title to the given version.
     */
    @Override
    @Transactional
    public ISavedTitle rollback(Long titleID, String version, boolean draft, ITitleActionSource source) throws TitleValidationException {
        // Rolls a title back to a stored version, using slot 5; the body refuses inactive titles
        // and draft versions before it persists anything.
        try {
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            Annotation annotation = ajc$anno$5;
            if (annotation == null) {
                annotation = TitleManager.class
                        .getDeclaredMethod("rollback", Long.class, String.class, boolean.class,
                        ITitleActionSource.class).getAnnotation(Transactional.class);
                ajc$anno$5 = annotation;
            }
            // The ISavedTitle comes from rollback_aroundBody10, which ends by calling the private
            // rollback overload below.
            return (ISavedTitle) rollback_aroundBody11$advice(this, titleID, version, draft, source, enforcer,
                    (Transactional) annotation, null);
        } catch (Throwable ex) {
            throw rethrow$(ex);
        }
    }    

	/**
     * Method to rollback title.
     */
    private ISavedTitle rollback(Title oldTitle, String version, boolean draft, ITitleActionSource source,
                String statusName, String statusValue)
                        throws TitleValidationException {
        // doValidation is false, so saveOrRollback validates through validate(title, draft)
        // instead of the rule validator, and rule errors do not force a draft.
        return this.saveOrRollback(oldTitle, version, false, draft, source, statusName, statusValue, true, false);
    }

	/**
	 * Shared body of every save and rollback: it resolves the content class, auto-fills,
	 * validates, sets the status and dates, calls the before-persist callbacks, persists, calls
	 * the after-persist callbacks, then handles thumbnails, events and status messages. The draft
	 * flag may be forced to true by rule errors, and a missing content class aborts before
	 * anything is written. isPlannerTitle changes both the validation and the status rules.
	 */
	private ISavedTitle saveOrRollback(Title title, String version, boolean doValidation, boolean draft, ITitleActionSource source,
            String statusName, String statusValue, boolean isRollback, boolean isPlannerTitle)
                    throws TitleValidationException {
		
        // The PACKAGE UI specification is used for auto-fill whatever the title's content class
        // is.
        ISpecificationManager specManager = getService(ISpecificationManager.class);
		UISpecification uiSpec = specManager.getUISpecification(UISpecification.Type.PACKAGE);
        ContentClass contentClass = null;
		IContentClassService ccService = getService(IContentClassService.class);
		// A persistence failure is logged and swallowed, leaving contentClass null, so it is
		// reported the same way as an unknown id by the check below.
		try {
			contentClass = ccService.getContentClassById(title.getContentClassId());
		} catch (ContentClassPersistenceException ex) {
			logger.error("Exception: ", ex);
		}

		// A missing content class becomes a TitleValidationException carrying a single Error
		// message on the ContentClass field; nothing has been changed on the title at this point.
		if (contentClass == null) {
			String str = "Unable to get content class with id: "
					+ title.getContentClassId();
			TitleValidationMessage msg = TitleValidationMessage
					.createMessage(TitleValidationMessage.Type.Error,
							"ContentClass", str);
			List<TitleValidationMessage> list = new ArrayList<>(1);
			list.add(msg);
			throw new TitleValidationException(list);
		}

		// A new AutoFillService is built for every save, so it holds no state between calls; it
		// runs before validation and before the status is chosen.
		AutoFillService autoFillService = getAutoFillService(uiSpec,
				contentClass, title);
		autoFillService.autoFill();

		long t1 = System.currentTimeMillis();
		List<TitleValidationMessage> messages = null;
		// Planner titles are checked without the rules engine; their result never forces a draft.
		if (isPlannerTitle) {
			messages = titleValidator.validateWithoutRules(title);
		} else if (!doValidation) {
			messages = validate(title, draft);
		} else {
			// With doValidation true, as passed by update(Title, source), rule errors do not abort
			// the save: they switch it to a draft. For example, a non-draft update whose rules
			// report an error is stored as DRAFT, sends no events, and reports UPDATED AS DRAFT.
			messages = titleValidator.validate(title);
			// hasErrors looks only for errors; warnings alone leave draft as the caller passed it.
			if (TitleValidator.hasErrors(messages)) {
				draft = true;
				logger.debug(String.format(
						"Rules validation failed, save title as draft for title id = %d",
						title.getId()));
			}
		}

		long t2 = System.currentTimeMillis();

		logger.debug(String.format(
				"Time taken to validate - time:%d ms, titleId = %d, originalTitleId = %d",
				(t2 - t1), title.getId(), title.getOriginalId()));

		// Captured before any status change so that a TitleStatusUpdatedEvent can be sent below if
		// the status moved.
		TitleStatus oldStatus = title.getStatus();

		// A planner title gets PLANNED only when it is new; an existing planner title keeps
		// whatever status it already has.
		if (isPlannerTitle) {
			if (title.getId() == null) {
				title.setStatus(TitleStatus.PLANNED);
			}		
		} else {
			// Drafts are always set to DRAFT; otherwise the status service derives the status from
			// the title and its content class.
			if (draft) {
				title.setStatus(TitleStatus.DRAFT);
			} else {
				statusService.updateTitleStatus(title, contentClass);
			}
		}
		
		// The creation date is set only once, on the first save that finds it empty.
		if (title.getCreateDate() == null) {
			title.setCreateDate(new Date());
		}
		// Every save and rollback stamps the modification time and clears the retirement date.
		title.setLastModifiedTime(new Date());
		title.setRetirementDate(null);

		Asset rootAsset = null;

		Title oldTitle = null;
		// Only a title that already has a stored root asset (id above zero) gets an oldTitle; it
		// carries the title id and the asset as currently stored, and it feeds both the revision
		// comparison and the thumbnail update.
		if (title.getAsset() != null && title.getAsset().getId() > 0) {
			rootAsset = titlePersistenceService.getAsset(title.getAsset().getId());
			oldTitle = new Title(title.getId());
			oldTitle.setAsset(rootAsset);
			long t3 = System.currentTimeMillis();
			logger.debug(String
					.format("Time taken to getmetadata - time: %d ms, titleId = %d, originalTitleId = %d",
							(t3 - t2), title.getId(), title.getOriginalId()));
		}

		// Callbacks run after status and dates are set but before the comparison, so changes they
		// make to the title count when deciding on a new asset revision.
		beforePersist(title);
		long t3 = System.currentTimeMillis();
		ITitleCompareService compareService = getService(ITitleCompareService.class);
		// With oldTitle null, as for a new title, the result depends on how the compare service
		// treats a missing previous title.
		boolean createAssetRevision = compareService.areTitlesDifferent(title, oldTitle);
		logger.debug("is oldTitle exist: " + (oldTitle != null) + ", areTitlesDifferent: " + createAssetRevision);

		// A rollback persists against the given version and ignores createAssetRevision; a save
		// passes the comparison result on.
		if (isRollback) { 
			titlePersistenceService.rollback(title, version);
		} else {
			titlePersistenceService.save(title, createAssetRevision);	
		}
		long t4 = System.currentTimeMillis();
		logger.debug(String
				.format("Time taken to persist - time: %d ms, titleId = %d, originalTitleId = %d",
						(t4 - t3), title.getId(), title.getOriginalId()));

		// After-persist callbacks run before the rollback callback is registered and before
		// thumbnails and events.
		onPersist(title);

		// The key embeds the title id as it stands after persistence; if the transaction rolls
		// back, the callback pushes this Title object to ElasticSearch through syncElasticSearch.
		TransactionalRegister.getInstance().registerRollbackCallback("saveTitle_" + title.getId(), t -> {
			syncElasticSearch(title);
		});

		// Update thumbnails after the title has been inserted or updated correctly in the DB
		updateThumbnail(title, oldTitle);

		// Drafts publish no events at all; only non-draft saves notify other modules.
		if (!draft) {
			// TitleStatus values are compared by identity; any move, for example DRAFT to ACTIVE,
			// sends a TitleStatusUpdatedEvent with the old and new values.
			if (title.getStatus() != oldStatus) {
				TitleStatusUpdatedEvent event = new TitleStatusUpdatedEvent(this, title, oldStatus, title.getStatus());
				DefaultMediator.getInstance().sendAsync(event);
			}

			// Notify the rest of the modules that we updated the title
			TitleUpdatedEvent titleUpdatedEvent = new TitleUpdatedEvent(this, title);
			// Both events go out through sendAsync, so listeners run independently of this call's
			// result.
			DefaultMediator.getInstance().sendAsync(titleUpdatedEvent);
		}
		
		// Non-draft saves report the caller's status name unchanged, such as UPDATED, CREATED or
		// ROLLED BACK.
		String newStatusName = statusName;
		if (draft) {
			// The == test compares String references, so it matches a CREATED passed as a string
			// literal, since literals are interned, but not an equal string built at run time;
			// every other draft is reported as UPDATED AS DRAFT.
			if (statusName == "CREATED") {
				newStatusName = "CREATED AS DRAFT";
			} else {
				newStatusName = "UPDATED AS DRAFT";				
			}
		}
		
		// source must not be null here, because its three getters supply the component, entity and
		// id recorded with the status.
		statusService.sendStatus(title, newStatusName, statusValue, true, source.getComponentName(),
				source.getEntityName(), source.getID());

		// A second status, VALIDATED, follows only for non-draft saves, so a draft save sends
		// exactly one status message.
		if (!draft) {
			statusService.sendStatus(title, "VALIDATED", null, true, source.getComponentName(), source.getEntityName(), source.getID());
		}

		// The result carries the title and the validation messages, which for a forced draft
		// include the errors that caused it.
		return new SaveResult(title, messages);
	}

	/**
	 * Thin wrapper that keeps thumbnail handling in one place for saveOrRollback.
	 */
	private void updateThumbnail(Title title, Title oldTitle) {
		thumbnailHandler.updateThumbnails(title, oldTitle);
	}

	/**
	 * Takes the UI specification, content class and title in that order and returns a fresh
	 * service each time.
	 */
	private AutoFillService getAutoFillService(UISpecification uiSpec,
			ContentClass contentClass, Title title) {
		return new AutoFillService(uiSpec, contentClass, title);
	}

	/**
	 * Runs onBeforePersist on every ITitlePersistCallback found by ServiceLoader;
	 * ServiceLoader.load builds a new loader on every call, so providers are found and
	 * instantiated again for each save.
	 */
	private void beforePersist(Title title) {
		ServiceLoader<ITitlePersistCallback> loader = ServiceLoader
				.load(ITitlePersistCallback.class);
		Iterator<ITitlePersistCallback> serviceIterator = loader.iterator();
		if (serviceIterator == null)
			return;

		long t1 = System.currentTimeMillis();

		// Each callback runs in its own try, so an Exception from one is logged and the remaining
		// callbacks and the save still go ahead; a ServiceConfigurationError from next() is an
		// Error and is not caught here.
		while (serviceIterator.hasNext()) {
			try {
				ITitlePersistCallback cb = serviceIterator.next();

				cb.onBeforePersist(title);
			} catch (Exception ex) {
				logger.error("ITitlePersistCallback.onBeforePersist", ex);
			}
		}
		// The debug line reports the total time of all before-persist callbacks together.
		long t2 = System.currentTimeMillis();
		logger.debug(String.format(
				"Time taken to onBeforePersist - time: %d ms, titleId = %d, originalTitleId = %d",
				(t2 - t1), title.getId(), title.getOriginalId()));
	}

	/**
	 * Same discovery and per-callback isolation as beforePersist, but it calls onPersist after the
	 * title has been written and logs each callback's time with its class name, then the total.
	 */
	private void onPersist(Title title) {

		ServiceLoader<ITitlePersistCallback> loader = ServiceLoader
				.load(ITitlePersistCallback.class);
		Iterator<ITitlePersistCallback> serviceIterator = loader.iterator();
		if (serviceIterator == null)
			return;

		long t1 = System.currentTimeMillis();
		// An Exception from one callback is logged and skipped; later callbacks still run and the
		// save continues.
		while (serviceIterator.hasNext()) {
			try {
				long t2 = System.currentTimeMillis();
				ITitlePersistCallback cb = serviceIterator.next();

				cb.onPersist(title);
				long t3 = System.currentTimeMillis();
				logger.debug(String
						.format("Time taken to onPostPersist - time: %d ms, class = %s, titleId = %d, originalTitleId = %d",
								(t3 - t2), cb.getClass().getName(),
								title.getId(), title.getOriginalId()));

			} catch (Exception ex) {
				logger.error("ITitlePersistCallback.onPersist", ex);
			}
		}
		long t4 = System.currentTimeMillis();
		logger.debug(String
				.format("Time taken to onPostPersistTotal - time: %d ms, titleId = %d, originalTitleId = %d",
						(t4 - t1), title.getId(), title.getOriginalId()));
	}

    /**
     * Deletes a title, using slot 6; the body returns false for an inactive title without touching
     * anything.
     */
    @Transactional
	public boolean delete(Long titleID) throws TitleDeleteException {
        try {
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            Annotation annotation = ajc$anno$6;
            if (annotation == null) {
                annotation = TitleManager.class.getDeclaredMethod("delete", Long.class)
                        .getAnnotation(Transactional.class);
                ajc$anno$6 = annotation;
            }
            // The helper returns a boxed Boolean, which Conversions.booleanValue turns back into
            // the primitive result.
            return Conversions.booleanValue(delete_aroundBody13$advice(this, titleID, enforcer,
                    (Transactional) annotation, null));
        } catch (Throwable ex) {
            throw rethrow$(ex);
        }
	}

	/**
	 * Unlike the other callback loops, this one can abort: when a callback's exception has a
	 * SiteManagementException cause whose error code equals SITE_OFFER_EX, ignoring case, a
	 * TitleDeleteException with that code is thrown, which stops the remaining callbacks and the
	 * delete itself.
	 */
	private void onBeforeDelete(Title title) {
		ServiceLoader<ITitleDeleteCallback> loader = ServiceLoader.load(ITitleDeleteCallback.class);
		Iterator<ITitleDeleteCallback> serviceIterator = loader.iterator();
		if (serviceIterator == null) {
			return;
		}

		//iterate through the Title delete callbacks
		while (serviceIterator.hasNext()) {
			try {
				ITitleDeleteCallback cb = serviceIterator.next();
				cb.onBeforeDelete(title);
			} catch (Exception e) {
				// The cause is checked first for its type and then for a null code, so a missing
				// error code falls through to the logging branch instead of failing the
				// comparison.
				if (e.getCause() instanceof SiteManagementException &&
						((SiteManagementException)e.getCause()).getErrorCode() != null &&
						"SITE_OFFER_EX".equalsIgnoreCase(((SiteManagementException)e.getCause()).getErrorCode())) {
					String msg = "since one or more of its site titles are referenced to site offers. Try to Delete or Re-target offer.";
					throw new TitleDeleteException(((SiteManagementException)e.getCause()).getErrorCode(), msg);
				} else {
					logger.error("Execute onBeforeDelete error", e);
				}
			}
		}
	}

	/**
	 * Runs onDelete on each ITitleDeleteCallback after the persistence delete; every failure is
	 * only logged, so it cannot undo or block the delete.
	 */
	private void onDelete(Title title) {
		ServiceLoader<ITitleDeleteCallback> loader = ServiceLoader.load(ITitleDeleteCallback.class);
		Iterator<ITitleDeleteCallback> serviceIterator = loader.iterator();
		if (serviceIterator == null)
			return;

		while (serviceIterator.hasNext()) {
			try {
				ITitleDeleteCallback cb = serviceIterator.next();
				cb.onDelete(title);
			} catch (Exception ex) {
				logger.error("ITitleDeleteCallback.onDelete", ex);
			}
		}
	}

   /**
    * Get a title by title id
    */
    @Transactional
    @Override
    public Title get(Long titleID) {
        // Loads the latest version of a title, using slot 7; almost every other method here uses
        // it, and when called inside a running transaction it joins that transaction.
        try {
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            Annotation annotation = ajc$anno$7;
            if (annotation == null) {
                annotation = TitleManager.class.getDeclaredMethod("get", Long.class).getAnnotation(Transactional.class);
                ajc$anno$7 = annotation;
            }
            return (Title) get_aroundBody15$advice(this, titleID, enforcer, (Transactional) annotation, null);
        } catch (Throwable ex) {
            throw rethrow$(ex);
        }
    }


	/**
	 * Slot 8 caches this overload's annotation; the ignoreDraft flag is passed through unchanged
	 * to the helper.
	 */
	@Transactional
    public Title get(Long titleID, boolean ignoreDraft) {
        try {
            // Delegates to the woven transaction advice
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            Annotation annotation = ajc$anno$8;
            if (annotation == null) {
                annotation = TitleManager.class.getDeclaredMethod("get", Long.class, boolean.class)
                        .getAnnotation(Transactional.class);
                ajc$anno$8 = annotation;
            }
            return (Title) get_aroundBody17$advice(this, titleID, ignoreDraft, enforcer, (Transactional) annotation,
                    null);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Slot 9; rollback, delete, retire and the series association bodies load the title through
     * this method before changing it.
     */
    @Override
    @Transactional
    public Title getForUpdate(Long titleID) {
        try {
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            Annotation annotation = ajc$anno$9;
            if (annotation == null) {
                annotation = TitleManager.class.getDeclaredMethod("getForUpdate", Long.class)
                        .getAnnotation(Transactional.class);
                ajc$anno$9 = annotation;
            }
            return (Title) getForUpdate_aroundBody19$advice(this, titleID, enforcer, (Transactional) annotation, null);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Slot 10; rollback_aroundBody10 loads the target version through this overload and takes its
     * asset.
     */
    @Override
    @Transactional
    public Title get(Long titleID, String version) {
        try {
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            Annotation annotation = ajc$anno$10;
            if (annotation == null) {
                annotation = TitleManager.class.getDeclaredMethod("get", Long.class, String.class)
                        .getAnnotation(Transactional.class);
                ajc$anno$10 = annotation;
            }
            return (Title) get_aroundBody21$advice(this, titleID, version, enforcer, (Transactional) annotation, null);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

	/**
	 * Slot 11; the same lookup-and-advise pattern as the other readers.
	 */
	@Transactional
	@Deprecated
    public Title getWithHistory(Long titleID) {
        try {
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            Annotation annotation = ajc$anno$11;
            if (annotation == null) {
                annotation = TitleManager.class.getDeclaredMethod("getWithHistory", Long.class)
                        .getAnnotation(Transactional.class);
                ajc$anno$11 = annotation;
            }
            return (Title) getWithHistory_aroundBody23$advice(this, titleID, enforcer, (Transactional) annotation,
                    null);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Slot 12; the series association code resolves a series document id to a title id through
     * this method, and a null result means there is no such title.
     */
    @Override
    @Transactional
    public Long getIDByAssetID(Long rootAssetID) {
        try {
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            Annotation annotation = ajc$anno$12;
            if (annotation == null) {
                annotation = TitleManager.class.getDeclaredMethod("getIDByAssetID", Long.class)
                        .getAnnotation(Transactional.class);
                ajc$anno$12 = annotation;
            }
            return (Long) getIDByAssetID_aroundBody25$advice(this, rootAssetID, enforcer, (Transactional) annotation,
                    null);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Slot 13; the update, rollback, delete and both status bodies depend on it, and a false
     * result makes them throw, return false, or log and return, depending on the body.
     */
    @Override
    @Transactional
    public boolean isActive(Long titleID) {
        try {
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            Annotation annotation = ajc$anno$13;
            if (annotation == null) {
                annotation = TitleManager.class.getDeclaredMethod("isActive", Long.class)
                        .getAnnotation(Transactional.class);
                ajc$anno$13 = annotation;
            }
            return Conversions.booleanValue(isActive_aroundBody27$advice(this, titleID, enforcer,
                    (Transactional) annotation, null));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Slot 14; same pattern, with the Boolean unboxed by Conversions.booleanValue.
     */
    @Transactional
    public boolean isExisting(Long titleID) {
        try {
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            Annotation annotation = ajc$anno$14;
            if (annotation == null) {
                annotation = TitleManager.class.getDeclaredMethod("isExisting", Long.class)
                        .getAnnotation(Transactional.class);
                ajc$anno$14 = annotation;
            }
            return Conversions.booleanValue(isExisting_aroundBody29$advice(this, titleID, enforcer,
                    (Transactional) annotation, null));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Slot 15; the three property bodies call it before touching TitlePropertyManager.
     */
    @Transactional
    public void verifyTitleExists(Long titleID) {
        try {
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            Annotation annotation = ajc$anno$15;
            if (annotation == null) {
                annotation = TitleManager.class.getDeclaredMethod("verifyTitleExists", Long.class)
                        .getAnnotation(Transactional.class);
                ajc$anno$15 = annotation;
            }
            verifyTitleExists_aroundBody31$advice(this, titleID, enforcer, (Transactional) annotation, null);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Slot 16; saveOrRollback calls it when doValidation is false, and from there it joins the
     * save's transaction.
     */
    @Override
    @Transactional
    public List<TitleValidationMessage> validate(Title title, boolean draft) throws TitleValidationException {
        try {
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            Annotation annotation = ajc$anno$16;
            if (annotation == null) {
                annotation = TitleManager.class.getDeclaredMethod("validate", Title.class, boolean.class)
                        .getAnnotation(Transactional.class);
                ajc$anno$16 = annotation;
            }
            return (List) validate_aroundBody33$advice(this, title, draft, enforcer, (Transactional) annotation, null);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

	/**
	 * The asset and file methods from here on delegate directly to titleAssetManager, so they need
	 * start() to have run.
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

	public void filterFiles(Asset asset, Set<String> fileLookupKeys) {
		titleAssetManager.filterFiles(asset, fileLookupKeys);
	}

	public void filterFiles(Asset asset, String fileLookupKey) {
		titleAssetManager.filterFiles(asset, fileLookupKey);
	}

	public void updateWithFileMetadata(Asset asset, String fileMetadataKey) throws MetadataException {
		titleAssetManager.updateWithFileMetadata(asset, fileMetadataKey);
	}

	@Override
	public void setLookupKey(File file, String fileMetadataKey) {
		titleAssetManager.setLookupKey(file, fileMetadataKey);
	}

	/**
	 * The document methods from here on delegate to titleDocumentManager, which start() builds
	 * with a reference back to this manager.
	 */
	public Document getDocument(Title title, Specification spec) throws TitleDocumentActionException {
		return titleDocumentManager.getDocument(title, spec);
	}

	@Deprecated
	public Document getDocument(Title title) throws TitleDocumentActionException {
		return titleDocumentManager.getDocument(title);
	}

	public Document getTTVDocument(Title title) throws TitleDocumentActionException {
		return titleDocumentManager.getTTVDocument(title);
	}

	public Document getECMFDocument(Title title) throws TitleDocumentActionException {
		return titleDocumentManager.getECMFDocument(title);
	}

	public Title getTitle(Document doc) throws TitleDocumentActionException {
		return titleDocumentManager.getTitle(doc);
	}

    @Override
    public List<Long> getTitleIDs(Document doc) throws TitleDocumentActionException {
        return titleDocumentManager.getTitleIDs(doc);
    }

    /**
     * Returns a literal rather than SERVICE_NAME; both hold the same text.
     */
    @Override
    public String getServiceName() {
        return "Title Manager Service";
    }

    /**
     * Sets every collaborator field, so it must complete before any title operation. The
     * persistence and search services come from the registry, and the others are created here.
     */
    @Override
    public void start() {
    	this.titlePersistenceService = getService(ITitlePersistenceService.class);
        this.statusService = new TitleStatusService();
		this.titleValidator = new TitleValidator();
		this.titleAssetManager = new TitleAssetManager();
		// The document manager receives this instance while start() is still running, before the
		// thumbnail handler and search service are set.
		this.titleDocumentManager = new TitleDocumentManager(this);
		this.thumbnailHandler = new TitleThumbnailHandler();
        this.titleSearchService = getService(ITitleSearchService.class);
    }

    /**
     * Nothing is released on stop; the fields keep their references.
     */
    @Override
    public void stop() {
    }

    /**
     * @param serviceClass
     * @return The service instance of the given type.
     */
    private <T extends Service> T getService(Class<T> serviceClass) {
        // Looks the service up in the default registry on every call, with no caching, so a
        // service registered later is still found.
        return ServiceRegistry.getDefault().lookup(serviceClass);
    }

	/**
	 * Retires a title, using slot 17; see retire_aroundBody34 for the order of file collection,
	 * resource deletion and status change.
	 */
	@Transactional
	public ISavedTitle retire(Long titleID, ITitleActionSource source) {
        try {
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            Annotation annotation = ajc$anno$17;
            if (annotation == null) {
                annotation = TitleManager.class.getDeclaredMethod("retire", Long.class, ITitleActionSource.class)
                        .getAnnotation(Transactional.class);
                ajc$anno$17 = annotation;
            }
            return (ISavedTitle) retire_aroundBody35$advice(this, titleID, source, enforcer,
                    (Transactional) annotation, null);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
	}

    /**
     * assemble a list of file paths for all asset's physical files and all history files
     * @param title
     * @return a list of file paths
     */
    public Set<String> getPhysicalFilesUrls(Title title) {
        
        // build a list of physical file urls, skipping files shared with other copies
        List<File> allFiles = title.getAllFiles();
        // A HashSet removes duplicate URLs, such as the same path found both on the title and in
        // an old revision.
        Set<String> urls = new HashSet<String>();

        for (File file : allFiles) {
            // Only URLs for which the search service reports no sharing across all copies are
            // collected, so that files other copies still use are not slated for deletion.
            if (!titleSearchService.isSharedFilePathAllcopies(file.getURL(), title.getId())) {
                urls.add(file.getURL());
            }
        }
        // URLs from the stored revision are added without the sharing check applied above.
        collectOldRevisionFiles(title, urls);
        
        return urls;
    }
    
    /**
     * collect old file revisions from database.
     * @param title the title to remove files
     * @param urls urls gathered from file object of the title
     */
    private void collectOldRevisionFiles(Title title, Set<String> urls) {
    	// Uses the TTV spec handler's search service to read file URL values stored for the
    	// title's document revision.
    	ISpecHandler handler = SpecHandlerFactory.getInstance("TTV"); 
    	AssetSearchService assetSearchService = handler.getSearchService();
    	
        // The query is built from the FILE asset type and the FILE_URL field name.
        String query = "//"+AssetType.FILE.toString()+FieldName.FILE_URL.toString(); 
        long revisionId = title.getDocumentId();
        // The revision id passed is the title's document id.
        Collection<String> fileUrls = assetSearchService.getFieldValuesFromForRevision(query, revisionId);
        urls.addAll(fileUrls);

    }
    
    /**
     * collect object holding files and resource files to be deleted
     * @param title the title to be deleted
     * @param activeRev the resources of the title
     * @return a collecton of file paths to delete
     */
    public Set<String> collectFilesToDelete(Title title,
            List<TitleResource> activeRev) {
        // The union of the title's physical file URLs and its resource paths; the set collapses
        // duplicates between the two.
        Set<String> filesToDelete = new HashSet<String>();
        filesToDelete.addAll(this.getPhysicalFilesUrls(title));
        filesToDelete.addAll(this.getResourceFilesUrls(activeRev));
        return filesToDelete;
    }
 
    
    /**
     * delete content files and their empty parent directories
     * @param dirChildrenMap a collecton of file paths to delete
     */
    private void deleteContentFile(Collection<String> dirChildrenMap) {
        // A ContentServerException is logged, not thrown, so a failed delete does not stop the
        // caller.
        try {
            ContentServerUtil.deleteFileAndEmptyParentDir(dirChildrenMap);
        } catch (ContentServerException e) {
            logger.error("fail to delete file and empty parent directory", e);
        }
    }
    
    /**
     * remove the file object from the title
     * @param title the title to delete the file objects
     */
    private void removeAssetFiles(Title title) {
        // Detaches each file asset from the title in turn.
        List<File> files = title.getAllFiles();
        for (File file : files) {
            title.removeAsset(file);
        }
    }
    
    /**
     * collect file paths of resources files
     * @param activeRev the resources of the title
     * @return a collecton of resources file paths to delete
     */
    public Set<String> getResourceFilesUrls(List<TitleResource> activeRev) {

        // activeRev must not be null; each resource contributes its path once, and duplicate paths
        // collapse in the set.
        Set<String> urls = new HashSet<String>();
        for (TitleResource tr : activeRev) {
           urls.add(tr.getResourcePath());
        }

        return urls;
    }
    
	/**
	 * Reads all properties of a title as a map, using slot 18; a null id is refused inside the
	 * body.
	 */
	@Transactional
	public Map<String, String> getProperties(Long titleID) {
        try {
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            Annotation annotation = ajc$anno$18;
            if (annotation == null) {
                annotation = TitleManager.class.getDeclaredMethod("getProperties", Long.class)
                        .getAnnotation(Transactional.class);
                ajc$anno$18 = annotation;
            }
            return (Map) getProperties_aroundBody37$advice(this, titleID, enforcer, (Transactional) annotation, null);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
	}

	/**
	 * Reads a single property, using slot 19; it returns null when the property is absent.
	 */
	@Transactional
	public String getProperty(Long titleID, String name) {
        try {
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            Annotation annotation = ajc$anno$19;
            if (annotation == null) {
                annotation = TitleManager.class.getDeclaredMethod("getProperty", Long.class, String.class)
                        .getAnnotation(Transactional.class);
                ajc$anno$19 = annotation;
            }
            return (String) getProperty_aroundBody39$advice(this, titleID, name, enforcer, (Transactional) annotation,
                    null);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
	}

	/**
	 * Stores or removes a property, using slot 20; an empty or null value removes it.
	 */
	@Transactional
	public void setProperty(Long titleID, String name, String value) {
        try {
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            Annotation annotation = ajc$anno$20;
            if (annotation == null) {
                annotation = TitleManager.class.getDeclaredMethod("setProperty", Long.class, String.class, String.class)
                        .getAnnotation(Transactional.class);
                ajc$anno$20 = annotation;
            }
            setProperty_aroundBody41$advice(this, titleID, name, value, enforcer, (Transactional) annotation, null);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
	}

	/**
	 * Logic to create and populate a new TitleProperty entity
	 *
	 * @param titleID The titleID to associate the property with.
	 * @param name    The name of the property.
	 * @param value   The value of the property.
	 * @return Returns a new TitleProperty with values populated.
	 */
	private TitleProperty createProperty(Long titleID, String name, String value) {

		// Builds an unsaved TitleProperty; setProperty_aroundBody40 decides whether to store it or
		// to remove the matching row.
		TitleProperty property = new TitleProperty();

		property.setTitleId(titleID);
		property.setName(name);
		property.setValue(value);

		return property;
	}

	/**
	 * Both arguments are checked in order, title first; the rules engine is called with no
	 * metadata enhancement key.
	 */
	@Deprecated
	public Title normalize(Title copy, String nationalizationEvent){
		if(copy == null) throw new IllegalArgumentException("Title cannot be null. ");
		if(nationalizationEvent == null) throw new IllegalArgumentException("Param contentEventName can't be null. ");
		return RulesEngineFacade.nationalize(copy,nationalizationEvent,null);
	}

	@Deprecated
	public Title normalizeWithMetadataEnhancement(Title title, String nationalizationEvent, String meRequestKey){
		if(title == null) throw new IllegalArgumentException("Title cannot be null. ");
		if(nationalizationEvent == null) throw new IllegalArgumentException("Param contentEventName can't be null. ");
		return RulesEngineFacade.nationalize(title,nationalizationEvent,meRequestKey);
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	@Override
	public NormalizedItem normalizeTitle(Title title, String nationalizationEvent){
		// The same null checks as normalize, but it returns a NormalizedItem from nationalizeTitle
		// instead of a Title.
		if(title == null) throw new IllegalArgumentException("Title cannot be null. ");
		if(nationalizationEvent == null) throw new IllegalArgumentException("Param contentEventName can't be null. ");
		return RulesEngineFacade.nationalizeTitle(title, nationalizationEvent, null);
	}

	/**
	 * Like normalizeTitle, but passes the metadata enhancement key through; the key itself is not
	 * checked for null.
	 */
	@Override
	public NormalizedItem normalizeTitleWithMetadataEnhancement(Title title, String nationalizationEvent, String meRequestKey) {
		if(title == null) throw new IllegalArgumentException("Title cannot be null. ");
		if(nationalizationEvent == null) throw new IllegalArgumentException("Param contentEventName can't be null. ");
		return RulesEngineFacade.nationalizeTitle(title,nationalizationEvent,meRequestKey);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ISavedTitle save(Title title, ITitleActionSource titleActionSource) throws TitleValidationException  {
		// A two-step save: it first tries a non-draft create or update, and if that throws a
		// TitleValidationException it saves the same title again as a draft, sends VALIDATION
		// FAILED with the exception's message, and returns the draft result with the exception
		// attached. A failure in the draft save itself propagates.
		if (title == null) {
			throw new IllegalArgumentException("Title cannot be null. ");
		}

		ISavedTitle savedTitle;

		try {
			// Attempt to save the title as-is
			savedTitle = this.createOrUpdate(title,false, titleActionSource);
			return savedTitle;
		} catch (TitleValidationException tve) {
			// If validation failed save the title as a draft
			savedTitle = this.createOrUpdate(title,true, titleActionSource);

			// Report the validation failure as the title's status
			Title t = savedTitle.getTitle();	
			// The false flag differs from the true passed by saveOrRollback's own status calls;
			// the message text comes from the validation exception.
			this.statusService.sendStatus(t, "VALIDATION FAILED", tve.getMessage(), false, titleActionSource.getComponentName(),
					titleActionSource.getEntityName(),
					titleActionSource.getID());

			// The result wraps the draft save together with the exception, so callers can read
			// both the stored title and why it became a draft.
			return new SaveResult(savedTitle, tve);
		}
	}

	/**
	 * Planner saves use slot 21; their body skips rule validation and never forces a draft.
	 */
	@Override
	@Transactional
	public ISavedTitle savePlannerTitle(Title title, ITitleActionSource titleActionSource) throws TitleValidationException {
        try {
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            Annotation annotation = ajc$anno$21;
            if (annotation == null) {
                annotation = TitleManager.class
                        .getDeclaredMethod("savePlannerTitle", Title.class, ITitleActionSource.class)
                        .getAnnotation(Transactional.class);
                ajc$anno$21 = annotation;
            }
            return (ISavedTitle) savePlannerTitle_aroundBody43$advice(this, title, titleActionSource, enforcer,
                    (Transactional) annotation, null);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
	}

  /**
   * Loads the episode, resolves the series title from its document id, checks that both exist with
   * the expected content classes, copies the series' keys 1 to 3 and its erm onto the episode, and
   * saves it through the non-draft update. The series checks run first, so a missing series is
   * reported before a missing episode.
   */
  @Override
  @Transactional
  public ISavedTitle associateTitleToSeries(Long titleID, Long seriesDocumentId, Long seasonAssetId, ITitleActionSource source) throws TitleValidationException {
    ISavedTitle savedTitle = null;
    Title episode = get(titleID);
    Long seriesTitleId = getIDByAssetID(seriesDocumentId);
    // A document id with no matching title leaves series null, which the next check rejects.
    Title series = seriesTitleId == null ? null : get(seriesTitleId);
    if (series == null) {
      throw new TitleValidationException("No series found with the provided document ID: " + seriesDocumentId);
    }
    // The content class name must equal the SERIES string exactly, since equals is case-sensitive.
    if (!series.getContentclass().equals(ECONTENTCLASS.SERIES.asString())) {
      throw new TitleValidationException("Invalid argument: seriesDocumentId is invalid. Reason: no series found with that ID");
    }
    // The episode is checked only after both series checks have passed.
    if (episode == null) {
      throw new TitleValidationException("Invalid argument: titleID: " + titleID + "  does not exist in the system.");
    }
    if (!episode.getContentclass().equals(ECONTENTCLASS.EPISODE.asString())) {
      throw new TitleValidationException("Invalid argument: titleID: " + titleID + "  invalid contentclass.  Episode[" + episode.getContentclass() + "]  expected ){!= " + ECONTENTCLASS.EPISODE.asString() + "})");
    }
    episode.setSeriesDocumentId(seriesDocumentId);
    episode.setSeasonAssetId(seasonAssetId);
    // The loop covers keys 1, 2 and 3; each is copied from the series as a string.
    for(int i = 1; i < 4; i++) {
        episode.setKeyAscending(i, series.getKeyAsString(i));
    }
    //Set the series Eterm in the episode so we can index it in Search
    episode.setSeriesErm(series.getErm());
    // A non-draft update, so the episode goes through normal status handling and events.
    savedTitle = update(episode, false, source);   // Save episode
    return savedTitle;
  }
  
  /**
   * Clears the series document id, season and the three keys, then saves through the non-draft
   * update with a null action source.
   */
  @Override
  @Transactional
  public void dissociateTitleFromSeries(Long titleID) throws TitleValidationException {
    Title episode = get(titleID);
    if (episode == null) {
      throw new TitleValidationException("Invalid argument: titleID: " + titleID + "  does not exist in the system.");
    }
    if (!episode.getContentclass().equals(ECONTENTCLASS.EPISODE.asString())) {
      throw new TitleValidationException("Invalid argument: titleID: " + titleID + "  invalid contentclass.  Episode[" + episode.getContentclass() + "]  expected ){!= " + ECONTENTCLASS.EPISODE.asString() + "})");
    }
    // The erm copied by associateTitleToSeries is not cleared here.
    episode.setSeriesDocumentId(null);
    episode.setSeasonAssetId(null);
    episode.setKey1(null);
    episode.setKey2(null);
    episode.setKey3(null);
    // The action source is null here, while saveOrRollback calls getters on the source it
    // receives.
    update(episode, false, null);   // Save episode
  }

  /**
   * A null id means the title has never been stored, so it is created; otherwise it is updated
   * with the same draft flag.
   */
  private ISavedTitle createOrUpdate(Title title, boolean draft, ITitleActionSource source) throws TitleValidationException {
    if (title.getId() == null) {
      return this.create(title, draft, source);
    } else {
      return this.update(title, draft, source);
    }
  }

  /**
   * Reads the partner id straight from persistence, without a transaction wrapper or a check that
   * the title exists.
   */
  public Long getPartnerId(Long titleId) {
    return titlePersistenceService.getPartnerId(titleId);
  }

  /**
   * Looked up in the registry on each call rather than held in a field.
   */
  public ITitleResourceManager titleResourceManager() {
    return ServiceRegistry.getDefault().lookup(ITitleResourceManager.class);
  }

  /**
   * Delegates to the asset manager; the id is an asset id, and the association body passes a
   * series document id here.
   */
  public Asset getAsset(Long id) {
    return titleAssetManager.getAsset(id);
  }
  
  /**
   * Saves only when the status actually changes, so repeated calls with the same status send no
   * events or status messages; processingStatus must not be null, because equals is called on it.
   */
  @Override
  @Transactional
  public void saveProcessingStatus(long titleID, TitleProcessingStatus processingStatus, ITitleActionSource titleActionSource) throws TitleValidationException {
      Title title = get(titleID);
      if (title != null) {
          // equals on the new value tolerates a null current status on the title, which simply
          // counts as a change.
          if (!processingStatus.equals(title.getProcessingStatus())) {
              title.setProcessingStatus(processingStatus);
              update(title, false, titleActionSource);
          }
      } else {
          // An unknown id is reported as IllegalArgumentException, not as a validation error.
          throw new IllegalArgumentException("titleID: " + titleID + " not found.");
      }
  }
  
  /**
   * True only for an existing title that is an original and not a placeholder; an unknown id gives
   * false.
   */
  @Override
  @Transactional
  public boolean isOriginalTitle(long titleId) {
    boolean value = false;
    Title title = get(titleId);
    if(title != null && title.isOriginal() && !title.isPlaceholder()) {
        value = true;
    }
    return value;
  }

  /**
   * Sets the status string on the loaded Title object; this method itself calls no save. A null
   * status and an unknown id are rejected with the same message.
   */
  @Override
  @Transactional
  public void updateDistributionStatus(Long id, String status) {
      Title title = get(id);
      if(title != null && status != null) {
          title.setDistributionStatus(status);
      }else {
          throw new IllegalArgumentException(" Title id can't be null and/or Distribution Status cannot be null");
      }
  }
  
  /**
   * Sets the date on the loaded Title object without calling a save; a null date is rejected in
   * the same way as an unknown id.
   */
  @Override
  @Transactional
  public void updateDistributionDate(Long id, Date date) {
      Title title = get(id);
      if(title != null && date != null) {
          title.setDistributionDate(date);
      }else {
          throw new IllegalArgumentException(" Title id can't be null and/or date DistributionDate cannot be null");
      }
  }

  /**
   * Validates the candidate, adds its id to the offer's references, saves the offer as a non-draft
   * update, then regenerates metadata from the saved result; it returns null when the update
   * returns null.
   */
  @Override
  @Transactional
  public ISavedTitle addTitleToOffer(Long titleId, Long offerTitleId, ITitleActionSource source) throws TitleValidationException {
      ISavedTitle value = null;
      ISavedTitle savedTitle = null;

      // ensure that we are not adding another offer title or a deleted title to the offer
      addTitleToOfferValidation(titleId);

      // The offer title itself is not checked for existence or type before it is used.
      Title offerTitle = get(offerTitleId);
      offerTitle.addReferenceTitleToOffer(titleId);
      savedTitle = update(offerTitle, false, source);

      // Metadata is regenerated only after a successful update, and the regenerated result, not
      // the saved one, is returned.
      if(savedTitle != null) {
          SavedTitleMetadataRegenerator regenerator = getService(SavedTitleMetadataRegenerator.class);
          value = regenerator.regenerateMetadata(savedTitle);
      }
      return value;
  }
  
  /**
   * Rejects, in order: a null id, an unknown title, a deleted title, a site copy, and titles whose
   * content class type is Series, Category or Offer. Every rejection is an
   * IllegalArgumentException.
   */
  public void addTitleToOfferValidation(Long titleId){
      if(titleId == null) {
          throw new IllegalArgumentException("Title ID cannot be null. ");
      }
      // A title ID with no matching title is rejected in the same way as a null ID.
      Title foundTitle = get(titleId);
      if(foundTitle == null) {
          throw new IllegalArgumentException("Title [" + titleId + "] does not exist");
      }
      // DELETED is tested before isCopy, so a deleted copy is reported as deleted.
      if(foundTitle.getStatus() == TitleStatus.DELETED) {
          throw new IllegalArgumentException("You cannot add a deleted title ["+foundTitle.getId()+"] to an offer");
      }
      if(foundTitle.isCopy()) {
          throw new IllegalArgumentException("You cannot add a site title ["+foundTitle.getId()+"]  to an offer");
      }
      // A content class lookup failure is logged and turned into an IllegalArgumentException
      // instead of a checked exception.
      IContentClassService ccService = getService(IContentClassService.class);
      ContentClass contentClass = null;
      try {
          contentClass = ccService.getContentClassById(foundTitle.getContentClassId());
      } catch (ContentClassPersistenceException ex) {
          logger.error(ex);
          throw new IllegalArgumentException("Failed to get contentclass");
      }
      // Only the Series, Category and Offer types are refused; Package and any other type pass.
      if(contentClass.getType() == ContentClass.Type.Series) {
          throw new IllegalArgumentException("You cannot add a series ["+foundTitle.getId()+"] to an offer");

      }
      if(contentClass.getType() == ContentClass.Type.Category) {
          throw new IllegalArgumentException("You cannot add a category ["+foundTitle.getId()+"] to an offer");

      }
      if(contentClass.getType() == ContentClass.Type.Offer) {
          throw new IllegalArgumentException("You cannot add an offer ["+foundTitle.getId()+"] to another offer");
      }
  }

  /**
   * Removes the reference and saves the offer without checking the removed id, then regenerates
   * metadata in the same way as addTitleToOffer.
   */
  @Override
  @Transactional
  public ISavedTitle removeTitleFromOffer(Long titleId, Long offerTitleId, ITitleActionSource source) throws TitleValidationException {
      ISavedTitle value = null;
      ISavedTitle savedTitle = null;

      Title offerTitle = get(offerTitleId);
      offerTitle.removeReferenceTitleFromOffer(titleId);
      savedTitle = update(offerTitle, false, source);

      if(savedTitle != null) {
          SavedTitleMetadataRegenerator regenerator = getService(SavedTitleMetadataRegenerator.class);
          value = regenerator.regenerateMetadata(savedTitle);
      }
      return value;
  }
 
  /**
   * Never returns null: an unknown offer or a title without references yields an empty list.
   */
  @Override
  @Transactional
  public List<Long> getReferencedTitleIdsFromOffer(Long offerTitleId) throws TitleValidationException {
      List<Long> referencedTitleIds = null;
      Title jpaTitle = get(offerTitleId);
      if(jpaTitle != null) {
          referencedTitleIds = jpaTitle.getReferencedTitleIds();
      }
      // Also covers the case where the title exists but returns null for its referenced ids.
      if(referencedTitleIds == null) {
          referencedTitleIds = new ArrayList<Long>();
      }
      return referencedTitleIds;
  }

  /**
   * False when the content class service is unavailable or the title is unknown; a lookup failure
   * throws IllegalArgumentException rather than returning false.
   */
  @Override
  @Transactional
  public boolean isOffer(Long titleId) {
      boolean value = false;
      IContentClassService ccService = getService(IContentClassService.class);
      Title foundTitle  = get(titleId);
      // A missing content class service yields false instead of an error.
      if(ccService != null && foundTitle != null) {
          ContentClass contentClass = null;
          try {
              contentClass = ccService.getContentClassById(foundTitle.getContentClassId());
          } catch (ContentClassPersistenceException ex) {
              logger.error(ex);
              throw new IllegalArgumentException("Failed to get contentclass");
          }
          if(contentClass != null && contentClass.getType() == ContentClass.Type.Offer) {
              value = true;
          }
      }
      return value;
  }

  /**
   * Never returns null; an unknown title or a null offer list becomes an empty list.
   */
  @Override
  @Transactional
  public List<Long> getOfferIds(Long referenceTitleId) throws TitleValidationException {
      List<Long> value = null;
      Title referenceTitle = get(referenceTitleId);
      if(referenceTitle != null) {
          value = referenceTitle.getOfferIds();
      }
      if(value == null) {
          value = new ArrayList<Long>();
      }
      return value;
  }

  /**
   * Same pattern as isOffer, but it tests for the Package type and also requires getContentclass
   * to be non-null before looking up by getContentClassId.
   */
  @Override
  @Transactional
  public boolean isPackage(Long titleId) {
      boolean value = false;
      IContentClassService ccService = getService(IContentClassService.class);
      Title found = null;
      found = get(titleId);
      // The null test is on the content class name, while the lookup below uses the content class
      // id.
      if(ccService != null && found != null && found.getContentclass() != null) {
          ContentClass contentClass = null;
          try {
              contentClass = ccService.getContentClassById(found.getContentClassId());
          } catch (ContentClassPersistenceException ex) {
              logger.error(ex);
              throw new IllegalArgumentException("Failed to get contentclass");
          }

          if(contentClass != null && contentClass.getType() == ContentClass.Type.Package) {
              value = true;
          }
      }
      return value;
  }
  
  /**
   * Null both for an unknown title and for a title without a priority.
   */
  @Override
  @Transactional
  public String getPriority(Long titleId) {
    String priority = null;
    Title title = get(titleId);
    if (title != null) {
      priority = title.getPriority();
    }
    return priority;
  }

  /**
   * Counts hits across all search indexes; any failure is logged with the fields and value and
   * rethrown as a RuntimeException, not as the declared TitleValidationException.
   */
  @Override
  public long getClusterWideSearchCount(Set<String> fields, String searchValue) throws TitleValidationException {
    long hits = 0;
    IElasticSearchService elasticSearchService = getService(IElasticSearchService.class);
    try {
      hits = elasticSearchService.getClusterWideSearchCount(fields, searchValue);
    } catch (Exception e) {
      logger.error("Error while searching all indexes for lookupKey association , fields : " + fields.toString() + " , searchValue : " + searchValue, e);
      // The original exception is kept as the cause.
      throw new RuntimeException(e);
    }
    return hits;
  }
  
  /**
   * Called from the rollback callback registered in saveOrRollback; it only forwards to
   * updateTitleInES.
   */
  @Transactional
  private void syncElasticSearch(Title title) {
      updateTitleInES(title);
  }

  /**
   * Writes the title to ElasticSearch; any Exception is wrapped in TitlePersistenceException,
   * which, thrown inside a transaction this class began, makes the advice helper roll back.
   */
  private void updateTitleInES(Title title) {
      IElasticSearchService elasticSearchService = getService(IElasticSearchService.class);
      try {
          elasticSearchService.saveTitle(title);
      } catch (Exception ex) {
          // The ElasticSearch failure is kept as the cause under the fixed message.
          throw new TitlePersistenceException("Could not update ElasticSearch. ", ex);
      }
  }

	/*
	 * Transactional advice: the body runs in a new transaction unless one is already active,
	 * in which case it joins the active one.
	 */
	private static final Object update_aroundBody3$advice(TitleManager titleManager, Title title, boolean draft,
			ITitleActionSource source, TransactionEnforcer aspectInstance, Transactional transactional,
			AroundClosure aroundClosure) {
		// The TransactionManager is looked up through JNDI on every call; if no transaction is
		// associated with the thread, this call owns one and must begin and end it.
		TransactionManager manager = null;
		boolean isTransactionOwner = false;
		try {
			manager = (TransactionManager)new InitialContext().lookup("java:/TransactionManager");
			// getTransaction returns null when the thread has no transaction, so ownership is
			// decided here, before any work is done.
			isTransactionOwner = (manager.getTransaction() == null);
		}
		catch (RuntimeException ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new RuntimeException(ex.getLocalizedMessage(), ex);
		}
		// When the call joins an existing transaction, the body runs bare: there is no begin,
		// commit or rollback here, so any exception reaches the caller and the owner of the
		// transaction decides what happens.
		if (!isTransactionOwner) {
			return update_aroundBody2(titleManager, title, draft, source);
		}
		// A failure in commit also lands in the catch below, which then attempts a rollback.
		try {
			manager.begin();
			Object object = update_aroundBody2(titleManager, title, draft, source);
			manager.commit();
			return object;
		}
		catch (Exception ex) {
			// The failure is logged through the enforcer's logger before the rollback is
			// attempted.
			TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
					.error("Transaction Rollback", ex);
			// A failed rollback is only logged, so the exception that caused the rollback is the
			// one the caller sees.
			try {
				manager.rollback();
			}
			catch (Exception rollbackEx) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
						.error("Exception rolling back the transaction", rollbackEx);
			}
			// Runtime exceptions are rethrown unchanged, so callers still receive
			// InactiveTitleException or TitlePersistenceException as such.
			if (ex instanceof RuntimeException) {
				throw (RuntimeException)ex;
			}
			// Checked exceptions, such as TitleValidationException, reach the caller wrapped in
			// TransactionalException.
			throw new TransactionalException(ex);
		}
	}
	
   	/**
	 * Updates the distribution status of the passed title and persists the changes.
	 * 
	 * @param titleId
	 * @throws TitlePersistenceException 
	 */
	private static final void updateDistributionStatus_aroundBody4(TitleManager titleManager, long titleId) {
		// The title is loaded through the public get, which joins this transaction.
		Title title = titleManager.get(titleId);
		// Site copies are refused with a logged TitlePersistenceException; only master titles
		// aggregate their sites' statuses.
		if (title.isCopy()) {
			String err = "To be used only for master titles and not site titles";
			logger.error(err);
			throw new TitlePersistenceException(err);
		}

		// An inactive master title is refused with InactiveTitleException, which rolls back a
		// transaction begun by the advice helper.
		if (!titleManager.isActive(title.getId())) {
			throw new InactiveTitleException("Cannot update title since it is not active.");
		}

		// The per-site distribution statuses come from persistence and are reduced to one overall
		// status by TitleUtil.
		Map siteDistributionStatusMap = titleManager.titlePersistenceService.getSiteDistributionStatusMap(title.getId());

		TitleDistributionStatus tds = TitleUtil.getAggregatedDistributionStatus(siteDistributionStatusMap);
		
		// The previous status is kept so that only a move into DISTRIBUTED counts as a new
		// distribution below.
		TitleDistributionStatus previousDistributionStatus = title.getDistributionStatus();
		title.setDistributionStatus(tds);

		// This calls the public updateDistributionStatus(Long, String), which loads the title
		// again by id and sets the status as a string.
		titleManager.updateDistributionStatus(title.getId(), tds.toString());

		// The distribution date is set only while the title is distributed, otherwise it is cleared.
		Date date = null;
		if (tds == TitleDistributionStatus.DISTRIBUTED) {
			date = new Date();
		}

		Date previousDistributionDate = title.getDistributionDate();
		title.setDistributionDate(date);
		titleManager.updateDistributionDate(title.getId(), date);

		// The metrics log is written only on a transition into DISTRIBUTED; a title that was
		// already distributed writes nothing.
		if (previousDistributionStatus != TitleDistributionStatus.DISTRIBUTED
				&& tds == TitleDistributionStatus.DISTRIBUTED) {
			TitleUtil.buildTitleMetricsLog(title, TitleOperationTypeEnum.Distributed);
			// The ingest date is the latest RECEIVED progress timestamp, as computed by
			// getLastIngestDate.
			Date ingestDate = titleManager.getLastIngestDate(title);
			if (previousDistributionDate == null && ingestDate != null) {
				// Elapsed whole seconds from ingest to now: ingest at 12:00:00 and now at 12:05:30
				// gives 330, which is logged. A result of zero or less, for example when the
				// ingest timestamp lies in the future, is skipped.
				long titleDistributionTime = (System.currentTimeMillis() - ingestDate.getTime())/1000;
				if (titleDistributionTime > 0) {
					TitleUtil.buildTitleE2ELog(title, titleDistributionTime);
				}
			}
		}
		
		// ElasticSearch is updated last; a failure there throws TitlePersistenceException and
		// undoes the status and date changes when this call owns the transaction.
		titleManager.updateTitleInES(title);
	}

	/**
	 * Same ownership rules as update_aroundBody3$advice; the body returns nothing, so both paths
	 * return null.
	 */
	private static final Object updateDistributionStatus_aroundBody5$advice(TitleManager titleManager, long titleId,
			TransactionEnforcer aspectInstance, Transactional transactional, AroundClosure aroundClosure) {
		TransactionManager manager = null;
		boolean isTransactionOwner = false;
		try {
			manager = (TransactionManager)new InitialContext().lookup("java:/TransactionManager");
			isTransactionOwner = (manager.getTransaction() == null);
		}
		catch (RuntimeException ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new RuntimeException(ex.getLocalizedMessage(), ex);
		}
		// In the joining branch the body's exceptions pass straight to the caller.
		if (!isTransactionOwner) {
			updateDistributionStatus_aroundBody4(titleManager, titleId);
			return null;
		}
		try {
			manager.begin();
			updateDistributionStatus_aroundBody4(titleManager, titleId);
			Object object = null;
			manager.commit();
			return object;
		}
		catch (Exception ex) {
			TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
					.error("Transaction Rollback", ex);
			try {
				manager.rollback();
			}
			catch (Exception rollbackEx) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
						.error("Exception rolling back the transaction", rollbackEx);
			}
			if (ex instanceof RuntimeException) {
				throw (RuntimeException)ex;
			}
			throw new TransactionalException(ex);
		}
	}
	
	/**
	 * Updates the status of the passed title with the title's overall processing status.
	 * 
	 * @param title
	 */
	private static final void updateProcessingStatus_aroundBody6(TitleManager titleManager, Title title) {
		
		// Site copies are skipped with a warning and no exception, unlike the distribution update,
		// which throws for them.
		if (title.isCopy()) {
			//Log a warning and ignore
			logger.warn("Processing status not updated for site title. Title Id=" + title.getId());
			return;
		}
		// Inactive master titles are also skipped silently apart from the warning.
		if (!titleManager.isActive(title.getId())) {
			//Log a warning and ignore
			logger.warn("Processing status not updated for inactive master title. Title Id=" + title.getId());
			return;
		}
		// The status must not be null, because toString is called on it for the query parameter.
		TitleProcessingStatus tps = title.getProcessingStatus();
		// The update goes through the current Hibernate session and the named query
		// Title.udpateProcStatus, with the status string and the title id as parameters.
		Session session = HibernateContext.getContext().getCurrentSession();

		// The Hibernate transaction is begun and committed around just this one update statement.
		Transaction trans = session.beginTransaction();
		session.getNamedQuery("Title.udpateProcStatus")
				.setString("proc_status", tps.toString())
				.setLong("titleId", title.getId())
				.executeUpdate();
		trans.commit();

		// ElasticSearch is updated after the database write; a failure there throws
		// TitlePersistenceException.
		titleManager.updateTitleInES(title);

		logger.debug("Updated processing status of master title " + title.getId() + " with status " + tps.toString());
	}

	/**
	 * Same ownership rules as update_aroundBody3$advice; the void body makes both paths return
	 * null.
	 */
	private static final Object updateProcessingStatus_aroundBody7$advice(TitleManager titleManager, Title title,
			TransactionEnforcer aspectInstance, Transactional transactional, AroundClosure aroundClosure) {
		TransactionManager manager = null;
		boolean isTransactionOwner = false;
		try {
			manager = (TransactionManager)new InitialContext().lookup("java:/TransactionManager");
			isTransactionOwner = (manager.getTransaction() == null);
		}
		catch (RuntimeException ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new RuntimeException(ex.getLocalizedMessage(), ex);
		}
		if (!isTransactionOwner) {
			updateProcessingStatus_aroundBody6(titleManager, title);
			return null;
		}
		try {
			manager.begin();
			updateProcessingStatus_aroundBody6(titleManager, title);
			Object object = null;
			manager.commit();
			return object;
		}
		catch (Exception ex) {
			TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
					.error("Transaction Rollback", ex);
			try {
				manager.rollback();
			}
			catch (Exception rollbackEx) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
						.error("Exception rolling back the transaction", rollbackEx);
			}
			if (ex instanceof RuntimeException) {
				throw (RuntimeException)ex;
			}
			throw new TransactionalException(ex);
		}
	}

	/**
	 * Updates a title.
	 * 
	 * @param title The Title being updated
	 * @param source The source of the actions
	 * @return The title that has been updated
	 * @throws TitleValidationException 
	 */
	private static final ISavedTitle update_aroundBody8(TitleManager titleManager, Title title, ITitleActionSource source)
			throws TitleValidationException {
		
		// Only active titles may be updated; the check runs through isActive, which joins this
		// transaction.
		if (!titleManager.isActive(title.getId())) {
			throw new InactiveTitleException("Cannot update title since it is not active.");
		}
		
		boolean draft = false;
		// doValidation is true, so rule errors turn this save into a draft; the status reported is
		// UPDATED, or UPDATED AS DRAFT for such a forced draft.
		return titleManager.save(title, true, draft, source, "UPDATED", null);
	}

	/**
	 * Same ownership rules as update_aroundBody3$advice; a TitleValidationException from the body
	 * is checked and leaves wrapped in TransactionalException when this call owns the transaction.
	 */
	private static final Object update_aroundBody9$advice(TitleManager titleManager, Title title, ITitleActionSource source,
			TransactionEnforcer aspectInstance, Transactional transactional, AroundClosure aroundClosure)
			throws TitleValidationException {
		TransactionManager manager = null;
		boolean isTransactionOwner = false;
		try {
			manager = (TransactionManager)new InitialContext().lookup("java:/TransactionManager");
			isTransactionOwner = (manager.getTransaction() == null);
		}
		catch (RuntimeException ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new RuntimeException(ex.getLocalizedMessage(), ex);
		}
		if (!isTransactionOwner) {
			return update_aroundBody8(titleManager, title, source);
		}
		try {
			manager.begin();
			Object object = update_aroundBody8(titleManager, title, source);
			manager.commit();
			return object;
		}
		catch (Exception ex) {
			TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
					.error("Transaction Rollback", ex);
			try {
				manager.rollback();
			}
			catch (Exception rollbackEx) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
						.error("Exception rolling back the transaction", rollbackEx);
			}
			if (ex instanceof RuntimeException) {
				throw (RuntimeException)ex;
			}
			throw new TransactionalException(ex);
		}
	}

    /**
	 * Rollbacks a title to a past version.
	 * 
	 * @param titleID The id of the Title being rolled back
	 * @param version The version to rollback to
	 * @param draft If it is to set the resulting title as draft.
	 * @param source The source of the actions
	 * @return The title that has been rolled back
	 * @throws TitleValidationException of TitlePersistenceException
	 */
	private static final ISavedTitle rollback_aroundBody10(TitleManager titleManager, Long titleID, String version,
			boolean draft, ITitleActionSource source) throws TitleValidationException {
		
		// Inactive titles are refused with TitlePersistenceException before anything is loaded for
		// update.
		if (!titleManager.isActive(titleID)) {
			throw new TitlePersistenceException("Cannot rollback title since it is not active.");
		}
		
		// The current title is loaded for update, and the status of the requested version is read
		// from it.
		Title title = titleManager.getForUpdate(titleID);
		// Rolling back to a version whose status is DRAFT is refused.
		if (title.getStatus(version) == TitleStatus.DRAFT) {
			throw new TitlePersistenceException("Cannot rollback to a DRAFT version.");
		}
		
		// The target version is loaded separately, and only its asset is copied onto the current
		// title object; every other field stays as it currently is.
		Title oldTitle = titleManager.get(titleID, version);
		title.setAsset(oldTitle.getAsset()); //set asset to the one from the rolled back version.
		
		// The private rollback overload persists with the version and reports ROLLED BACK,
		// validating through validate(title, draft) with the caller's draft flag.
		return titleManager.rollback(title, version, draft, source, "ROLLED BACK", null);
	}

	/**
	 * Same ownership rules as update_aroundBody3$advice, returning the ISavedTitle from
	 * rollback_aroundBody10.
	 */
	private static final Object rollback_aroundBody11$advice(TitleManager titleManager, Long titleID, String version,
			boolean draft, ITitleActionSource source, TransactionEnforcer aspectInstance,
			Transactional transactional, AroundClosure aroundClosure) throws TitleValidationException {
		TransactionManager manager = null;
		boolean isTransactionOwner = false;
		try {
			manager = (TransactionManager)new InitialContext().lookup("java:/TransactionManager");
			isTransactionOwner = (manager.getTransaction() == null);
		}
		catch (RuntimeException ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new RuntimeException(ex.getLocalizedMessage(), ex);
		}
		if (!isTransactionOwner) {
			return rollback_aroundBody10(titleManager, titleID, version, draft, source);
		}
		try {
			manager.begin();
			Object object = rollback_aroundBody10(titleManager, titleID, version, draft, source);
			manager.commit();
			return object;
		}
		catch (Exception ex) {
			TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
					.error("Transaction Rollback", ex);
			try {
				manager.rollback();
			}
			catch (Exception rollbackEx) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
						.error("Exception rolling back the transaction", rollbackEx);
			}
			if (ex instanceof RuntimeException) {
				throw (RuntimeException)ex;
			}
			throw new TransactionalException(ex);
		}
	}

	/**
	 * Deletes a title.
	 * 
	 * @param titleID The titleID
	 * @return false if the title is not active
	 */
	private static final boolean delete_aroundBody12(TitleManager titleManager, Long titleID) throws TitleDeleteException {
		
		// An inactive title yields false with no callbacks, events or persistence calls.
		if (!titleManager.isActive(titleID)) {
			return false;
		}
		
		// Loaded for update before the package and offer checks.
		Title title = titleManager.getForUpdate(titleID);
		
		// A package title referenced by offers cannot be deleted
		if (titleManager.isPackage(title.getId())) {
			// Any Exception in this block, including the TitleDeleteException thrown just below,
			// is caught, logged and rethrown as a new TitleDeleteException with code OFFER_TITLE
			// and the caught exception's localized message.
			try {
				List<Long> associatedOfferIds = titleManager.getOfferIds(title.getId());
				if (associatedOfferIds != null && !associatedOfferIds.isEmpty()) {
					throw new TitleDeleteException("OFFER_TITLE", ". This title is associated in Offer Title " + associatedOfferIds);
				}
			} catch (Exception e) {
				// The log line fires both for real offer references and for a failure of
				// getOfferIds itself.
				logger.error("Title is referenced in offers", e);
				throw new TitleDeleteException("OFFER_TITLE", e.getLocalizedMessage());
			}
		}

		// The before-delete callbacks run before persistence, so a SITE_OFFER_EX failure in them
		// prevents the delete.
		titleManager.onBeforeDelete(title);
		// The persistence result becomes the return value and decides whether the metrics log is
		// written.
		boolean result = titleManager.titlePersistenceService.delete(titleID);
		titleManager.onDelete(title); //side effects of delete.
		// Registers a rollback callback that receives the deleted title and the transaction
		// argument.
		TransactionalRegister.getInstance().registerRollbackCallback(t -> titleManager._lambda$1(title, t));
		// For master titles the deleted event is sent with the title as reloaded by get after the
		// delete, not with the object loaded above; copies send no event.
		if (!title.isCopy()){
			RulesEngineFacade.sendDeletedEvent(titleManager.get(titleID));
		}
		// The event above is sent whatever the persistence result; only the metrics log depends on
		// it.
		if(result) {
			TitleUtil.buildTitleMetricsLog(title, TitleOperationTypeEnum.Deleted);
		}
		return result;
	}

	/**
	 * Same ownership rules as update_aroundBody3$advice; the primitive result is boxed with
	 * Conversions.booleanObject so that it travels as an Object.
	 */
	private static final Object delete_aroundBody13$advice(TitleManager titleManager, Long titleID,
			TransactionEnforcer aspectInstance, Transactional transactional, AroundClosure aroundClosure)
			throws TitleDeleteException {
		TransactionManager manager = null;
		boolean isTransactionOwner = false;
		try {
			manager = (TransactionManager)new InitialContext().lookup("java:/TransactionManager");
			isTransactionOwner = (manager.getTransaction() == null);
		}
		catch (RuntimeException ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new RuntimeException(ex.getLocalizedMessage(), ex);
		}
		if (!isTransactionOwner) {
			// The joining branch boxes in the same way and lets TitleDeleteException reach the
			// caller unchanged.
			return Conversions.booleanObject(delete_aroundBody12(titleManager, titleID));
		}
		try {
			manager.begin();
			Object object = Conversions.booleanObject(delete_aroundBody12(titleManager, titleID));
			manager.commit();
			return object;
		}
		catch (Exception ex) {
			TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
					.error("Transaction Rollback", ex);
			try {
				manager.rollback();
			}
			catch (Exception rollbackEx) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
						.error("Exception rolling back the transaction", rollbackEx);
			}
			if (ex instanceof RuntimeException) {
				throw (RuntimeException)ex;
			}
			throw new TransactionalException(ex);
		}
	}

	/**
	 * Loads a Title.
 	 * 
	 * @param titleID The title ID
	 * @return The title with latest version
	 */
	private static final Title get_aroundBody14(TitleManager titleManager, Long titleID) {
		// Straight delegation to the persistence service; what an unknown id returns is decided
		// there.
		return titleManager.titlePersistenceService.get(titleID);
	}

	/**
	 * Same ownership rules as update_aroundBody3$advice, wrapping get_aroundBody14.
	 */
	private static final Object get_aroundBody15$advice(TitleManager titleManager, Long titleID,
			TransactionEnforcer aspectInstance, Transactional transactional, AroundClosure aroundClosure) {
		TransactionManager manager = null;
		boolean isTransactionOwner = false;
		try {
			manager = (TransactionManager)new InitialContext().lookup("java:/TransactionManager");
			isTransactionOwner = (manager.getTransaction() == null);
		}
		catch (RuntimeException ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new RuntimeException(ex.getLocalizedMessage(), ex);
		}
		if (!isTransactionOwner) {
			return get_aroundBody14(titleManager, titleID);
		}
		try {
			manager.begin();
			Object object = get_aroundBody14(titleManager, titleID);
			manager.commit();
			return object;
		}
		catch (Exception ex) {
			TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
					.error("Transaction Rollback", ex);
			try {
				manager.rollback();
			}
			catch (Exception rollbackEx) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
						.error("Exception rolling back the transaction", rollbackEx);
			}
			if (ex instanceof RuntimeException) {
				throw (RuntimeException)ex;
			}
			throw new TransactionalException(ex);
		}
	}

	/**
	 * Loads a Title.
	 * 
	 * @param titleID The title ID 
	 * @param ignoreDraft if it is to ignore a draft version if there is one.
	 * @return The title
	 */
	private static final Title get_aroundBody16(TitleManager titleManager, Long titleID, boolean ignoreDraft) {
		// Passes ignoreDraft to the persistence service, which decides whether a draft version is
		// skipped.
		return titleManager.titlePersistenceService.get(titleID, ignoreDraft);
	}

    /////////////////////////////////////////////
    // Title operations
    /////////////////////////////////////////////

    private static final ISavedTitle retire_aroundBody34(TitleManager manager, Long titleID, ITitleActionSource source) {
        // The title is loaded for update before any resource or file work.
        Title title = manager.getForUpdate(titleID);
        // Resources are read by title id; the list may be empty or null, and the check below
        // handles both.
        List resources = manager.titleResourceManager().getByTitle(titleID);
        // File URLs are collected before removeAssetFiles detaches the file assets further down,
        // so the set still includes the title's current files.
        Set<String> fileUrls = manager.collectFilesToDelete(title, resources);
        // The batch delete is skipped for a null or empty resource list.
        if (resources != null && !resources.isEmpty()) {
            manager.titleResourceManager().batchDeleteFromDB(resources);
        }
        logger.debug(String.format("physical and resources files to remove: %s", fileUrls));
        // handle the collected files once the transaction commits
        TransactionalRegister.getInstance().registerCommitCallback(status -> manager._lambda$2(fileUrls, status));
        // Only an active title loses its file assets and becomes RETIRED; an inactive title still
        // gets the new timestamps and the retire write.
        if (title.getIsActive()) {
            // Remove all assets and move the title to retired
            manager.removeAssetFiles(title);
            title.setStatus(TitleStatus.RETIRED);
        }

        // Update the entity information
        Date now = new Date();
        // The same instant is used for the modification time and the retirement date.
        title.setLastModifiedTime(now);
        title.setRetirementDate(now);
        // Write the updated entity to the database
        manager.titlePersistenceService.retire(title);

        // Send the status message
        manager.statusService.sendStatus(title, "RETIRED", null, true, source.getComponentName(),
                source.getEntityName(), source.getID());
        // ElasticSearch is updated after the status is sent; a failure here throws
        // TitlePersistenceException and rolls back when this call owns the transaction.
        manager.updateTitleInES(title);

        // A retire never produces validation messages, so the result carries an empty list.
        return new SaveResult(title, new LinkedList<>());
    }

    // Runs the body in a new transaction unless a transaction is already active
    private static final Object retire_aroundBody35$advice(TitleManager manager, Long titleID,
            ITitleActionSource source, TransactionEnforcer aspectInstance, Transactional transactional,
            AroundClosure aroundClosure) {
        // Same ownership rules as update_aroundBody3$advice; the copies of aroundClosure and
        // transactional into local variables are not read.
        TransactionManager transactionManager = null;
        boolean isTransactionOwner = false;
        try {
            transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
            isTransactionOwner = transactionManager.getTransaction() == null;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e.getLocalizedMessage(), e);
        }
        if (!isTransactionOwner) {
            AroundClosure closure = aroundClosure;
            Transactional transactional1 = transactional;
            return retire_aroundBody34(manager, titleID, source);
        }
        try {
            transactionManager.begin();
            AroundClosure closure = aroundClosure;
            Transactional transactional1 = transactional;
            Object object = retire_aroundBody34(manager, titleID, source);
            transactionManager.commit();
            return object;
        } catch (Exception e) {
            TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                    .error("Transaction Rollback", e);
            try {
                transactionManager.rollback();
            } catch (Exception e1) {
                TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                        .error("Exception rolling back the transaction", e1);
            }
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new TransactionalException(e);
        }
    }

    /**
     * A null id is refused before the existence check runs.
     */
    private static final Map getProperties_aroundBody36(TitleManager manager, Long titleID) {
        if (titleID == null) {
            throw new IllegalArgumentException("Title ID cannot be null. ");
        }

        // sanity check that the title exists
        manager.verifyTitleExists(titleID);

        // Properties are read through the TitlePropertyManager singleton, with both filter
        // arguments null.
        TitlePropertyManager tpm = TitlePropertyManager.getInstance();

        List<TitleProperty> propertyList = tpm.retrieveAll(titleID, null, null);
        // Properties are keyed by name, so if two share a name the later one wins; a title without
        // properties yields an empty map.
        Map<String, String> ret = new HashMap<>();
        for (TitleProperty tp : propertyList) {
            ret.put(tp.getName(), tp.getValue());
        }

        return ret;
    }

    // Runs the body in a new transaction unless a transaction is already active
    private static final Object getProperties_aroundBody37$advice(TitleManager manager, Long titleID,
            TransactionEnforcer aspectInstance, Transactional transactional, AroundClosure aroundClosure) {
        // Same ownership rules as update_aroundBody3$advice; the returned map is passed back as an
        // Object.
        TransactionManager transactionManager = null;
        boolean isTransactionOwner = false;
        try {
            transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
            isTransactionOwner = transactionManager.getTransaction() == null;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e.getLocalizedMessage(), e);
        }
        if (!isTransactionOwner) {
            AroundClosure closure = aroundClosure;
            Transactional transactional1 = transactional;
            return getProperties_aroundBody36(manager, titleID);
        }
        try {
            transactionManager.begin();
            AroundClosure closure = aroundClosure;
            Transactional transactional1 = transactional;
            Object object = getProperties_aroundBody36(manager, titleID);
            transactionManager.commit();
            return object;
        } catch (Exception e) {
            TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                    .error("Transaction Rollback", e);
            try {
                transactionManager.rollback();
            } catch (Exception e1) {
                TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                        .error("Exception rolling back the transaction", e1);
            }
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new TransactionalException(e);
        }
    }

    /**
     * A null id is refused and the title must exist; a missing property returns null rather than
     * throwing.
     */
    private static final String getProperty_aroundBody38(TitleManager manager, Long titleID, String name) {
        if (titleID == null) {
            throw new IllegalArgumentException("Title ID cannot be null. ");
        }

        // sanity check that the title exists
        manager.verifyTitleExists(titleID);

        TitlePropertyManager tpm = TitlePropertyManager.getInstance();

        // The lookup is by name and title id, with both remaining arguments null.
        TitleProperty tp = tpm.retrieve(name, titleID, null, null);
        if (tp != null) {
            return tp.getValue();
        }
        return null;
    }

    // Runs the body in a new transaction unless a transaction is already active
    private static final Object getProperty_aroundBody39$advice(TitleManager manager, Long titleID, String name,
            TransactionEnforcer aspectInstance, Transactional transactional, AroundClosure aroundClosure) {
        // Same ownership rules as update_aroundBody3$advice, returning the property value or null.
        TransactionManager transactionManager = null;
        boolean isTransactionOwner = false;
        try {
            transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
            isTransactionOwner = transactionManager.getTransaction() == null;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e.getLocalizedMessage(), e);
        }
        if (!isTransactionOwner) {
            AroundClosure closure = aroundClosure;
            Transactional transactional1 = transactional;
            return getProperty_aroundBody38(manager, titleID, name);
        }
        try {
            transactionManager.begin();
            AroundClosure closure = aroundClosure;
            Transactional transactional1 = transactional;
            Object object = getProperty_aroundBody38(manager, titleID, name);
            transactionManager.commit();
            return object;
        } catch (Exception e) {
            TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                    .error("Transaction Rollback", e);
            try {
                transactionManager.rollback();
            } catch (Exception e1) {
                TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                        .error("Exception rolling back the transaction", e1);
            }
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new TransactionalException(e);
        }
    }

    /**
     * The title must exist; the property is built first in every case, because remove also takes a
     * TitleProperty.
     */
    private static final void setProperty_aroundBody40(TitleManager manager, Long titleID, String name, String value) {
        // sanity check that the title exists
        manager.verifyTitleExists(titleID);
        TitleProperty tp = manager.createProperty(titleID, name, value);
        // A null or empty value removes the property, and any other value stores it. For example,
        // setProperty with id 7, name color and value red stores it, while the same call with an
        // empty value removes it.
        if (value != null && !"".equals(value)) {
            TitlePropertyManager.getInstance().store(tp);
        } else {
            TitlePropertyManager.getInstance().remove(tp);
        }
    }

    // Runs the body in a new transaction unless a transaction is already active
    private static final Object setProperty_aroundBody41$advice(TitleManager manager, Long titleID, String name,
            String value, TransactionEnforcer aspectInstance, Transactional transactional,
            AroundClosure aroundClosure) {
        // Same ownership rules as update_aroundBody3$advice; the void body makes both paths return
        // null.
        TransactionManager transactionManager = null;
        boolean isTransactionOwner = false;
        try {
            transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
            isTransactionOwner = transactionManager.getTransaction() == null;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e.getLocalizedMessage(), e);
        }
        if (!isTransactionOwner) {
            AroundClosure closure = aroundClosure;
            Transactional transactional1 = transactional;
            setProperty_aroundBody40(manager, titleID, name, value);
            return null;
        }
        try {
            transactionManager.begin();
            AroundClosure closure = aroundClosure;
            Transactional transactional1 = transactional;
            setProperty_aroundBody40(manager, titleID, name, value);
            Object object = null;
            transactionManager.commit();
            return object;
        } catch (Exception e) {
            TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                    .error("Transaction Rollback", e);
            try {
                transactionManager.rollback();
            } catch (Exception e1) {
                TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                        .error("Exception rolling back the transaction", e1);
            }
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new TransactionalException(e);
        }
    }

    /**
     * A planner save never forces a draft and validates without rules; a new title becomes PLANNED
     * and an existing one keeps its status.
     */
    private static final ISavedTitle savePlannerTitle_aroundBody42(TitleManager manager, Title partialTitleObject,
            ITitleActionSource source) {
        if (partialTitleObject == null) {
            throw new IllegalArgumentException("Title cannot be null. ");
        }

        ISavedTitle saved;
        // The id decides between a creation and an edit; both go through saveOrRollback with
        // isPlannerTitle set to true.
        if (partialTitleObject.getId() == null) {
            // A new title coming from the planner
            saved = manager.saveOrRollback(partialTitleObject, null, false, false, source, "CREATED", null, false, true);
            // The Created metrics log is written only for new titles, and only when the save
            // returns a title.
            if (saved != null && saved.getTitle() != null) {
                TitleUtil.buildTitleMetricsLog(saved.getTitle(), TitleOperationTypeEnum.Created);
            }
        } else {
            // An editing operation of an existing title being performed by the planner
            saved = manager.saveOrRollback(partialTitleObject, null, false, false, source, "UPDATED", null, false, true);
        }

        return saved;
    }

    // Runs the body in a new transaction unless a transaction is already active
    private static final Object savePlannerTitle_aroundBody43$advice(TitleManager manager, Title partialTitleObject,
            ITitleActionSource source, TransactionEnforcer aspectInstance, Transactional transactional,
            AroundClosure aroundClosure) {
        // Same ownership rules as update_aroundBody3$advice, returning the planner save result.
        TransactionManager transactionManager = null;
        boolean isTransactionOwner = false;
        try {
            transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
            isTransactionOwner = transactionManager.getTransaction() == null;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e.getLocalizedMessage(), e);
        }
        if (!isTransactionOwner) {
            AroundClosure closure = aroundClosure;
            Transactional transactional1 = transactional;
            return savePlannerTitle_aroundBody42(manager, partialTitleObject, source);
        }
        try {
            transactionManager.begin();
            AroundClosure closure = aroundClosure;
            Transactional transactional1 = transactional;
            Object object = savePlannerTitle_aroundBody42(manager, partialTitleObject, source);
            transactionManager.commit();
            return object;
        } catch (Exception e) {
            TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                    .error("Transaction Rollback", e);
            try {
                transactionManager.rollback();
            } catch (Exception e1) {
                TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                        .error("Exception rolling back the transaction", e1);
            }
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new TransactionalException(e);
        }
    }

    /**
     * Checks the arguments in order: the title id, that the series exists, that the partner ids
     * match, that the season is valid, and then the episode's status, copy flag and root asset
     * type. It then associates through the TTV spec handler. A failure of that association is
     * returned as an error message in the result rather than thrown.
     */
    private static final ISavedTitle associateTitleToSeries_aroundBody44(TitleManager manager, Long titleID,
            Long seriesDocumentId, Long seasonAssetId, ITitleActionSource source) {
        if (titleID == null) {
            throw new IllegalArgumentException("Title ID cannot be null. ");
        }

        // The series document id is resolved to a title id; null means there is no series title.
        Long seriesTitleId = manager.getIDByAssetID(seriesDocumentId);

        // validate if the seriesDocumentId has valid series title
        if (seriesTitleId == null) {
            throw new IllegalArgumentException("No series title found for given seriesDocumentId");
        }

        // validate the partner ids of episode title and series title
        Long episodePartnerId = manager.getPartnerId(titleID);
        // The partner check is skipped when either partner id is unknown. For example, 5 and 5
        // pass, 5 and 6 are refused, and 5 and null pass.
        Long seriesPartnerId = manager.getPartnerId(seriesTitleId);

        // longValue is compared so that two equal Long values stored in separate objects still
        // match.
        if (episodePartnerId != null && seriesPartnerId != null
                && episodePartnerId.longValue() != seriesPartnerId.longValue()) {
            throw new IllegalArgumentException("You cannot associate to a series title with different partner id");
        }

        // A null seasonAssetId skips the season check entirely.
        if (seasonAssetId != null) {
            // validate the seasonAssetId in series title
            Asset seriesRootAsset = manager.getAsset(seriesDocumentId);
            // The season must be one of the series root asset's Season targets. For example, with
            // seasons 31 and 32, an id of 32 is accepted and 33 is refused; a series with no
            // seasons refuses any id.
            List<Asset> seasons = seriesRootAsset.getTargetAssets("Season");
            if (seasons.isEmpty()) {
                throw new IllegalArgumentException("Invalid seasonAssetId");
            }
            boolean isValid = false;
            for (Asset a : seasons) {
                Long assetId = a.getId();
                if (assetId.longValue() == seasonAssetId.longValue()) {
                    isValid = true;
                    break;
                }
            }
            if (!isValid) {
                throw new IllegalArgumentException("Invalid seasonAssetId");
            }
        }

        // The episode is loaded for update only after every series-side check has passed.
        Title episodeTitle = manager.getForUpdate(titleID);

        // validate the episodeTitleId in DB
        TitleStatus status = episodeTitle.getStatus();
        // Deleted titles and site copies cannot be associated.
        if (status == TitleStatus.DELETED) {
            throw new IllegalArgumentException("You cannot associate a deleted title to a series title");
        }

        if (episodeTitle.isCopy()) {
            throw new IllegalArgumentException("You cannot associate a site title to a series title");
        }

        Asset episodeRootAsset = episodeTitle.getAsset();

        // A root asset whose type is SERIES, in any case, is refused so that one series cannot be
        // associated with another.
        String rootAssetType = episodeRootAsset.getAssetType();

        if ("SERIES".equalsIgnoreCase(rootAssetType)) {
            throw new IllegalArgumentException("You cannot associate a series title to another series title.");
        }

        // do the association
        ISpecHandler specHandler = SpecHandlerFactory.getInstance("TTV");
        // Association failures are collected here instead of being thrown.
        List<TitleValidationMessage> msgs = new ArrayList<>();

        // Any Exception from the spec handler becomes a Package error message; the method then
        // carries on.
        try {
            specHandler.associateTitleToSeries(episodeRootAsset, seriesDocumentId, seasonAssetId);
        } catch (Exception e) {
            logger.debug("Validation Error: ", e);
            TitleValidationMessage msg = TitleValidationMessage.createErrorAssetMessage("Package", "", e.getMessage());
            msgs.add(msg);
        }

        // ElasticSearch is updated even when the association failed, and a failure here throws
        // TitlePersistenceException.
        manager.updateTitleInES(episodeTitle);

        // The result carries the episode and any association error.
        return new SaveResult(episodeTitle, msgs);
    }

    // Runs the body in a new transaction unless a transaction is already active
    private static final Object associateTitleToSeries_aroundBody45$advice(TitleManager manager, Long titleID,
            Long seriesDocumentId, Long seasonAssetId, ITitleActionSource source,
            TransactionEnforcer aspectInstance, Transactional transactional, AroundClosure aroundClosure) {
        // Same ownership rules as update_aroundBody3$advice, returning the association result.
        TransactionManager transactionManager = null;
        boolean isTransactionOwner = false;
        try {
            transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
            isTransactionOwner = transactionManager.getTransaction() == null;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e.getLocalizedMessage(), e);
        }
        if (!isTransactionOwner) {
            AroundClosure closure = aroundClosure;
            Transactional transactional1 = transactional;
            return associateTitleToSeries_aroundBody44(manager, titleID, seriesDocumentId, seasonAssetId, source);
        }
        try {
            transactionManager.begin();
            AroundClosure closure = aroundClosure;
            Transactional transactional1 = transactional;
            Object object = associateTitleToSeries_aroundBody44(manager, titleID, seriesDocumentId, seasonAssetId,
                    source);
            transactionManager.commit();
            return object;
        } catch (Exception e) {
            TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                    .error("Transaction Rollback", e);
            try {
                transactionManager.rollback();
            } catch (Exception e1) {
                TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                        .error("Exception rolling back the transaction", e1);
            }
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new TransactionalException(e);
        }
    }

    /**
     * Dissociation reuses the spec handler's association call with a null series and a null
     * season, and unlike association it throws on failure.
     */
    private static final void dissociateTitleFromSeries_aroundBody46(TitleManager manager, Long titleID)
            throws TitleValidationException {
        if (titleID == null) {
            throw new IllegalArgumentException("Title ID cannot be null. ");
        }
        // The episode is loaded for update; only its DELETED status is checked, so copies and
        // series are not refused here.
        Title episodeTitle = manager.getForUpdate(titleID);

        // validate the episodeTitleId in DB
        TitleStatus status = episodeTitle.getStatus();
        if (status == TitleStatus.DELETED) {
            throw new IllegalArgumentException("You cannot dissociate a deleted title");
        }

        // The root asset is handed directly to the spec handler.
        Asset episodeRootAsset = episodeTitle.getAsset();

        // do the dissociation
        ISpecHandler specHandler = SpecHandlerFactory.getInstance("TTV");
        List<TitleValidationMessage> msgs = new ArrayList<>();

        // Only MetadataException is turned into a validation failure; any other exception
        // propagates unchanged.
        try {
            specHandler.associateTitleToSeries(episodeRootAsset, null, null);
        } catch (MetadataException e) {
            logger.debug("Validation Error: ", e);
            TitleValidationMessage msg = TitleValidationMessage.createErrorAssetMessage("Package", "", e.getMessage());
            msgs.add(msg);
            // The error is thrown as a TitleValidationException, so ElasticSearch is not updated
            // after a failed dissociation.
            throw new TitleValidationException(msgs);
        }
        // ElasticSearch is updated only after a successful dissociation.
        manager.updateTitleInES(episodeTitle);
    }
}
