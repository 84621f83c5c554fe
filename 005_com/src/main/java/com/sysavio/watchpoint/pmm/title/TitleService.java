/*
 * A lazily created singleton that fronts title reads and writes. Most calls go to the title
 * manager looked up in the service registry. save runs a fuller path itself: auto fill from the
 * package UI specification and the title's content class, then a status recompute through the
 * status service, date stamping, persistence and asynchronous events. Other methods add metadata
 * export by specification, asset search by file name and bulk loading of complete titles. The
 * service fields are null until start runs, so every method that uses them needs start to have
 * been called on the instance first.
 */
package com.sysavio.watchpoint.pmm.title;

import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.title.search.entities.FileSearchResult;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.metadatamanager.exception.InvalidRevisionException;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.exception.TranslationException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldName;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.spec.IIdentifier;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.util.AssetUtil;
import com.sysavio.watchpoint.pmm.core.ITitleStatusService;
import com.sysavio.watchpoint.pmm.core.NoTitleForAnAssetException;
import com.sysavio.watchpoint.pmm.core.PMMException;
import com.sysavio.watchpoint.pmm.core.PMMUIService;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.SaveResult;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.entities.event.TitleStatusUpdatedEvent;
import com.sysavio.watchpoint.pmm.entities.event.TitleUpdatedEvent;
import com.sysavio.watchpoint.pmm.title.autofill.AutoFillService;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;
import com.sysavio.watchpoint.pmm.util.RulesEngineFacade;
import com.sysavio.workflow.core.event.DefaultMediator;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

@Deprecated
public class TitleService implements ITitleService {

	private static final String SERVICE_NAME = "Title Service";
	private static final Logger logger = Logger.getLogger(TitleService.class);

	private static final String EXTERNAL_TITLES_NOT_SUPPORTED = "Titles from an external source are not supported";
	/**
	 * Shared instance created on the first getInstance call and kept for the life of the class.
	 */
	private static TitleService _instance;
	
	private ITitlePersistenceService titlePersistenceService;
	private ITitleStatusService statusService;
	private ITitleManager titleManager;
	
    /**
     * The method is synchronized, so concurrent first calls still create only one instance; the
     * instance it returns has not been started.
     */
    public static synchronized TitleService getInstance() {
		if (_instance == null) {
			_instance = new TitleService();
		}
		return _instance;
	}
	
	@Override
	public String getServiceName() {
		return SERVICE_NAME;
	}

	@Override
	public void start() {
		titlePersistenceService = getService(ITitlePersistenceService.class);
		// A fresh TitleStatusService is built here rather than looked up, so each start gives this
		// service its own status service and with it a new ProgressManager.
		statusService = new TitleStatusService();
		titleManager = getService(ITitleManager.class);
	}

	@Override
	public void stop() {
	}

	/**
	 * Only a READY title can be approved. The full save path then runs, and updateTitleStatus
	 * leaves an APPROVED title's status untouched, so APPROVED survives the recompute.
	 */
	public Title approve(long titleID) throws PMMException {
		logger.debug("Approving title: [" +  titleID + "]");
		Title title = titleManager.getForUpdate(titleID);
		if (title.getStatus() != TitleStatus.READY) {
			throw new PMMException("Title status is " + title.getStatus() + " | Has to be " + TitleStatus.READY + " to be approved");
		}
		title.setStatus(TitleStatus.APPROVED);
		save(title);
		return title;
	}

	/**
	 * The status is set back to READY, but save recomputes it. A missing or mismatched required
	 * file can therefore lower it to COMMITTED, so the returned title is not always READY.
	 */
	public Title disapprove(long titleID) throws PMMException {
		logger.debug("Disapproving title: [" +  titleID + "]");
		Title title = titleManager.getForUpdate(titleID);
		if (title.getStatus() != TitleStatus.APPROVED) {
			throw new PMMException("Title status is " + title.getStatus() + " | Has to be " + TitleStatus.APPROVED + " to be unapproved");
		}
		title.setStatus(TitleStatus.READY);
		save(title);
		return title;
	}

	/**
	 * The title providers of this system read no titles from an external source, so the three
	 * external-title requests are refused.
	 */
	@Deprecated
	public Title getExternalTitle(String titleId, String qmsId, Map<String, String> info) {
		throw new TitleServiceException(null, EXTERNAL_TITLES_NOT_SUPPORTED);
	}

	@Deprecated
	public Title importTitle(Title title) {
		throw new TitleServiceException(null, EXTERNAL_TITLES_NOT_SUPPORTED);
	}

	@Deprecated
	public Title syncTitle(Title title) {
		throw new TitleServiceException(null, EXTERNAL_TITLES_NOT_SUPPORTED);
	}

	/**
	 * Walks every descendant asset from getAllAssets(false) and keeps those whose URL field's last
	 * path segment equals fileURI exactly; for example, URL "media/a/clip.mxf" matches "clip.mxf".
	 * Assets without a URL field or value are skipped. A fileURI containing '/' can never match,
	 * because the compared segment never contains one.
	 */
	public List<Asset> findAssetsWithFileName(String fileURI, Asset asset) {
		List<Asset> result = new ArrayList<Asset>();

		for(Asset descAsset: asset.getAllAssets(false)) {
			Field field = descAsset.getFirstField(FieldName.URL.toString());
			
			if(field != null && field.getValue() != null) {
				if(getAssetFileName(field.getValue()).equals(fileURI)) {
					result.add(descAsset);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * The file search of the title search service (query: its provider filter) finds the titles
	 * with the file fileMetadataFolder/fileMetadataFileName; their assets of that file name are
	 * returned.
	 */
	@Override
	public Collection<Asset> findAssetsWithFileName(String query, String fileMetadataFolder, String fileMetadataFileName) {
		ITitleSearchService titleSearchService = ServiceRegistry.getDefault().lookup(ITitleSearchService.class);
		Collection<Asset> result = new ArrayList<Asset>();
		// The search path joins folder and name with java.io.File, so the platform separator is
		// used. The title of each hit is loaded and filtered by the bare file name only.
		for (FileSearchResult found : titleSearchService.findAssetWithFileName(
				new java.io.File(fileMetadataFolder, fileMetadataFileName).getPath(), query)) {
			result.addAll(findAssetsWithFileName(fileMetadataFileName, titleManager.get(found.getTitleId()).getAsset()));
		}
		return result;
	}

	/**
	 * Returns the text after the last '/', or the whole string when there is none; for example,
	 * "/x/y/clip.mxf" gives "clip.mxf" and "/x/y/" gives an empty string. Backslashes are not
	 * treated as separators.
	 */
	private String getAssetFileName(String fileURI) {
		int pathSeperaterIndex = fileURI.lastIndexOf("/");
		if(pathSeperaterIndex < 0) {
			return fileURI;
		} else {
			return fileURI.substring(pathSeperaterIndex + 1, fileURI.length());
		}
	}
	
	/**
	 * gets the Service
	 * 
	 * @param clazz
	 *            - Class of the Service to be looked up
	 * @return The Service
	 */
	private <T> T getService(Class<T> clazz) {
        return ServiceRegistry.getDefault().lookup(clazz);
    }

	public Title getTitle(Long titleId) {
		return titleManager.get(titleId);
	}
	
	@Override
	public Title getTitleForUpdate(Long titleId) {
        return titleManager.getForUpdate(titleId);
	}
	
	/**
	 * Both asset-based lookups go through getTitleIdByAssetId, so an asset with no title raises
	 * NoTitleForAnAssetException instead of returning null.
	 */
	public Title getTitleByAssetId(Long rootAssetId) {
		return titleManager.get(getTitleIdByAssetId(rootAssetId));
	}
	
	public Title getTitleForUpdateByAssetId(Long rootAssetId) {
		return titleManager.getForUpdate(getTitleIdByAssetId(rootAssetId));
	}
	
	/**
	 * Turns the manager's null answer for an unknown asset into NoTitleForAnAssetException,
	 * carrying the asset id in its message.
	 */
	private Long getTitleIdByAssetId(Long rootAssetId) {
		Long titleId = titleManager.getIDByAssetID(rootAssetId);
		if(titleId == null) 
			throw new NoTitleForAnAssetException("No title found with asset id: " + rootAssetId);
		
		return titleId;
	}

	/**
	 * Picks the specification that matches the document and collects the asset of each identifier
	 * its handler returns. Each asset is then mapped to its title by asset id. A null identifier
	 * list gives an empty collection.
	 */
	@Override
	public Collection<Title> getTitle(Document metadata) {

        ISpecificationManager specManager = getService(ISpecificationManager.class);
        Specification specification = specManager.getSpecificationForDocument(metadata);
        ISpecHandler specHandler = specification != null ? specification.getSpecHandler() : null;
		// Covers both cases: no specification matched the document, or the matched one has no
		// handler.
		if (specHandler == null) {
			throw new RuntimeException(
					"Failed to identify a specification plugin. Check your license or the specification plugin");
		}

		// get asset for the metadata
		List<Asset> matchingAssets = new ArrayList<Asset>();
		try {
			List<IIdentifier> identifiers = specHandler.getIdentifiers(metadata);
			if (identifiers != null) {
				for (IIdentifier identifier : identifiers) {
					matchingAssets.add (identifier.getAsset());
				}
			}
		} catch (Exception e) {
			// Failures from getIdentifiers or getAsset are wrapped here. A missing title, raised
			// later by getTitleIdByAssetId, is outside the try and so propagates unwrapped.
			throw new RuntimeException("Failed to get matching Asset for the metadata document.", e);
		}
		
		Collection<Title> titles = new ArrayList<Title>();
		for(Asset a : matchingAssets) {
			titles.add(titleManager.get(getTitleIdByAssetId(a.getId())));
		}

		return titles;
	}	

	
	/**
	 * Returns null when the title has no asset or the named specification has no handler.
	 * Otherwise the handler's extracted identifier must have every key filled before its document
	 * is fetched.
	 */
	@Transactional
	@Override
	public Document getMetadata(Long titleId, String spec) 
	throws MetadataException, SearchException, TranslationException, TitleWithPartialSpecKeysException {
		
		Document result = null;
		
		Title t = titleManager.get(titleId);
		
		Asset groupAsset = t.getAsset();
		
		if (groupAsset != null) {
			// determine the spec handler
			ServiceRegistry registry = ServiceRegistry.getDefault();
	        ISpecificationManager specManager = registry.lookup(ISpecificationManager.class);
			Specification specification = specManager.getSpecificationByName(spec);
			
			ISpecHandler specHandler = specification.getSpecHandler();
			if (specHandler != null) {
			
				IIdentifier id = specHandler.extractId(groupAsset);
				
				
				Map<String, String> ids = id.getSpecIdentifiers();
				Iterator<Map.Entry<String, String>> iter = ids.entrySet().iterator();
				// The first null or empty value aborts with the whole identifier map; for example,
				// {a=1, b=""} throws TitleWithPartialSpecKeysException.
				while(iter.hasNext()) {
					Map.Entry<String, String> entry = iter.next();
					if(entry.getValue() == null || entry.getValue().isEmpty()) {
						throw new TitleWithPartialSpecKeysException(titleId, ids);
					}
				}
		
				result = specHandler.get(id);
			}
		}
		
		return result;
	}

	/**
	 * Unlike save, this forces DRAFT and skips auto fill, the status recompute and both events.
	 * The create date is set only once, while the modified time is refreshed on every call.
	 */
	@Override
    @Transactional
    public void saveAsDraft(Title title) {
        title.setStatus(TitleStatus.DRAFT);
        if (title.getCreateDate() == null) {
            title.setCreateDate(new Date());
        }

        title.setLastModifiedTime(new Date());
        titlePersistenceService.save(title);
    }

    @Transactional
    public void save(Title title) {
    	// Captured before auto fill and the status recompute, so a change made by
    	// updateTitleStatus is detected below.
    	TitleStatus oldStatus = title.getStatus();

    	// auto fill values etc.
    	ISpecificationManager specManager = getService(ISpecificationManager.class);
    	UISpecification uiSpec = specManager.getUISpecification(UISpecification.Type.PACKAGE);
    	ContentClass contentClass = null;
    	IContentClassService ccService = getService(IContentClassService.class);
    	try {
			contentClass = ccService.getContentClassById(title.getContentClassId());
		} catch(ContentClassPersistenceException ex) {
			throw new RuntimeException("Unable to get content class with id: " + title.getContentClassId(), ex);
		}
    	// A content class is required: both a lookup failure and a null result stop the save with
    	// a RuntimeException before anything is changed.
    	if (contentClass == null) {
    		throw new RuntimeException("Unable to get content class with id: " + title.getContentClassId());
    	}
    	AutoFillService autoFillService = new AutoFillService(uiSpec, contentClass, title);
    	// Auto fill runs before the status update, so the status is computed on the title as auto
    	// fill leaves it.
    	autoFillService.autoFill();
    	
    	// update the title status
    	statusService.updateTitleStatus(title, contentClass);
    	
        if (title.getCreateDate() == null) {
            title.setCreateDate(new Date());
        }

        title.setLastModifiedTime(new Date());
        titlePersistenceService.save(title);
        
        // send event if title has changed to a different state
        TitleStatus newStatus = title.getStatus();
        // The status event is sent only when the persisted status differs from the one on entry.
        // TitleUpdatedEvent follows on every save, and both events go out after persistence.
        if(newStatus != oldStatus) {
        	TitleStatusUpdatedEvent event = new TitleStatusUpdatedEvent(this, title, oldStatus, newStatus);
            DefaultMediator.getInstance().sendAsync(event);
        }
        
        TitleUpdatedEvent titleUpdatedEvent = new TitleUpdatedEvent(this, title);
        DefaultMediator.getInstance().sendAsync(titleUpdatedEvent);
    }
    
    @Override
    @Transactional
	public List<TitleValidationMessage> validate(Title title, boolean isDraft) throws TitleValidationException {
		return titleManager.validate(title, isDraft);
	}

	@Transactional
    public SaveResult create(Title title, 
			String sourceComponentName, String sourceEntityName, String sourceId
			) throws TitleValidationException {
		
		ITitleActionSource source = new TitleActionSource(sourceComponentName, sourceEntityName, sourceId);
		
		// The false flag is the normal mode; the draft fallback in updateAndNotify and
		// rollbackAndSaveAsDraft pass true instead.
		ISavedTitle savedTitle = titleManager.create(title, false, source);
        return new SaveResult(savedTitle.getTitle(), savedTitle.getValidationMessages());
    }
    
    /**
     * Merges the fields of source into target, as the batch update of the UI does.
     */
    @Override
    public void batchMerge(Asset source, Asset target) {
        PMMUIService.batchMerge(source, target);
    }

    @Override
    @Transactional
    public SaveResult update(Title title, 
			String sourceComponentName, String sourceEntityName, String sourceId
			) throws TitleValidationException {
    	
    	ITitleActionSource source = new TitleActionSource(sourceComponentName, sourceEntityName, sourceId);
    	
    	ISavedTitle savedTitle = titleManager.update(title, false, source);
        return new SaveResult(savedTitle.getTitle(), savedTitle.getValidationMessages());
    }

	@Transactional
    public Title rollback(final Long titleId, final String version, 
			String sourceComponentName, String sourceEntityName, String sourceId
			) throws MetadataException, SearchException, TranslationException, InvalidRevisionException, 
			TitleValidationException {

		ITitleActionSource source = new TitleActionSource(sourceComponentName, sourceEntityName, sourceId);
		
		// Only the title is returned; the validation messages of the saved result are dropped,
		// unlike in create and update.
		ISavedTitle savedTitle = titleManager.rollback(titleId, version, false, source);
        return savedTitle.getTitle();
    }
	
	@Transactional
    public Title rollbackAndSaveAsDraft(final Long titleId, final String version, 
    		String sourceComponentName, String sourceEntityName, String sourceId
			) throws MetadataException, SearchException, TranslationException, InvalidRevisionException,
			TitleValidationException  {
		
		ITitleActionSource source = new TitleActionSource(sourceComponentName, sourceEntityName, sourceId);
		
		ISavedTitle savedTitle = titleManager.rollback(titleId, version, true, source);
        return savedTitle.getTitle();
    }

	@Transactional
    public Collection<Title> getCompleteTitles(List<Long> titleIds) {
        // Ids become strings for the IN predicate on the integer "id" field; for example, [5, 12]
        // gives ["5", "12"]. A null element fails when it is unboxed to long.
        List<String> ids = new ArrayList<String>();
        for (long id : titleIds) {
            ids.add(String.valueOf(id));
        }
        
        PredicateRightValue prv = new PredicateRightValue("id", "", FieldType.PMM_TITLE, ids, LogicalOperator.IN, "integer", false);
        ITitleSearchService titleSearchService = ServiceRegistry.getDefault().lookup(ITitleSearchService.class);
        Collection<Title> titles = titleSearchService.search(new ExpValue(prv));
                
        for (Title t : titles) {
        	// Each found title has its asset tree loaded and unwrapped before return, and its
        	// progress items are fetched; the result of getProgressItems is unused.
        	initTitleAsset(t);

            // Init progress items
            t.getProgressItems();
        }

        return titles;
    }
    
    /**
     * This method has one purpose and that's to take all the
     * assigned field values from the wrapped asset instances
     * and hard assign them to the natural expected asset object.
     * 
     * Another way to think about this is that this method strips
     * the title asset of the WrapAsset instances.
     */
    private void initTitleAsset(Title t) {
        logger.debug("Title[ " + t.getId() + "] = " + t);
        if (t.getAsset() == null) {
            return;
        }
        // The complete tree is loaded first so getAllDescendantAssetFields sees every field. Each
        // field's parent is then replaced by AssetUtil's unwrapped asset.
        t.getAsset().loadCompleteTree();
        for (Field f : t.getAsset().getAllDescendantAssetFields()) {
            f.setParentAsset(new AssetUtil().unWrap(f.getParentAsset()));
        }
    }
	
	/**
	 * Updates the title and sends status messages.
	 * 
	 * If validation of the title fails and saveAsDraftIfValidationFails is true, then the title is
	 * saved as a draft and a "VALIDATION FAILED" status is sent; otherwise the validation
	 * exception is rethrown.
	 * 
	 * If the actions contain the nationalized action, a "NORMALIZED" status is sent and the
	 * nationalized event is raised.
	 * 
	 * The thrown exceptions and returned response is the same as the update method. The update
	 * method implements the title saving functionality.  
	 * 
	 */
	public SaveResult updateAndNotify(Title title, List<TitleActions> actions, boolean saveAsDraftIfValidationFails, 
			String sourceComponentName, String sourceEntityName, String sourceId
			) throws TitleValidationException {
		
		SaveResult saveResult = null;
		
		try {
			saveResult = update(title, sourceComponentName, sourceEntityName, sourceId);
		} catch(TitleValidationException ex) {
			// Without the draft fallback, the validation exception reaches the caller unchanged
			// and no status is sent.
			if(!saveAsDraftIfValidationFails)
				throw ex;
			
			ITitleActionSource source = new TitleActionSource(sourceComponentName, sourceEntityName, sourceId);
			
			// Title validation failed and save as draft is true
			ISavedTitle savedTitle = titleManager.update(title, true, source);
			
			// send status message
			statusService.sendStatus(savedTitle.getTitle(), "VALIDATION FAILED", ex.getMessage(), false,
					sourceComponentName, sourceEntityName, sourceId);
			saveResult = new SaveResult(savedTitle.getTitle(), savedTitle.getValidationMessages());
		}
		
		// actions must not be null. The nationalized branch runs for both the normal result and
		// the draft fallback, sending a successful "NORMALIZED" status before the rules engine
		// event.
		if(actions.contains(TitleActions.TITLE_NATIONALIZED_ACTION)) {
			// send status message
			statusService.sendStatus(saveResult.getTitle(), "NORMALIZED", null, true,
					sourceComponentName, sourceEntityName, sourceId);
			
			RulesEngineFacade.sendNationalizedEvent(saveResult.getTitle());
		}
		
		return saveResult;
	}
	
	public void setLookupKey(File file, String value) {
		titleManager.setLookupKey(file, value);	
	}
	
}
