package com.sysavio.watchpoint.pmm.title.ingest;

import com.ericsson.cms.content.util.ContentServerUtil;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.title.search.entities.FileSearchResult;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.util.XmlUtil;
import com.sysavio.watchpoint.pmm.core.AssetsManager;
import com.sysavio.watchpoint.pmm.core.ITitleStatusService;
import com.sysavio.watchpoint.pmm.core.PMMException;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.schedule.search.IScheduleSearchService;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.TitleDocumentActionException;
import com.sysavio.watchpoint.pmm.title.TitleOperationTypeEnum;
import com.sysavio.watchpoint.pmm.title.TitleStatusService;
import com.sysavio.watchpoint.pmm.title.TitleUtil;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.watchpoint.pmm.title.license.LicenseFilter;
import com.sysavio.watchpoint.pmm.title.license.LicenseManager;
import com.sysavio.watchpoint.pmm.util.email.EmailNotificationHandler;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class TitleIngestService implements ITitleIngestService {
    
    private static final String PARAM_NAME_METADATA_PATH = "metadataPath";
    private static final String PARAM_NAME_ASSET_FOLDER_PATH = "assetFolderPath"; 
    private static final String PARAM_NAME_TITLE_ID = "titleId";
    private static final String PARAM_NAME_PROVIDE_ID = "providerId";
    private static final String PARAM_NAME_SOURCE = "source";
    private static final String PARAM_NAME_DOCUMENT = "document";
    private static final String PARAM_NAME_ASSET_PATH = "assetPath";
    private static final String PARAM_NAME_TITLE = "title";
    private static final String PARAM_NAME_ASSET_ID = "assetId";
    private static final String PARAM_NAME_CONTENT_FILE_PATH = "contentFilePath";
    
    private static final String FILE_SEPARATOR = "/";
    
    private ITitleManager titleManager;
    private IContentClassService contentClassService;
    private IPartnerManagement partnerManagement;
   
    private ITitleStatusService statusService;
    private ITitleSearchService titleSearchService;
    
    private static Logger logger = Logger.getLogger(TitleIngestService.class);
    
    /** {@inheritDoc} */
    @Override
    public void start() { 
        titleManager = getService(ITitleManager.class);
        contentClassService = getService(IContentClassService.class);
        partnerManagement = getService(IPartnerManagement.class);
        // The status service is created directly, while the other collaborators come from the
        // service registry.
        statusService = new TitleStatusService();
        titleSearchService = getService(ITitleSearchService.class);
    }

    /** {@inheritDoc} */
    @Override
    public void stop() {
        // Clears the references on stop. Calling any ingest method after stop fails until start
        // runs again.
        titleManager = null;
        contentClassService = null;
        partnerManagement = null;
        
        statusService = null;
        titleSearchService = null;
    }

    /** {@inheritDoc} */
    @Override
    public String getServiceName() {
        return "Title Ingest Service";
    }
    
    /**
     * Gets the mapping object with the title/asset information and associated content file path
     * for the specified xml metadata file.
     * @param metadataPath The file path to the xml metadata file.
     * @return A new instance of {@code ContentMapping}
     */
    @Override
    @Transactional
    public ContentMapping getMappingForMetadata(String metadataPath) throws TitleIngestException {
        validateNotNull(PARAM_NAME_METADATA_PATH, metadataPath);
        MetadataDocument document = createDocument(metadataPath, null);
        // A null id means no stored title matches the document, which leaves the mapping with no
        // title assets.
        Long titleId = getTitleID(document);
        List<TitleAsset> titleAssets = new ArrayList<>();
        if (titleId != null) {
            // getTitle rejects inactive titles, so a mapping never points at one.
            Title title = getTitle(titleId);
            titleAssets.add(new TitleAsset(title.getId(), Long.valueOf(title.getAsset().getId())));
        }
        return new ContentMapping(metadataPath, titleAssets);
    }
    
    /**
     * Gets the mapping object with the title/asset information and associated content file path
     * for the specified content file.
     * @param assetPath The content file path for an asset.
     * @param providerId The provider id used to narrow the asset search.
     * @return A new instance of {@code ContentMapping}
     */
    @Transactional
    public ContentMapping getMappingForContent(String assetPath, String providerId) {
        String fileName = new File(assetPath).getName();
        // The search uses only the file name, so files with the same name in different folders map
        // to the same assets for that provider.
        Collection<FileSearchResult> searchResults = titleSearchService.findAssetWithFileName(fileName, providerId);
        Collection<TitleAsset> titleAssets = new ArrayList<TitleAsset>(searchResults.size());
        for (FileSearchResult fsr : searchResults) {
            titleAssets.add(new TitleAsset(fsr.getTitleId(), fsr.getAssetId()));
        }
        return new ContentMapping(assetPath, titleAssets);
        
    }
    /**
     * A folder path which contains one metadata xml and zero or more asset files.
     * The metadata will be mapped to the root.  The assets will be mapped up to asset type level.
     * The operation is rolled back if an error occurs.
     * @param metadataPath The folder path to the metadata xml file.
     * @param assetFolderPath The folder path where the assets files resides.
     * @param source An instance of {@code ITitleActionSource} providing the source of the operation.
     * @return A new instance of {@code TitleIngestResult}
     */
    @Override
    public TitleIngestResult createTitleForPackage(String metadataPath, String assetFolderPath, 
    		String providerId, String contentClassName, ITitleActionSource source) 
            throws TitleIngestException {
        validateNotNull(PARAM_NAME_METADATA_PATH, metadataPath);
        validateNotNull(PARAM_NAME_ASSET_FOLDER_PATH, assetFolderPath);
        validateNotNull(PARAM_NAME_PROVIDE_ID, providerId);
        validateNotNull(PARAM_NAME_SOURCE, source);
        
        Title title = createTitle(metadataPath, null, providerId, contentClassName);
        Map<String, FileMapResult> mappings = FileToAssetMappingResolver.mapFilesForPackage(metadataPath, assetFolderPath, title);
        return saveTitleAndSendStatusNotification(title, source, null, mappings, true);
    }

    /** 
     * A folder path which contains one metadata xml and zero or more asset files.
     * The metadata will be mapped to the root.  The assets will be mapped up to asset type level.
     * The operation is rolled back if an error occurs.
     * @param metadataPath The folder path to the metadata xml file.
     * @param assetFolderPath The folder path where the assets files resides.
     * @param titleId The title id of the title to update. The title id should always refer to the master title.
     * @param source An instance of {@code ITitleActionSource} providing the source of the operation.
     * @return A new instance of {@code TitleIngestResult}
     */
    @Override
    public TitleIngestResult updateTitleForPackage(String metadataPath, String assetFolderPath, Long titleId, 
            ITitleActionSource source) throws TitleIngestException {
        validateNotNull(PARAM_NAME_METADATA_PATH, metadataPath);
        validateNotNull(PARAM_NAME_ASSET_FOLDER_PATH, assetFolderPath);
        validateNotNull(PARAM_NAME_TITLE_ID, titleId);
        validateNotNull(PARAM_NAME_SOURCE, source);

        Title title = updateTitle(metadataPath, null, titleId);
        Map<String, FileMapResult> mappings = FileToAssetMappingResolver.mapFilesForPackage(metadataPath, assetFolderPath, title);
        Long plannerId = getPlannerId(title);
        return saveTitleAndSendStatus(title, source, plannerId, mappings, true);
    }

    /** 
     * Finds the metadata file within a folder. 
     * Throw error for when there is no metadata or more than one metadata in folder
     * @param packageFolderPath The package folder
     */
    public String getMetadataPathForPackage(String packageFolderPath) throws TitleIngestException {
        TitleUtil.validIngestFolder(packageFolderPath);
        List<String> packageFiles = ContentServerUtil.listSubFilePaths(packageFolderPath);
        // Exactly one metadata file is required in the package. Zero or several are rejected with
        // distinct messages.
        List<String> metaDataFiles = packageFiles.stream().filter(FileToAssetMappingResolver::isMetadataFile).collect(Collectors.toList());
        
        if (metaDataFiles == null || metaDataFiles.isEmpty()) {
            throw new TitleIngestException("The folder " + packageFolderPath + " does not contain an xml file.");   
        }
        if (metaDataFiles.size() > 1) {
            throw new TitleIngestException("The folder " + packageFolderPath + " contains more than one xml file."); 
        }
        return metaDataFiles.get(0);
    }

    /** 
     * A content file path which will be mapped to an asset in the specified title.
     * The search for the asset will be based on the content file's name matching to
     * the file name in the asset URL.
     * The operation is rolled back if an error occurs.
     * @param assetPath The file path to the asset content file.
     * @param title The title that the asset is part of.
     * @param source An instance of {@code ITitleActionSource} providing the source of the operation.
     * @return A new instance of {@code TitleIngestResult}
     */
    @Override
    public TitleIngestResult updateTitleForContent(String assetPath, Title title, ITitleActionSource source) 
            throws TitleIngestException {
        validateNotNull(PARAM_NAME_ASSET_PATH, assetPath);
        validateNotNull(PARAM_NAME_TITLE, title);
        validateNotNull(PARAM_NAME_SOURCE, source);
        
        // The asset is matched by the content file name against asset URLs. No match is an error
        // rather than a silent skip.
        Asset asset = getSingleAssetInTitle(assetPath, title.getId(), title); 

        return updateTitleForContent(assetPath, title, asset, source);
    }

    /** {@inheritDoc} */
    @Override
    public TitleIngestResult createTitleForMetadata(String metadataPath, String providerId, String contentClassName, ITitleActionSource source) 
            throws TitleIngestException {
        validateNotNull(PARAM_NAME_METADATA_PATH, metadataPath);
        validateNotNull(PARAM_NAME_PROVIDE_ID, providerId);
        validateNotNull(PARAM_NAME_SOURCE, source);
        
        Title title = createTitle(metadataPath, null, providerId, contentClassName);
        Map<String, FileMapResult> mappings = mapMetadata(metadataPath, title);
        return saveTitleAndSendStatusNotification(title, source, null, mappings, false);
    }
    
    public  ISavedTitle createTitleForMetadata(Document document, String providerId, String contentClassName, ITitleActionSource source) 
            throws TitleIngestException {
        validateNotNull(PARAM_NAME_DOCUMENT, document);
        validateNotNull(PARAM_NAME_PROVIDE_ID, providerId);
        validateNotNull(PARAM_NAME_SOURCE, source);
        
        Title title = createTitle(null, document,providerId, contentClassName);
        return saveTitleAndSendStatusNotification(title, source, null);
    }
    
    public  ISavedTitle updateTitleForMetadata(Document document, Long titleId, ITitleActionSource source)
            throws TitleIngestException {
        validateNotNull(PARAM_NAME_DOCUMENT, document);
        validateNotNull(PARAM_NAME_TITLE_ID, titleId);
        validateNotNull(PARAM_NAME_SOURCE, source);
        
        Title title = updateTitle(null, document, titleId);
        Long plannerId = getPlannerId(title);
        return saveTitleAndSendStatus(title, source, plannerId);
    }

    /** {@inheritDoc} */
    @Override
    public TitleIngestResult updateTitleForMetadata(String metadataPath, Long titleId, ITitleActionSource source) 
            throws TitleIngestException {
        validateNotNull(PARAM_NAME_METADATA_PATH, metadataPath);
        validateNotNull(PARAM_NAME_TITLE_ID, titleId);
        validateNotNull(PARAM_NAME_SOURCE, source);
      
        Title title = updateTitle(metadataPath, null, titleId);
        Map<String, FileMapResult> mappings = mapMetadata(metadataPath, title);
        Long plannerId = getPlannerId(title);
        return saveTitleAndSendStatus(title, source, plannerId, mappings, false);
    }

    @Transactional
    public ISavedTitle saveTitleAndSendStatusNotification(Title title, ITitleActionSource source, Long plannerId) throws TitleIngestException {
        // Same order as the mapping variant, without file mappings or asset statuses.
        ISavedTitle savedTitle = saveTitleAndSendStatus(title, source, plannerId);
        createIngestedTitleMericsLog(savedTitle);
        sendSuccessfulIngestNotification(title);
        return savedTitle;
    }
    
    @Transactional
    public ISavedTitle saveTitleAndSendStatus(Title title, ITitleActionSource source, Long plannerId) throws TitleIngestException {
        long start = System.currentTimeMillis();
        ISavedTitle savedTitle = saveTitle(title, source);
    	logger.debug(MessageFormat.format("Time taken to saveTitle - titleId:{0} - time:{1}",  title.getId(), (System.currentTimeMillis() - start)));
    	start = System.currentTimeMillis();
        sendProgressUpdateForMetadata(savedTitle.getTitle(), plannerId, source);
        logger.debug(MessageFormat.format("Time taken to send progress updates - titleId:{0} - time:{1}",  title.getId(), (System.currentTimeMillis() - start)));
        return savedTitle;
    }
    
    @Transactional
    public TitleIngestResult saveTitleAndSendStatusNotification(Title title, ITitleActionSource source, Long plannerId, 
            Map<String, FileMapResult> mappings, boolean isPackage) throws TitleIngestException {
        // Metrics and the success mail follow the save and progress updates, so they run only when
        // those did not throw.
        TitleIngestResult result = saveTitleAndSendStatus(title, source, plannerId, mappings, isPackage);
        createIngestedTitleMericsLog(result.getSavedTitle());
        sendSuccessfulIngestNotification(title);
        return result;
    }
    
    @Transactional
    public TitleIngestResult saveTitleAndSendStatus(Title title, ITitleActionSource source, Long plannerId, 
            Map<String, FileMapResult> mappings, boolean isPackage) throws TitleIngestException {
    	long start = System.currentTimeMillis();
        ISavedTitle savedTitle = saveTitle(title, source);
    	logger.debug(MessageFormat.format("Time taken to saveTitle - titleId:{0} - time:{1}",  title.getId(), (System.currentTimeMillis() - start)));
    	TitleIngestResult result = new TitleIngestResult(savedTitle, mappings, plannerId);
    	start = System.currentTimeMillis();
    	sendProgressUpdateForMetadata(result, source);
        // Asset progress is sent only for package ingests. Metadata-only ingests map just the
        // metadata file.
        if (isPackage) {
        	sendProgressUpdateForAssets(result, source);
        }
    	logger.debug(MessageFormat.format("Time taken to send progress updates - titleId:{0} - time:{1}",  title.getId(), (System.currentTimeMillis() - start)));
        return result;
    }
    
    /**
     * Returns a single-entry map keyed by the metadata path, with the file mapped to the root
     * asset as metadata.
     */
    private Map<String, FileMapResult> mapMetadata(String metadataPath, Title title) throws TitleIngestException {
        Map<String, FileMapResult> result = new HashMap<String, FileMapResult>();
        FileMapResult mapping =  FileToAssetMappingResolver.mapFile(title, title.getAsset(),  metadataPath, true);
        result.put(metadataPath, mapping);
        return result;
    }
    
    @Transactional
    public List<Asset> getContentAssets(Long titleId) throws TitleIngestException {
    	validateNotNull(PARAM_NAME_TITLE_ID, titleId);
        Title title = getTitle(titleId);
        List<Asset> result = new ArrayList<Asset>();
        for (Asset asset : title.getAllAssets(false)) {
            if (assetHasContentUrl(asset)) {
                result.add(asset);
            }
        }
        return result;
    }
    
    @Transactional
    public Collection<TitleAssetMapping> getUnmappedContentForTitle(Long titleId) throws TitleIngestException {
        validateNotNull(PARAM_NAME_TITLE_ID, titleId);
        List<TitleAssetMapping> result = new ArrayList<TitleAssetMapping>();
        Title title = getTitle(titleId);
        String providerId = getProviderId(title);
        for (Asset asset : title.getAllAssets(false)) {
            if (assetHasContentUrl(asset)) {
                result.add(getUnmappedContentForTitleAsset(title, asset, providerId));
            }
        }
        return result;
    }
    
    @Transactional
    public TitleAssetMapping getUnmappedContentForTitleAsset(Long titleId, Long assetId) throws TitleIngestException {
        Title title = getTitle(titleId);
        // The asset id must belong to this title; the lookup is delegated to Title.
        Asset asset = title.getAsset(assetId.longValue());
        String providerId = getProviderId(title);
        return getUnmappedContentForTitleAsset(title, asset, providerId);
    }

    private TitleAssetMapping getUnmappedContentForTitleAsset(Title title, Asset asset, String providerId)
            throws TitleIngestException {
        TitleAsset titleAsset = new TitleAsset(title.getId(), asset.getId());
        Collection<String> filePaths = FileToAssetMappingResolver.findUnmappedContentFiles(providerId, asset);
        return new TitleAssetMapping(titleAsset, filePaths);
    }
    
    /**
     * Sets the content file to the asset of the specified title. 
     * The search for the asset will be based on the content file's name matching to
     * the file name in the asset URL.
     * The operation is rolled back if an error occurs.
     * @param assetPath The file path to the asset content file.
     * @param titleId The id of the title to update.
     * @return A new instance of {@code TitleIngestResult}
     */
    @Transactional
    public TitleIngestResult updateTitleForContent(String assetPath, Long titleId, ITitleActionSource source) 
            throws TitleIngestException {
        validateNotNull(PARAM_NAME_ASSET_PATH, assetPath);
        validateNotNull(PARAM_NAME_TITLE_ID, titleId);
        validateNotNull(PARAM_NAME_SOURCE, source);
        
        // Copies are allowed here because content may be delivered to a copy title.
        Title title = getTitleForIngest(titleId, true);
        Asset asset = getSingleAssetInTitle(assetPath, titleId, title);
        return updateTitleForContent(assetPath, title, asset, source);
    }
    
    /**
     * The asset will be found by its id. This asset will get the content file for the asset of the specified title.
     * @param assetPath The content file path that the asset will use.
     * @param titleId The id of the title to update
     * @param assetId The asset id of the asset
     * @param source An instance of {@code ITitleActionSource} providing the source of the operation.
     */
    @Transactional
    public TitleIngestResult updateTitleForContent(String assetPath, Long titleId, Long assetId, 
            ITitleActionSource source) throws TitleIngestException {
        return updateTitleForContent(assetPath, titleId, assetId, source, false);
    }
    
    @Transactional
    public TitleIngestResult updateTitleForContent(String assetPath, Long titleId, Long assetId,
            ITitleActionSource source, boolean registerPathOnly) throws TitleIngestException {
        validateNotNull(PARAM_NAME_ASSET_PATH, assetPath);
        validateFilePath(PARAM_NAME_ASSET_PATH, assetPath);
        validateNotNull(PARAM_NAME_TITLE_ID, titleId);
        validateNotNull(PARAM_NAME_ASSET_ID, assetId);
        validateNotNull(PARAM_NAME_SOURCE, source);
        
        Title title = getTitleForIngest(titleId, true);
        long start = System.currentTimeMillis();
        Asset asset =  title.getAsset(assetId.longValue());
        logger.debug(String.format("Time taken to get the asset: time = %d ms, titleId = %d", 
        		(System.currentTimeMillis() - start), titleId));
        return updateTitleForContent(assetPath, title, asset, source, registerPathOnly);
    }

    private Asset getSingleAssetInTitle(String assetPath, Long titleId, Title title)
            throws TitleIngestException {
        String assetName = new File(assetPath).getName();
        Asset asset = FileToAssetMappingResolver.findAssetByFileName(title, assetName);
        if (asset == null) {
            throw new TitleIngestException("There should be one asset with name " + assetName
                    + " in the title["+titleId+"], but none were found.");
        }   
        return asset;
    }
    
  
    
    private TitleIngestResult updateTitleForContent(String assetPath, Title title, Asset asset, 
            ITitleActionSource source) throws TitleIngestException {
        return updateTitleForContent(assetPath, title, asset, source, false);
    }
             
    private TitleIngestResult updateTitleForContent(String assetPath, Title title, Asset asset,
            ITitleActionSource source, boolean registerPathOnly) throws TitleIngestException {
        // Opens the thread-local assets transaction before any mapping, so content mapping and the
        // title save commit or roll back together. The outcome hangs on the success flag, not on a
        // catch, so any exception rolls back and then still reaches the caller.
        AssetsManager.getThreadLocalInstance().beginTransaction();
        boolean success = false;
        Map<String, FileMapResult> mappings; 
        Long plannerId;
        ISavedTitle savedTitle;
        try {
            // With registerPathOnly the content path is only recorded on the asset through
            // onlyMapContent. Otherwise mapContent does the full content mapping.
            if (!registerPathOnly) {
                mappings =  FileToAssetMappingResolver.mapContent(title, asset, assetPath);
            } else {
                mappings =  FileToAssetMappingResolver.onlyMapContent(title, asset, assetPath);
            }
            plannerId = getPlannerId(title);
            savedTitle = saveTitle(title, source);
            success = true;
        } finally {
            if (success) {
                AssetsManager.getThreadLocalInstance().commitTransaction();
            } else {
                AssetsManager.getThreadLocalInstance().rollbackTransaction();
            }
        }
        // Progress updates go out only after the commit. A failure while sending them cannot undo
        // the stored mapping or the saved title.
        TitleIngestResult result = new TitleIngestResult(savedTitle, mappings, plannerId);
        sendProgressUpdateForAssets(result, source);
        return result;
    }
    
    /**
     * Generates a unique path for the specified content file fall under the unmapped files directory.
     * This can be used when the content file needed to be persisted before calling any
     * update operations.
     * @param contentFilePath The complete path to the content file.
     * @param providerId The provider id of the title where it is expected that the asset can be found.
     */
    public String generateUnmappedContentPath(String contentFilePath, String providerId) {
        validateNotNull(PARAM_NAME_CONTENT_FILE_PATH, contentFilePath);
        validateNotNull(PARAM_NAME_PROVIDE_ID, providerId);
        String fileName = new File(contentFilePath).getName();
        // Builds a per-upload folder to avoid name clashes. Example: contentFilePath
        // "/in/movie.mpg", providerId "p1", time 1000 gives <unmapped
        // dir>/p1/movie.mpg_1000/movie.mpg. It uses the platform separator, not FILE_SEPARATOR.
        return getUnmappedFilesDirectory() + 
                File.separator + providerId +
                File.separator + fileName + "_" + System.currentTimeMillis() + File.separator  +  fileName;
    }
    
    private Title createTitleForDocument(MetadataDocument document, String providerId, String contentClassName) 
            throws TitleIngestException {
    	// The license check runs before any asset is built, so a refused content class creates
    	// nothing.
    	checkLicense(contentClassName);
        try {
            Title title = new Title();
            Asset mergedAsset = mergeDocument(null, document);
            title.setAsset(mergedAsset);
            title.setPartnerId(getPartnerId(providerId));
            title.setContentClassId(getContentClassId(contentClassName));
            // Only for the Offer content class, the root asset is cast to Group. Its referenced
            // title id list is made non-null, so later code can add to it without a null check.
            if (contentClassName != null && contentClassName.equals(ContentClass.Type.Offer.toString())) {
                List<Long> refTitleIds = ((Group) title.getAsset()).getReferencedTitleIds();
                if (refTitleIds == null) {
                    ((Group) title.getAsset()).setReferencedTitleIds(new ArrayList<Long>());
                }
            }
            long start = System.currentTimeMillis();
            // Content class metadata is applied after the partner and content class ids are set on
            // the title, because it works on the assembled title.
            contentClassService.applyContentClassMetadataForIngest(title);
            logger.debug("Time taken to applyContentClassMetadataForIngest " + (System.currentTimeMillis() - start));
            return title;
        } catch (MetadataException e) {
            throw new TitleIngestException("Failed to create title with " + document + ", error: " + e.getLocalizedMessage(), e);
        } catch (ContentClassPersistenceException e) {
            throw new TitleIngestException("Error applying content class when creating title with " + document + ", error: " + e.getLocalizedMessage(), e);
        }
    }
    
    private Title updateTitleForDocument(Long titleId, MetadataDocument document) throws TitleIngestException {
        try {
            // Copies are refused here (allowCopy false), so metadata updates only reach master
            // titles. Content updates pass allowCopy true and may target copies.
            Title title = getTitleForIngest(titleId, false);
            Long rootAssetId =  title.getAsset().getId();
            Asset mergedAsset = mergeDocument(rootAssetId, document);
            title.setAsset(mergedAsset);
            contentClassService.applyContentClassMetadataForIngest(title);
            return title;
        } catch (MetadataException e) {
            throw new TitleIngestException("Failed to update title["+titleId+"] with " + document + ", error: " + e.getLocalizedMessage(), e);
        } catch (ContentClassPersistenceException e) {
            throw new TitleIngestException("Error applying content class when updating title["+titleId+"] with " + document + ", error: " + e.getLocalizedMessage(), e);
        }
    }
    
    private Title getTitle(long titleId) throws TitleIngestException {
        Title title = titleManager.get(Long.valueOf(titleId));
        if (!title.getIsActive()) {
            String msg = "Title["+titleId+"] is not active.";
            throw new TitleIngestException(msg);
        }
        return title;
    }
    
    /**
     * For any ingest operation, this method will retrieve the title for update.
     * Inactive titles are rejected, and copies too unless allowCopy is set.
     */ 
    private Title getTitleForIngest(long titleId, boolean allowCopy) throws TitleIngestException {
        // Uses getForUpdate rather than get, so the title is loaded for modification. getTitle
        // below is used for read-only lookups.
        Title title = titleManager.getForUpdate(titleId);
        if (!title.getIsActive()) {
            String msg = "Title["+titleId+"] is not active.";
            throw new TitleIngestException(msg);
        }
        if (!allowCopy && title.isCopy()) {
            String msg = "Title["+titleId+"] is a copy.";
            throw new TitleIngestException(msg);
        }
        return title;
    }
    
    /**
     * A TitleValidationException aborts the save. Validation messages returned inside the saved
     * title do not; they only drive the failure email.
     */
    private ISavedTitle saveTitle(Title title, ITitleActionSource source) throws TitleIngestException {
        ISavedTitle savedTitle = null;
        try {
            savedTitle = titleManager.save(title, source);
        } catch (TitleValidationException e) {
            throw new TitleIngestException(e.getLocalizedMessage(), e);
        }
        sendValidationFailureNotification(savedTitle, title);

        return savedTitle;
    }
    
    // Send validation Failure notification if the partner configured to receive notification.
    private void sendValidationFailureNotification(ISavedTitle savedTitle, Title title) {
        // Check if the Email  notification really needed.
        logger.debug("Checking email notification criteria for validation failure.");
        // Emails only when the save reported validation messages, the partner has email
        // notification on, and the contact address is not blank after trimming.
        if (savedTitle.getValidationError() != null && savedTitle.getValidationError().getMessages() != null
                && !savedTitle.getValidationError().getMessages().isEmpty()) {
            Partner partner = partnerManagement.getPartner(title.getPartnerId());
            // check if the validation failure email needed to send.
            if (partner.getIsEmailNotify() != null && partner.getIsEmailNotify()) {
                if (partner.getContact().getEmail() != null && !partner.getContact().getEmail().trim().isEmpty()) {
                    try {
                        StringBuilder errorMsg = new StringBuilder();
                        for (TitleValidationMessage tvmsg : savedTitle.getValidationError().getMessages()) {
                            // Only messages flagged for email and typed Error are included. If
                            // none qualify the builder stays empty and no mail is sent.
                            if (tvmsg.getIsEmailNotify() && tvmsg.getType() == TitleValidationMessage.Type.Error) {
                                errorMsg.append(tvmsg.getMessage());
                                errorMsg.append(System.getProperty("line.separator"));
                            }
                        }
                        if (errorMsg.length() > 0) {
                            List<String> recipent = getRecipentList(partner.getContact().getEmail());
                            EmailNotificationHandler emailUtility = new EmailNotificationHandler();
                            logger.info("Sending email notification for validation failed for titleId:" + title.getId()
                                    + " to recipient(s):" + recipent);
                            emailUtility.sendNotificationEmail(recipent, title, errorMsg.toString());
                        }
                    } catch (Exception e) {
                        // error shall not prevent supplier continue ingest content or metadata.
                        logger.error("Failed to send notification email for titleId = " + title.getId(), e);
                    }
                }
            }
        }
    }
    
    // Send successful ingest notification If successful send notification flag was enabled.
    private void sendSuccessfulIngestNotification(Title title) {
        logger.debug("Checking email notification criteria for Successful Ingest.");

        Partner partner = partnerManagement.getPartner(title.getPartnerId());
        // Draft titles never trigger the success mail, even when the partner asked for it.
        if (title.getStatus() != TitleStatus.DRAFT && partner.getIsSuccessNotify() != null
                && partner.getIsSuccessNotify()) {
            if (partner.getContact().getEmail() != null && !partner.getContact().getEmail().trim().isEmpty()) {
                try {
                    List<String> recipent = getRecipentList(partner.getContact().getEmail());
                    EmailNotificationHandler emailUtility = new EmailNotificationHandler();
                    logger.info("Sending email notification for Successful Ingest for titleId:" + title.getId()
                            + " to recipient(s):" + recipent);
                    emailUtility.sendNotificationEmail(recipent, title, null);
                } catch (Exception e) {
                    logger.error("Failed to send notification email for titleId = " + title.getId(), e);
                }
            }
        }
    }
    
    private List<String> getRecipentList(String email) {
        List<String> recipent = new ArrayList<String>();
        if (email.contains(";")) {
            String[] emails = email.split(";");
            for (int i = 0; i < emails.length; i++) {
                recipent.add(emails[i]);
            }
        } else {
            recipent.add(email);
        }
        
        return recipent;
    }

    /**
     * An asset counts as having content only when a file name can be derived from its URL; null or
     * empty means no content.
     */
    private boolean assetHasContentUrl(Asset asset) {
        if (isEmpty(FileToAssetMappingResolver.getAssetFileName(asset))) {
            return false;
        }
        return true;
    }
    
    private Title createTitle(String metadataPath, Document document, String providerId, String contentClassName) throws TitleIngestException {
    	long start = System.currentTimeMillis();
        MetadataDocument metadataDocument = createDocument(metadataPath, document);
        logger.debug("Time taken to createDocument - time:" + (System.currentTimeMillis() - start));
        start = System.currentTimeMillis();
        validateDocumentForTitle(metadataDocument, null);
        logger.debug("Time taken to validateDocumentForTitle - time:" + (System.currentTimeMillis() - start));
        start = System.currentTimeMillis();
        Title title = createTitleForDocument(metadataDocument, providerId, contentClassName);
        logger.debug(MessageFormat.format("Time taken to createTitleForDocument - titleId:{0} - time:{1}",  title.getId(), (System.currentTimeMillis() - start)));
        return title;
    }
    
    private Title updateTitle(String metadataPath, Document document, Long titleId)
            throws TitleIngestException {
    	long start = System.currentTimeMillis();
        MetadataDocument metadataDocument = createDocument(metadataPath, document);
        logger.debug(MessageFormat.format("Time taken to createDocument - titleId:{0} - time:{1}",  titleId, (System.currentTimeMillis() - start)));
        start = System.currentTimeMillis();
        validateDocumentForTitle(metadataDocument, titleId);
        logger.debug(MessageFormat.format("Time taken to validateDocumentForTitle - titleId:{0} - time:{1}",  titleId, (System.currentTimeMillis() - start)));
        start = System.currentTimeMillis();
        Title title = updateTitleForDocument(titleId, metadataDocument);
        logger.debug(MessageFormat.format("Time taken to updateTitleForDocument - titleId:{0} - time:{1}",  titleId, (System.currentTimeMillis() - start)));
        return title;
    }

    /**
     * Wraps the given document, or loads it from the file path when one is given.
     * @param filePath The path of the metadata file, or null to use the given document.
     * @param document The metadata document used when no file path is given.
     * @return A new instance of {@code MetadataDocument}
     * @throws TitleIngestException If the metadata file cannot be parsed.
     */
    private MetadataDocument createDocument(String filePath, Document document) throws TitleIngestException {
        // When no file path is given, the passed document is wrapped as is, with a null path shown
        // in its description.
        if (filePath == null) {
            logger.debug("load the metadata from file path:" + filePath);
            return createMetadataDocument(document);
        } else {
            return createMetadataDocument(filePath);
        }
    }

    private MetadataDocument createMetadataDocument(String filePath) throws TitleIngestException {
        Document document = null;
        try {
	    long t1 = System.currentTimeMillis();
            byte[] bytes = ContentServerUtil.getFileContentAsBytes(filePath);
	    long t2 = System.currentTimeMillis();
	    logger.debug(String.format("Time taken to get file content: time = %d ms, filePath = %s", (t2 -t1), filePath));
            // The whole file is read into memory first and then parsed. Any read or parse error
            // becomes a TitleIngestException naming the path.
            document = XmlUtil.borrowDocumentBuilder().parse(new ByteArrayInputStream(bytes));
	    logger.debug(String.format("Time taken to parse document: time = %d ms, filePath = %s", 
		    (System.currentTimeMillis() - t2), filePath));
        } catch (Exception e) {
            throw new TitleIngestException("Unable to parse the metadata file: " + filePath, e);
        }

        return new MetadataDocument(filePath, document);
    }
    
    private MetadataDocument createMetadataDocument(Document document) {
        return new MetadataDocument(null, document);
    }
    
    /**
     * 
     * @param metadataDocument The metadata document.
     * @param titleId - The title id of the title that is going to be updated.
     * @throws TitleIngestException - If the operation is for create and the title exist
     * or if the new title has already a spec key that is active in another title.
     */
    private void validateDocumentForTitle(MetadataDocument metadataDocument, Long titleId) throws TitleIngestException {
        // Rejects the document when its spec key already belongs to a different title. A create
        // passes a null titleId, so any match fails: a document matching title 42 is refused. An
        // update of title 42 passes when the document matches 42, or matches nothing (null), and
        // fails when it matches title 7.
        Long matchedTitleId = getTitleID(metadataDocument);
        if (matchedTitleId != null && (!matchedTitleId.equals(titleId))) {
            String specificationName = getSpecHandler(metadataDocument).getSpecName();
            String operation = (titleId != null) ? "update title["+titleId+"]" : "create title";
            String msg = "Could not " + operation + " for " + metadataDocument 
                    + ", title[" + matchedTitleId + "] has the same " + specificationName + " specification key.";
            throw new TitleIngestException(msg);
        }
    }
    
    /**
     * @param metadataDocument The metadata document.
     * @return The title id of the title that matched by the spec key.
     * @throws TitleIngestException If an unexpected error occurs when determining the title.
     */
    private Long getTitleID(MetadataDocument metadataDocument) throws TitleIngestException {
        // Expects exactly one entry from getTitleIDs. Both an empty list and a list with several
        // root assets are rejected. The single entry may be null, meaning no existing title
        // matches the spec key.
        try {
            List<Long> titleIds = titleManager.getTitleIDs(metadataDocument.document);
            if (titleIds.size() != 1) {
                String msg = "There should be only one root asset in " + metadataDocument;
                throw new TitleIngestException(msg);
            }
            return titleIds.get(0);
        } catch (TitleDocumentActionException ex) {
            String msg = "Failed to determine title for " + metadataDocument + ", error: " + ex.getLocalizedMessage();
            throw new TitleIngestException(msg, ex);
        }
    }
    
    /**
     * Creates a new root asset from the document, or merges it into the existing root asset.
     * @param rootAssetId The id of the existing root asset, or null to create a new one.
     * @param document The metadata document.
     * @return The single resulting root asset.
     * @throws TitleIngestException If no specification matches or not exactly one asset results.
     * @throws MetadataException
     */
    private Asset mergeDocument(Long rootAssetId, MetadataDocument document) throws TitleIngestException, MetadataException {
        // A null rootAssetId builds a fresh root asset. Otherwise the document is merged onto the
        // stored root asset. Neither call saves; persistence happens later in saveTitle. Exactly
        // one resulting asset is required.
        ISpecHandler specHandler =  getSpecHandler(document);
        List<Asset> mergedAssets;
        if (rootAssetId == null) {
            mergedAssets = specHandler.createNewAssetWithoutSave(document.document);
        } else {
            mergedAssets = specHandler.mergeWithoutSave(rootAssetId, document.document);
        }
        if (mergedAssets.size() != 1) {
            String msg = "The mergeWithoutSave operation should return exactly one asset,"
                    + " but " + mergedAssets.size() + " were found when merging " + document;
            throw new TitleIngestException(msg);
        }
        return mergedAssets.get(0);
    }
    
    /**
     * The specification is looked up from the document content on every call. A missing
     * specification and a specification without a handler are both reported as a failed match.
     */
    private ISpecHandler getSpecHandler(MetadataDocument document) throws TitleIngestException {
        ISpecificationManager service = getService(ISpecificationManager.class);
        Specification specification = service.getSpecificationForDocument(document.document);
        ISpecHandler handler = specification != null ? specification.getSpecHandler() : null;
        if (handler == null) {
            String msg = "Failed to match a specification for " + document + ". Check your license or the specification plugin(s).";
            throw new TitleIngestException(msg);
        }
        return handler;
    }
    
    private String getUnmappedFilesDirectory() {
        return getAssetsManager().getUnmappedFilesDirectory();
    }
    
    private AssetsManager getAssetsManager() {
        return AssetsManager.getThreadLocalInstance();
    }
    
    
    private void sendProgressUpdateForAssets(TitleIngestResult titleIngestResult, ITitleActionSource source) {
        Title ingestedTitle = titleIngestResult.getSavedTitle().getTitle();
        Long plannerId = titleIngestResult.getPlannerId();
        String sourceComponentName = source.getComponentName();
        String sourceEntityName = source.getEntityName();
        String sourceId = source.getID();
        Collection<FileMapResult> fileMappings = titleIngestResult.getMappings().values();
        // Sends one asset-received status per mapped non-metadata file. Two files mapped under the
        // same asset type send two statuses for that type.
        for (FileMapResult fileMap : fileMappings) {
            if (!fileMap.isMetadata() && fileMap.isMapped()) {
            	String assetType = fileMap.getParentAsset().getAssetType();
                statusService.sendAssetReceivedStatus(ingestedTitle, assetType, plannerId, sourceComponentName, sourceEntityName, sourceId);
            }
        }
    }
    
    private void sendProgressUpdateForMetadata(TitleIngestResult titleIngestResult, ITitleActionSource source) {
        Title ingestedTitle = titleIngestResult.getSavedTitle().getTitle();
        Long plannerId = titleIngestResult.getPlannerId();
        String sourceComponentName = source.getComponentName();
        String sourceEntityName = source.getEntityName();
        String sourceId = source.getID();
        statusService.sendMetadataReceivedStatus(ingestedTitle, plannerId, sourceComponentName, sourceEntityName, sourceId);
    }
    
    private void sendProgressUpdateForMetadata(Title ingestedTitle, Long plannerId, ITitleActionSource source) {  
    	String sourceComponentName = source.getComponentName();
        String sourceEntityName = source.getEntityName();
        String sourceId = source.getID();
    	statusService.sendMetadataReceivedStatus(ingestedTitle, plannerId, sourceComponentName, sourceEntityName, sourceId);
    }
    
    /**
     * Resolves the partner through getSourceOrSelfPartner, so a provider may resolve to a source
     * partner rather than itself.
     */
    private Long getPartnerId(String providerId) throws TitleIngestException {
        Partner sourceOrSelfPartner;
        try {
            sourceOrSelfPartner = partnerManagement.getSourceOrSelfPartner(providerId);
        } catch (PMMException e) {
            logger.error(e);
            throw new  TitleIngestException(e.getMessage());
        }
        return sourceOrSelfPartner.getId();
    }
    
    private String getProviderId(Title title) {
        Partner partner = partnerManagement.getPartner(title.getPartnerId());
        return partner.getProviderId();
    }
    
    private Long getContentClassId(String contentClassName) throws TitleIngestException {
    	long start = System.currentTimeMillis();
        try {
            // Both a null and an empty name fall back to the default content class. A named class
            // that does not exist is an error, not a fallback.
            if (isEmpty(contentClassName)) {
                return contentClassService.getDefaultContentClassId();
            } else {
                Long id = contentClassService.getContentClassIdByName(contentClassName);
                if (id == null) {
                    String msg = "The content class["+contentClassName+"] was not found.";
                    throw new TitleIngestException(msg);
                }
                logger.debug("Time taken to getContentClassId " + (System.currentTimeMillis() - start));
                return id;
            }
        } catch (ContentClassPersistenceException e) {
            String msg = "Failed to get content class["+contentClassName+"], error: " + e.getLocalizedMessage();
            throw new TitleIngestException(msg , e);
        }
    }
    
    /**
     * Prefers the earliest upcoming planner. Falls back to a past one, and may return null when
     * the title has none.
     */
    private Long getPlannerId(Title title) {
        IScheduleSearchService scheduleSearchService = getService(IScheduleSearchService.class);
        Long result = scheduleSearchService.findEarliestUpcomingPlannerId(title);
        if (result == null) {
            result = scheduleSearchService.findPastPlannerId(title);
        }
        return result;
    }
    
    private boolean isEmpty(String string) {
        return (string == null || string.isEmpty());
    }
    
    private  void validateNotNull(String name, Object object) {
        if (Objects.isNull(object)) {
            throw new IllegalArgumentException(name + " cannot be null");
        }
    }
    
    private  void validateFilePath (String name, String filePath) {
        // Only absolute paths starting with "/" are accepted. Call this after the null check,
        // because startsWith throws on null.
        if (!filePath.startsWith(FILE_SEPARATOR)) {
            throw new IllegalArgumentException(name + " is invalid file path, "
                    + "it should start with " + FILE_SEPARATOR);
        }    
    }
    
    private <T extends Service> T getService(Class<T> serviceClass) {
        return ServiceRegistry.getDefault().lookup(serviceClass);
    }
    
    /**
     * Skips the metrics log when nothing was saved.
     */
    private void createIngestedTitleMericsLog(ISavedTitle savedTitle) {
        if (savedTitle != null && savedTitle.getTitle() != null) {
            TitleUtil.buildTitleMetricsLog(savedTitle.getTitle(), TitleOperationTypeEnum.Ingested);  
        }
    } 
    
    /**
     * Pairs a parsed document with its source path. The path is used only in messages and is null
     * for documents passed in directly.
     */
    private final static class MetadataDocument {
        private final String path;
        private final Document document;
        public MetadataDocument(String path, Document document) {
            this.path = path;
            this.document = document;
        }
        @Override
        public String toString() {
            return "metadata document["+path+"]";
        }
    }
    
    private void checkLicense(String contentClassName) {
    	long start = System.currentTimeMillis();
    	LicenseManager.getInstance().canCreateMasterTitle(LicenseFilter.newBuilder()
                .setContentClassName(contentClassName).build());
    	logger.debug("Time taken to checkLicense - time:" + (System.currentTimeMillis() - start));
    }
}
