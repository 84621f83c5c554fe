/*
 * Manages the title lifecycle on top of a title manager, a persistence service and a status
 * service. These three are held as shared state and are set only in start(). Status moves between
 * READY and APPROVED through approve and disapprove, which both end in save(). save() fills in
 * missing values from the package UI specification and the content class, recomputes the status,
 * persists the title and then publishes events asynchronously. Create, update and rollback calls
 * are passed to the title manager, tagged with an action source built from the caller's component,
 * entity and id strings. Lookups by asset id, by metadata document or by a list of ids all resolve
 * titles through the title manager or the title search service.
 */
package com.sysavio.watchpoint.pmm.title;

import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.title.search.ITitleSearchService;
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
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Singleton reached through getInstance(); the instance does nothing useful until start() has been
 * run on it.
 */
@Deprecated
public class TitleService implements ITitleService {

    private static final String SERVICE_NAME = "Title Service";
    private static final Logger logger = Logger.getLogger(TitleService.class);
    /**
     * Created lazily under the class lock in getInstance().
     */
    private static TitleService _instance = null;
    
    /**
     * Null until start() runs; until then, methods that use it fail with a NullPointerException.
     */
    private ITitlePersistenceService titlePersistenceService;
    private ITitleStatusService statusService;
    
    /**
     * Supplies loading, locking, validation, create, update and rollback for titles; most public
     * methods of this class delegate to it.
     */
    private ITitleManager titleManager;
    
    /**
     * Returns the shared instance but does not call start(), so whoever first obtains it must
     * start it before use.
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
        // Both managers are resolved from the default service registry, while the status service
        // is a new instance owned by this object.
        titlePersistenceService = getService(ITitlePersistenceService.class);
        statusService = new TitleStatusService();
        titleManager = getService(ITitleManager.class);
    }
    @Override
    public void stop() {
    }
    
    /**
     * Only a READY title can be approved. The title is loaded through getForUpdate, and save()
     * then runs autofill and updateTitleStatus after APPROVED is set, so the stored status is
     * whatever that recomputation leaves.
     */
    public Title approve(long titleID) throws PMMException {
        logger.debug("Approving title: [" + titleID + "]");
        Title title = titleManager.getForUpdate(titleID);
        if (title.getStatus() != TitleStatus.READY) {
            throw new PMMException("Title status is " + title.getStatus() + " | Has to be " + TitleStatus.READY + " to be approved");
        }

        title.setStatus(TitleStatus.APPROVED);
        save(title);
        return title;
    }
    
    /**
     * Reverse of approve(): only an APPROVED title is moved back to READY, and it passes through
     * the same save() pipeline.
     */
    public Title disapprove(long titleID) throws PMMException {
        logger.debug("Disapproving title: [" + titleID + "]");
        Title title = titleManager.getForUpdate(titleID);
        if (title.getStatus() != TitleStatus.APPROVED) {
            throw new PMMException("Title status is " + title.getStatus() + " | Has to be " + TitleStatus.APPROVED + " to be unapproved");
        }

        title.setStatus(TitleStatus.READY);
        save(title);
        return title;
    }
    
    public List<Asset> findAssetsWithFileName(String fileURI, Asset parentAsset) {
        List<Asset> assets = new ArrayList<Asset>();
        List<Asset> allAssets = parentAsset.getAllAssets(false);
        
        for (Asset asset : allAssets) {
            Field urlField = asset.getFirstField(FieldName.URL.toString());
            if (urlField != null && urlField.getValue() != null && getAssetFileName(urlField.getValue()).equals(fileURI)) {
                assets.add(asset);
            }
        }
        return assets;
    }
    
    /**
     * Returns the text after the last slash, for example "a/b/c.ts" gives "c.ts". A value with no
     * slash is returned unchanged, and a trailing slash gives an empty string.
     */
    private String getAssetFileName(String url) {
        int pathSeperaterIndex = url.lastIndexOf("/");
        if (pathSeperaterIndex < 0)
            return url;
        return url.substring(pathSeperaterIndex + 1, url.length());
    }
    
    /**
     * The cast is unchecked; the registry lookup is trusted to return an instance of the requested
     * type.
     */
    private <T> T getService(Class<T> serviceType) {
        ServiceRegistry registry = ServiceRegistry.getDefault();
        return (T) registry.lookup(serviceType);
    }

    public Title getTitle(Long titleId) {
        return titleManager.get(titleId);
    }

    @Override
    public Title getTitleForUpdate(Long titleId) {
        return titleManager.getForUpdate(titleId);
    }

    /**
     * Throws NoTitleForAnAssetException when no title is linked to the asset, rather than passing
     * a null id on to the manager.
     */
    public Title getTitleByAssetId(Long rootAssetId) {
        return titleManager.get(getTitleIdByAssetId(rootAssetId));
    }

    public Title getTitleForUpdateByAssetId(Long rootAssetId) {
        return titleManager.getForUpdate(getTitleIdByAssetId(rootAssetId));
    }

    /**
     * Single place that turns a missing asset-to-title mapping into NoTitleForAnAssetException;
     * every asset-based lookup goes through it.
     */
    private Long getTitleIdByAssetId(Long rootAssetId) {
        Long titleId = titleManager.getIDByAssetID(rootAssetId);
        if (titleId == null) {
            throw new NoTitleForAnAssetException("No title found with asset id: " + rootAssetId);
        }
        return titleId;
    }
    
    /**
     * Finds the specification that recognises the document and collects the asset of each
     * identifier it extracts. Each asset is then mapped to its title. No deduplication is done, so
     * identifiers sharing an asset yield the same title more than once. If any one asset has no
     * title, the whole call fails with NoTitleForAnAssetException.
     */
    @Override
    public Collection<Title> getTitle(Document metadataDoc) {
	ISpecificationManager specManager = getService(ISpecificationManager.class);
        Specification specification = specManager.getSpecificationForDocument(metadataDoc);
        
        final ISpecHandler specHandler;
        // A missing specification and a specification without a handler both end in the same
        // exception below.
        specHandler = (specification != null) ? specification.getSpecHandler() : null;

        if (specHandler == null) {
            throw new RuntimeException("Failed to identify a specification plugin. Check your license or the specification plugin");
        }

        List<Asset> matchAssets = new ArrayList<Asset>();
        try {
            // Note this could be multiple identifiers with the same value.
            List<IIdentifier> ids = specHandler.getIdentifiers(metadataDoc);
            if (ids != null) {
                for (IIdentifier id : ids) {
                    matchAssets.add(id.getAsset());
                }
            }
        } catch (Exception e) {
            // Any failure while extracting identifiers, checked or not, is rethrown unchecked with
            // the cause attached.
            throw new RuntimeException("Failed to get matching Asset for the metadata document.", e);
        }
        
        Collection<Title> tList = new ArrayList<Title>();
        for (Asset a : matchAssets) {
            tList.add(titleManager.get(getTitleIdByAssetId(a.getId())));
        }
        return tList;
    }
    
    @Override
    @Transactional
    public Document getMetadata(Long titleId, String specName) throws MetadataException, SearchException, TranslationException, TitleWithPartialSpecKeysException {
        // Returns null when the title has no asset or the named specification has no handler. In
        // either case no metadata is produced.
        Title title = titleManager.get(titleId);

        //get the asset of the title
        Asset a = title.getAsset();
        Document metadata = null;
        if (a != null) {
            ServiceRegistry registry = ServiceRegistry.getDefault();
            //get the specification of the requested type
            ISpecificationManager specManager = registry.lookup(ISpecificationManager.class);
            Specification spec = specManager.getSpecificationByName(specName);

            ISpecHandler specHander = spec.getSpecHandler();
            if (specHander != null) {
                //obtain the identifier from the asset
                IIdentifier id = specHander.extractId(a);
                //make sure we are not acting based on a title whose id's for the requested spec are partial
        	Map<String, String> idAttributes = id.getSpecIdentifiers();
                // Every identifier attribute must be non-null and non-empty. For example, {a="1",
                // b=""} stops at b and throws TitleWithPartialSpecKeysException carrying the whole
                // attribute map.
                boolean fullySpecifiedId = true;
                for(Map.Entry<String, String> idAttribute : idAttributes.entrySet()) {
            	    if(idAttribute.getValue() == null || idAttribute.getValue().isEmpty()) {
                        fullySpecifiedId = false;
                        break;
            	    }
                }
                if(!fullySpecifiedId) {
                    throw new TitleWithPartialSpecKeysException(titleId, idAttributes);
                }               
                // Reached only with a fully specified identifier.
                metadata = specHander.get(id);
            }
        }
        return metadata;
    }
    
    @Override
    @Transactional
    public void saveAsDraft(Title title) {
        // Unlike save(), this skips autofill, status recomputation and events; the title is forced
        // to DRAFT and persisted directly.
        title.setStatus(TitleStatus.DRAFT);
        // The creation date is set only on the first save and is kept on later saves, while the
        // modification time is refreshed on every save.
        if(title.getCreateDate() == null) {
            title.setCreateDate(new Date());
        }
        title.setLastModifiedTime(new Date());
        titlePersistenceService.save(title);
    }
    
    @Transactional
    public void save(Title title) {
        // Captured before autofill and status recomputation, so the status event below compares
        // the pre-save status with the final one.
        TitleStatus titleSavedStatus = title.getStatus();
        
        //AutoFill missing Values
        ISpecificationManager specManager = getService(ISpecificationManager.class);
        UISpecification uiSpec = specManager.getUISpecification(UISpecification.Type.PACKAGE);
        ContentClass cc = null;
        IContentClassService contentClassService = this.getService(IContentClassService.class);
        //Get the Content Class
        try {
             // The content class drives both autofill and status computation. Whether the lookup
             // fails or returns null, the save is aborted before anything is persisted.
             cc = contentClassService.getContentClassById(title.getContentClassId());
        } catch (ContentClassPersistenceException ex) {
            throw new RuntimeException("Unable to get content class with id: " + title.getContentClassId() ,ex);
        }
        if(cc == null) {
            throw new RuntimeException("Unable to get content class with id: " + title.getContentClassId());
        }
        AutoFillService autoFillService = new AutoFillService(uiSpec,cc, title);
        // Runs before updateTitleStatus so the new status reflects the values just filled in.
        autoFillService.autoFill();
        
        //update title status
        statusService.updateTitleStatus(title, cc);
        
        //Saves/Updates
        if(title.getCreateDate() == null) {
            title.setCreateDate(new Date());
        }
        title.setLastModifiedTime(new Date());
        // Events are sent only after persisting, and asynchronously, so listeners are not
        // guaranteed to run before this method returns.
        titlePersistenceService.save(title);

        //fire a status event if the status changed, then an update event
        TitleStatus newSavedStatus = title.getStatus();
        // Status event fires only on a real change, for example READY becoming APPROVED. The
        // general update event below fires on every save.
        if(newSavedStatus != titleSavedStatus) {
            TitleStatusUpdatedEvent titleEvent = new TitleStatusUpdatedEvent(this, title, titleSavedStatus, newSavedStatus);
            DefaultMediator.getInstance().sendAsync(titleEvent);
        }
        TitleUpdatedEvent titleUpdateEvent = new TitleUpdatedEvent(this, title);
        DefaultMediator.getInstance().sendAsync(titleUpdateEvent);
    }
    
    @Override
    @Transactional
    public List<TitleValidationMessage> validate(Title title, boolean allowEmptyURL) throws TitleValidationException {
        // Validation is fully delegated; this class adds only the transaction boundary.
        return titleManager.validate(title, allowEmptyURL);
    }
    
    @Transactional
    public SaveResult create(Title title, String sourceComponentName, String sourceEntityName, String sourceId) throws TitleValidationException {
        ITitleActionSource source = new TitleActionSource(sourceComponentName,sourceEntityName,sourceId);
        // Passes false for the flag that updateAndNotify sets to true when falling back to a draft
        // save.
        ISavedTitle sTitle = titleManager.create(title, false, source);
        SaveResult result = new SaveResult(sTitle.getTitle(),sTitle.getValidationMessages());
        return result;
    }
    
    @Override
    @Transactional
    public SaveResult update(Title title, String sourceComponentName, String sourceEntityName, String sourceId) throws TitleValidationException {
        ITitleActionSource source = new TitleActionSource(sourceComponentName,sourceEntityName,sourceId);
        // May throw TitleValidationException, which updateAndNotify catches to decide on the draft
        // fallback.
        ISavedTitle sTitle = titleManager.update(title, false, source);
        SaveResult result = new SaveResult(sTitle.getTitle(),sTitle.getValidationMessages());
        return result;
    }
    
    @Transactional
    public Title rollback(Long titleId, String versionId, String sourceComponentName, String sourceEntityName, String sourceId) throws MetadataException, SearchException, TranslationException, InvalidRevisionException, TitleValidationException {
        ITitleActionSource source = new TitleActionSource(sourceComponentName,sourceEntityName,sourceId);
        // Restores the given version without the draft flag, so it can fail validation.
        ISavedTitle sTitle = titleManager.rollback(titleId, versionId, false, source);
        return sTitle.getTitle();
    }
    @Transactional
    public Title rollbackAndSaveAsDraft(Long titleId, String versionId, String sourceComponentName, String sourceEntityName, String sourceId) throws MetadataException, SearchException, TranslationException, InvalidRevisionException, TitleValidationException {
        ITitleActionSource source = new TitleActionSource(sourceComponentName,sourceEntityName,sourceId);
        // Same as rollback() but with the flag set to true, matching the draft save used in
        // updateAndNotify.
        ISavedTitle sTitle = titleManager.rollback(titleId, versionId, true, source);
        return sTitle.getTitle();
    }
    
    @Transactional
    public Collection<Title> getCompleteTitles(List<Long> ids) {
        // Ids are sent as strings to an IN predicate typed "integer", for example [5, 9] becomes
        // ["5", "9"]. Unboxing a null element in the list throws a NullPointerException.
        List<String> sids = new ArrayList<String>();
        for (long id : ids) {
            sids.add(String.valueOf(id));
        }
        PredicateRightValue prv = new PredicateRightValue("id", "", FieldType.PMM_TITLE, sids, LogicalOperator.IN, "integer", false);
        ITitleSearchService titleSearchService = (ITitleSearchService)ServiceRegistry.getDefault().lookup(ITitleSearchService.class);
        Collection<Title> titles = (Collection<Title>)titleSearchService.search(new ExpValue(prv));

        for (Title title : titles) {
            // Asset trees and progress items are loaded here, inside the transaction, so callers
            // receive titles with these parts already loaded.
            initTitleAsset(title);
            
            // Initilize ProgressItems
            title.getProgressItems();
        }

        return titles;
    }
    
    /**
     * Titles without an asset are left untouched. Otherwise the full asset tree is loaded, and
     * each descendant field's parent asset is replaced by its unwrapped form from AssetUtil.
     */
    private void initTitleAsset(Title title) {
        logger.debug("Title[ " + title.getId() + "] = " + title);
        Asset a = title.getAsset();
        if (a == null) {
            return;
        }
        a.loadCompleteTree();

        // unwrap the parent asset of each field
        for (Field f : title.getAsset().getAllDescendantAssetFields()) {
            f.setParentAsset(new AssetUtil().unWrap(f.getParentAsset()));
        }
    }
    
    /**
     * Not transactional itself; the first attempt runs in update()'s transaction. When validation
     * fails and saveAsDraftIfValidationFails is false, the exception propagates. When it is true,
     * the title is stored through the draft flag, a "VALIDATION FAILED" status carrying the
     * validation message is sent, and the result is built from that draft save.
     */
    public SaveResult updateAndNotify(Title title, List<TitleActions> actions, boolean saveAsDraftIfValidationFails, String sourceComponentName, String sourceEntityName, String sourceId) throws TitleValidationException {
        SaveResult saveResult = null;
        try {
            //save the title
            saveResult = update(title, sourceComponentName, sourceEntityName, sourceId);
        }
        catch(TitleValidationException ve) {
            if(!saveAsDraftIfValidationFails) {
                //rethrow the exception
                throw(ve);
            }
            //else save the title as a draft
            ITitleActionSource source = new TitleActionSource(sourceComponentName,sourceEntityName,sourceId);
            ISavedTitle sTitle = titleManager.update(title, true, source);
            statusService.sendStatus(sTitle.getTitle(), "VALIDATION FAILED", ve.getMessage(), false, sourceComponentName, sourceEntityName, sourceId);
            saveResult = new SaveResult(sTitle.getTitle(), sTitle.getValidationMessages());
        }
        
        // Runs after either path, so a title saved as a draft after failed validation still gets
        // the NORMALIZED status and the nationalized event.
        if(actions.contains(TitleActions.TITLE_NATIONALIZED_ACTION)) {
            //send the normalized status update
            statusService.sendStatus(saveResult.getTitle(), "NORMALIZED", null , true, sourceComponentName, sourceEntityName, sourceId);
            //fire the nationalized event
            RulesEngineFacade.sendNationalizedEvent(saveResult.getTitle());
        }
        return saveResult;
    }

    /**
     * Delegates to the title manager without further checks.
     */
    public void setLookupKey(File file, String key){
    	this.titleManager.setLookupKey(file, key);
	
    }
}
