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

/**
 * Provides Title management functionality for states CRUD(Create, Read, Update,
 * and Delete), take transaction into consideration.
 *
 */
public class TitleManager implements ITitleManager {

	private ITitlePersistenceService titlePersistenceService;

	private ITitleStatusService statusService;

	private ITitleAssetManager titleAssetManager;

	private ITitleDocumentManager titleDocumentManager;

	private TitleValidator titleValidator;

	private TitleThumbnailHandler thumbnailHandler;

	private ITitleSearchService titleSearchService;

	private static final String SERVICE_NAME = "Title Manager Service";

	private static final Logger logger = Logger.getLogger(TitleManager.class);

	/**
	 * Upper bound on page size for paged queries.
	 */
	private static final int MAX_PAGE_SIZE = 10000;

	/**
	 * Upper bound on how many referencing titles are handled.
	 */
	private static final int MAX_REF_TITLES = 200;

	private static final String COULD_NOT_UPDATE_ELASTICSEARCH = "Could not update ElasticSearch. ";

	private static final String TITLE_CANNOT_BE_NULL = "Title cannot be null. ";

	private static final String CONTENT_EVENT_NAME_CANNOT_BE_NULL = "Param contentEventName can't be null. ";

	private static final String TITLE_ID_CANNOT_BE_NULL = "Title ID cannot be null. ";

	private static final String TITLE_NOT_ACTIVATE = "Cannot update title since it is not active.";

	private static final String TITLE_ID = "titleId";

	/**
	 * XPath to the LookupKey custom field value in title metadata.
	 */
	static final String FILE_LOOKUP_KEY_XPATH = "/Fields/CustomFields/CustomField[@name=LookupKey]/@value";

	// Cached @Transactional annotations of the transactional methods
	private static Annotation ajc$anno$0;
	private static Annotation ajc$anno$1;
	private static Annotation ajc$anno$2;
	private static Annotation ajc$anno$3;
	private static Annotation ajc$anno$4;
	private static Annotation ajc$anno$5;
	private static Annotation ajc$anno$6;
	private static Annotation ajc$anno$7;
	private static Annotation ajc$anno$8;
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

    @Transactional
    @Override
    public ISavedTitle create(Title title, boolean draft, ITitleActionSource source)
    		throws TitleValidationException {
        try {
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            // Look up the method's @Transactional annotation once, then run the body inside the transaction advice
            Annotation annotation = ajc$anno$0;
            if (annotation == null) {
                annotation = TitleManager.class
                        .getDeclaredMethod("create", Title.class, boolean.class, ITitleActionSource.class)
                        .getAnnotation(Transactional.class);
                ajc$anno$0 = annotation;
            }
            return (ISavedTitle) create_aroundBody1$advice(this, title, draft, source, enforcer,
                    (Transactional) annotation, null);
        } catch (Throwable ex) {
            // Any Throwable, including checked exceptions from the advice, is passed on through
            // rethrow$, so callers see the original exception.
            throw rethrow$(ex);
        }
    }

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
            return (ISavedTitle) update_aroundBody3$advice(this, title, draft, source, enforcer,
                    (Transactional) annotation, null);
        } catch (Throwable ex) {
            throw rethrow$(ex);
        }
    }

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
            updateDistributionStatus_aroundBody5$advice(this, titleId, enforcer, (Transactional) annotation, null);
    	} catch (Throwable ex) {
            throw rethrow$(ex);
		}
    }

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
            updateProcessingStatus_aroundBody7$advice(this, title, enforcer, (Transactional) annotation, null);
    	} catch (Throwable ex) {
            throw rethrow$(ex);
		}
    }

    /**
     * Returns the latest timestamp among progress items whose name ends in RECEIVED, or null when
     * there are none. For example, items at 10:00 and 12:00 give 12:00.
     */
    private Date getLastIngestDate(Title title) {
    	Date lastIngestDate = null;
    	Collection<ProgressItem> progItems = title.getProgressItems();
    	for (ProgressItem item : progItems) {
    		if (item.getName().endsWith("RECEIVED")) {
    			Date ingestDate = item.getTimestamp();
    			if (lastIngestDate == null || ingestDate.getTime() > lastIngestDate.getTime()) {
    				lastIngestDate = ingestDate;
    			}
    		}
    	}

    	return lastIngestDate;
    }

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
    	// Plain save: not a rollback, not a planner title, and no version.
    	return this.saveOrRollback(title, null, doValidation, draft, source, statusName, statusValue, false, false);
    }
    
    /**
     * Method to rollback title to the given version.
     */
    @Override
    @Transactional
    public ISavedTitle rollback(Long titleID, String version, boolean draft, ITitleActionSource source) throws TitleValidationException {
        try {
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            Annotation annotation = ajc$anno$5;
            if (annotation == null) {
                annotation = TitleManager.class
                        .getDeclaredMethod("rollback", Long.class, String.class, boolean.class,
                        ITitleActionSource.class).getAnnotation(Transactional.class);
                ajc$anno$5 = annotation;
            }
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
        // Rollback always skips validation (doValidation false).
        return this.saveOrRollback(oldTitle, version, false, draft, source, statusName, statusValue, true, false);
    }

	/**
	 * Shared path for save and rollback. isRollback picks a rollback to the given version instead
	 * of a plain save; version is used only then. isPlannerTitle selects the planner status and
	 * validation rules. Returns the saved title with any validation messages.
	 */
	private ISavedTitle saveOrRollback(Title title, String version, boolean doValidation, boolean draft, ITitleActionSource source,
            String statusName, String statusValue, boolean isRollback, boolean isPlannerTitle)
                    throws TitleValidationException {
		
        ISpecificationManager specManager = getService(ISpecificationManager.class);
		UISpecification uiSpec = specManager.getUISpecification(UISpecification.Type.PACKAGE);
        ContentClass contentClass = null;
		IContentClassService ccService = getService(IContentClassService.class);
		try {
			contentClass = ccService.getContentClassById(title.getContentClassId());
		} catch (ContentClassPersistenceException ex) {
			logger.error("Exception: ", ex);
		}

		// A missing content class, whether not found or failed to load (that error is only
		// logged), stops the save with a validation error before anything is changed or persisted.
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

		// Auto-fill runs before validation, so validation and persistence see the auto-filled
		// fields.
		AutoFillService autoFillService = getAutoFillService(uiSpec,
				contentClass, title);
		autoFillService.autoFill();

		long t1 = System.currentTimeMillis();
		List<TitleValidationMessage> messages = null;
		// Planner titles skip rules validation; otherwise, when rules validation reports errors,
		// the title is downgraded to draft, not rejected, so the save still goes ahead.
		if (isPlannerTitle) {
			messages = titleValidator.validateWithoutRules(title);
		} else if (!doValidation) {
			messages = validate(title, draft);
		} else {
			messages = titleValidator.validate(title);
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

		// The status is captured before it is recomputed, so a TitleStatusUpdatedEvent is sent
		// only when the status actually changes.
		TitleStatus oldStatus = title.getStatus();

		// Planner titles get PLANNED only on first save (no ID yet); a stored planner title keeps
		// its current status. Drafts are forced to DRAFT, and all other titles get a status
		// computed from their content class.
		if (isPlannerTitle) {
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
		
		// The create date is set only once, on the first save; the last-modified time is refreshed
		// on every save.
		if (title.getCreateDate() == null) {
			title.setCreateDate(new Date());
		}
		title.setLastModifiedTime(new Date());
		// Every save or rollback clears the retirement date.
		title.setRetirementDate(null);

		Asset rootAsset = null;

		Title oldTitle = null;
		// The stored root asset is loaded only for an existing asset (ID above zero) and wrapped
		// in a bare Title with the same ID, so the comparison and thumbnail update see the
		// persisted state rather than the edited one.
		if (title.getAsset() != null && title.getAsset().getId() > 0) {
			rootAsset = titlePersistenceService.getAsset(title.getAsset().getId());
			oldTitle = new Title(title.getId());
			oldTitle.setAsset(rootAsset);
			long t3 = System.currentTimeMillis();
			logger.debug(String
					.format("Time taken to getmetadata - time: %d ms, titleId = %d, originalTitleId = %d",
							(t3 - t2), title.getId(), title.getOriginalId()));
		}

		// Callbacks run before the comparison, so changes they make to the title count when
		// deciding on a new asset revision.
		beforePersist(title);
		long t3 = System.currentTimeMillis();
		ITitleCompareService compareService = getService(ITitleCompareService.class);
		// With no loaded previous title (new title or no stored asset), the compare service gets
		// null as the old title; its result decides whether save creates a new asset revision.
		boolean createAssetRevision = compareService.areTitlesDifferent(title, oldTitle);
		logger.debug("is oldTitle exist: " + (oldTitle != null) + ", areTitlesDifferent: " + createAssetRevision);

		if (isRollback) { 
			titlePersistenceService.rollback(title, version);
		} else {
			titlePersistenceService.save(title, createAssetRevision);	
		}
		long t4 = System.currentTimeMillis();
		logger.debug(String
				.format("Time taken to persist - time: %d ms, titleId = %d, originalTitleId = %d",
						(t4 - t3), title.getId(), title.getOriginalId()));

		onPersist(title);

		// The callback is keyed by title ID, so it must be registered after persisting, when a new
		// title has its ID; if the transaction rolls back, it re-syncs the search index with this
		// title.
		TransactionalRegister.getInstance().registerRollbackCallback("saveTitle_" + title.getId(), t -> {
			syncElasticSearch(title);
		});

		// Update thumbnails after the title has been inserted or updated correctly in the DB
		updateThumbnail(title, oldTitle);

		// Drafts send no events to other modules; only non-draft saves announce the status change
		// and the update.
		if (!draft) {
			if (title.getStatus() != oldStatus) {
				TitleStatusUpdatedEvent event = new TitleStatusUpdatedEvent(this, title, oldStatus, title.getStatus());
				DefaultMediator.getInstance().sendAsync(event);
			}

			// Notify the rest of the modules that we updated the title
			TitleUpdatedEvent titleUpdatedEvent = new TitleUpdatedEvent(this, title);
			DefaultMediator.getInstance().sendAsync(titleUpdatedEvent);
		}
		
		String newStatusName = statusName;
		// Draft saves change the reported status name; only non-draft saves also report VALIDATED.
		if (draft) {
			if (statusName == "CREATED") {
				newStatusName = "CREATED AS DRAFT";
			} else {
				newStatusName = "UPDATED AS DRAFT";				
			}
		}
		
		statusService.sendStatus(title, newStatusName, statusValue, true, source.getComponentName(),
				source.getEntityName(), source.getID());

		if (!draft) {
			statusService.sendStatus(title, "VALIDATED", null, true, source.getComponentName(), source.getEntityName(), source.getID());
		}

		return new SaveResult(title, messages);
	}

	private void updateThumbnail(Title title, Title oldTitle) {
		thumbnailHandler.updateThumbnails(title, oldTitle);
	}

	private AutoFillService getAutoFillService(UISpecification uiSpec,
			ContentClass contentClass, Title title) {
		return new AutoFillService(uiSpec, contentClass, title);
	}

	/**
	 * Runs every ITitlePersistCallback found by ServiceLoader; a failing callback is logged and
	 * the rest still run, so one callback cannot block the save.
	 */
	private void beforePersist(Title title) {
		ServiceLoader<ITitlePersistCallback> loader = ServiceLoader
				.load(ITitlePersistCallback.class);
		Iterator<ITitlePersistCallback> serviceIterator = loader.iterator();
		if (serviceIterator == null)
			return;

		long t1 = System.currentTimeMillis();

		while (serviceIterator.hasNext()) {
			try {
				ITitlePersistCallback cb = serviceIterator.next();

				cb.onBeforePersist(title);
			} catch (Exception ex) {
				logger.error("ITitlePersistCallback.onBeforePersist", ex);
			}
		}
		long t2 = System.currentTimeMillis();
		logger.debug(String.format(
				"Time taken to onBeforePersist - time: %d ms, titleId = %d, originalTitleId = %d",
				(t2 - t1), title.getId(), title.getOriginalId()));
	}

	/**
	 * Same as beforePersist but after persisting, with the time of each callback logged by class
	 * name.
	 */
	private void onPersist(Title title) {

		ServiceLoader<ITitlePersistCallback> loader = ServiceLoader
				.load(ITitlePersistCallback.class);
		Iterator<ITitlePersistCallback> serviceIterator = loader.iterator();
		if (serviceIterator == null)
			return;

		long t1 = System.currentTimeMillis();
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
            // The advice returns an Object, which is converted back to the primitive boolean
            // result.
            return Conversions.booleanValue(delete_aroundBody13$advice(this, titleID, enforcer,
                    (Transactional) annotation, null));
        } catch (Throwable ex) {
            throw rethrow$(ex);
        }
	}

	/**
	 * Unlike the other callbacks, one failure here stops the delete: a cause of
	 * SiteManagementException with error code SITE_OFFER_EX (any case) becomes a
	 * TitleDeleteException. Any other failure is logged and the loop goes on.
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
	 * Failures in delete callbacks after deletion are only logged; every remaining callback still
	 * runs.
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

}
