/*
 * Turns provider metadata, package folders and content files into saved titles. Metadata arrives
 * as an XML file path or a DOM document and is wrapped in MetadataDocument. It is checked so that
 * no other title holds the same specification key, merged into a Title by the matching
 * specification handler, then saved through the title manager. After a save, progress statuses go
 * to the title status service, and partners may be emailed about validation errors or a successful
 * ingest. The service fields are set in start() and cleared in stop(). Content-only updates run
 * inside the thread-local AssetsManager transaction.
 */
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

//CHECKSTYLE:OFF
public class TitleIngestService implements ITitleIngestService {
//CHECKSTYLE:ON
    private static final String PARAM_NAME_METADATA_PATH = "metadataPath";
    /**
     * These parameter names are used only to build the IllegalArgumentException messages thrown by
     * validateNotNull, as in "titleId cannot be null".
     */
    private static final String PARAM_NAME_ASSET_FOLDER_PATH = "assetFolderPath";
    private static final String PARAM_NAME_TITLE_ID = "titleId";
    private static final String PARAM_NAME_PROVIDE_ID = "providerId";
    private static final String PARAM_NAME_SOURCE = "source";
    private static final String PARAM_NAME_DOCUMENT = "document";
    private static final String PARAM_NAME_ASSET_PATH = "assetPath";
    private static final String PARAM_NAME_TITLE = "title";
    private static final String PARAM_NAME_ASSET_ID = "assetId";
    private static final String PARAM_NAME_CONTENT_FILE_PATH = "contentFilePath";

    /**
     * Collaborators are filled in by start() and set back to null by stop(), so every operation
     * that reads them needs start() to have run first; otherwise the first call on a null field
     * throws NullPointerException.
     */
    private ITitleManager titleManager;
    private IContentClassService contentClassService;
    private IPartnerManagement partnerManagement;
    /**
     * Unlike the other collaborators, this one is built directly in start() rather than looked up
     * in the service registry.
     */
    private ITitleStatusService statusService;
    private ITitleSearchService titleSearchService;

    private static Logger logger = Logger.getLogger(TitleIngestService.class);

    /**
     * Looks up the services this service depends on.
     * @see Service#start()
     */
    @Override
    public void start() {
        titleManager = getService(ITitleManager.class);
        contentClassService = getService(IContentClassService.class);
        partnerManagement = getService(IPartnerManagement.class);
        // The status service is constructed here, not looked up, so each start() call gets a fresh
        // instance.
        statusService = new TitleStatusService();
        titleSearchService = getService(ITitleSearchService.class);
    }

    @Override
    public void stop() {
        // Dropping every reference means a stopped service cannot keep using collaborators that
        // the registry may have replaced; start() must run again before further use.
        titleManager = null;
        contentClassService = null;
        partnerManagement = null;
        statusService = null;
        titleSearchService = null;
    }

    @Override
    public String getServiceName() {
        return "Title Ingest Service";
    }

    @Override
    @Transactional
    public ContentMapping getMappingForMetadata(String metadataPath) throws TitleIngestException {
        // Only the path is checked; an unreadable or unparsable file surfaces later as a
        // TitleIngestException from createDocument.
        validateNotNull(PARAM_NAME_METADATA_PATH, metadataPath);
        
        // A null DOM is passed because the non-null path selects the file-reading branch of
        // createDocument.
        MetadataDocument document = createDocument(metadataPath, null);
        // getTitleID throws unless the document yields exactly one entry; that single entry may
        // itself be null when no title matches.
        Long titleId = getTitleID(document);

        List<TitleAsset> titleAssets = new ArrayList<TitleAsset>();

        // A null id means no existing title owns this metadata, so the returned mapping has an
        // empty asset list.
        if (titleId != null) {
            Title title = getTitle(titleId);
            // Only the root asset of the matched title is paired with the metadata path, never its
            // child assets.
            titleAssets.add(new TitleAsset(title.getId(), title.getAsset().getId()));
        }
        
        return new ContentMapping(metadataPath, titleAssets);
    }

    @Transactional
    public ContentMapping getMappingForContent(String assetPath, String providerId) {
        // Only the bare file name is searched, so "/in/p1/movie.mpg" becomes "movie.mpg" and the
        // folder part plays no role in matching.
        String fileName = new File(assetPath).getName();

        // The search is limited to the given provider, so identical file names from different
        // providers do not match each other.
        Collection<FileSearchResult> searchResults = 
                titleSearchService.findAssetWithFileName(fileName, providerId);

        Collection<TitleAsset> titleAssets = new ArrayList<TitleAsset>(searchResults.size());

        // Each search hit becomes one TitleAsset, so a file name shared by assets of several
        // titles yields several entries.
        for (FileSearchResult fsr : searchResults) {
            titleAssets.add(new TitleAsset(fsr.getTitleId(), fsr.getAssetId()));
        }
        return new ContentMapping(assetPath, titleAssets);
    }

    @Override
    public TitleIngestResult createTitleForPackage(String metadataPath, String assetFolderPath, String providerId,
            String contentClassName, ITitleActionSource source) throws TitleIngestException {
        // Content class name is the only argument left unchecked; getContentClassId treats null or
        // empty as a request for the default class.
        validateNotNull(PARAM_NAME_METADATA_PATH, metadataPath);
        validateNotNull(PARAM_NAME_ASSET_FOLDER_PATH, assetFolderPath);
        validateNotNull(PARAM_NAME_PROVIDE_ID, providerId);
        validateNotNull(PARAM_NAME_SOURCE, source);

        // createTitle parses, checks the specification key and builds the Title in memory; nothing
        // is persisted until saveTitleAndSendStatusNotification runs.
        Title title = createTitle(metadataPath, null, providerId, contentClassName);

        // File mapping runs on the unsaved title so that the asset changes it makes are saved
        // together with the metadata in one save.
        Map<String, FileMapResult> mappings =
                FileToAssetMappingResolver.mapFilesForPackage(metadataPath, assetFolderPath, title);
        
        // No planner id is looked up for a brand-new title, and the true flag makes asset-received
        // statuses go out for the mapped package files as well.
        TitleIngestResult titleIngestResult = saveTitleAndSendStatusNotification(title, source, null, mappings, true);
        return titleIngestResult;
    }

    @Override
    public TitleIngestResult updateTitleForPackage(String metadataPath, String assetFolderPath, Long titleId,
            ITitleActionSource source) throws TitleIngestException {
        validateNotNull(PARAM_NAME_METADATA_PATH, metadataPath);
        validateNotNull(PARAM_NAME_ASSET_FOLDER_PATH, assetFolderPath);
        validateNotNull(PARAM_NAME_TITLE_ID, titleId);
        validateNotNull(PARAM_NAME_SOURCE, source);

        // updateTitle rejects inactive titles and copies, and fails if the document's
        // specification key belongs to another title.
        Title title = updateTitle(metadataPath, null, titleId);

        Map<String, FileMapResult> mappings =
                FileToAssetMappingResolver.mapFilesForPackage(metadataPath, assetFolderPath, title);

        // The planner id is looked up before saving so that it can travel with the progress
        // statuses; it may be null when the title has no schedule.
        Long plannerId = getPlannerId(title);
        // Unlike the create path, updates go through saveTitleAndSendStatus, so no metrics log is
        // written and no success email is sent.
        TitleIngestResult titleIngestResult = saveTitleAndSendStatus(title, source, plannerId, mappings, true);

        return titleIngestResult;
    }

    public String getMetadataPathForPackage(String packageFolderPath) throws TitleIngestException  {
        // The folder is checked first so that an invalid path fails before its contents are
        // listed.
        TitleUtil.validIngestFolder(packageFolderPath);
        List<String> packageFiles = ContentServerUtil.listSubFilePaths(packageFolderPath);

        // Only entries the mapping resolver accepts as metadata files count; media files in the
        // same folder are ignored here.
        final List<String> metaDataFiles = packageFiles.stream().filter(FileToAssetMappingResolver::isMetadataFile)
                .collect(Collectors.toList());

        // Exactly one metadata file is accepted: for example, a folder with a.xml and b.xml fails
        // with the "more than one" message, and a folder with only media files fails with the
        // "does not contain" message.
        if (metaDataFiles != null && metaDataFiles.isEmpty() == false) {
            if (metaDataFiles.size() > 1) {
                throw new TitleIngestException("The folder " + packageFolderPath + " contains more than one xml file.");
            } else {
                return metaDataFiles.get(0);
            }
        } else {
            throw new TitleIngestException("The folder " + packageFolderPath + " does not contain an xml file.");
        }
    }

    @Override
    public TitleIngestResult updateTitleForContent(String assetPath, Title title, ITitleActionSource source)
            throws TitleIngestException {
        validateNotNull(PARAM_NAME_ASSET_PATH, assetPath);
        validateNotNull(PARAM_NAME_TITLE, title);
        validateNotNull(PARAM_NAME_SOURCE, source);

        // The target asset is found by the file name of assetPath within the given title; no asset
        // with that name is an error.
        Asset asset = getSingleAssetInTitle(assetPath, title.getId(), title);

        return updateTitleForContent(assetPath, title, asset, source);
    }

    @Override
    public TitleIngestResult createTitleForMetadata(String metadataPath, String providerId, String contentClassName,
            ITitleActionSource source) throws TitleIngestException {
        validateNotNull(PARAM_NAME_METADATA_PATH, metadataPath);
        validateNotNull(PARAM_NAME_PROVIDE_ID, providerId);
        validateNotNull(PARAM_NAME_SOURCE, source);

        // The metadata path is used both to build the title and, below, as the key of its single
        // file mapping.
        Title title = createTitle(metadataPath, null, providerId, contentClassName);

        // Only the metadata file itself is mapped, to the root asset, since no package folder is
        // involved.
        Map<String, FileMapResult> mappings = mapMetadata(metadataPath, title);

        // False skips asset-received statuses, because a metadata-only ingest maps no content
        // files.
        TitleIngestResult titleIngestResult = saveTitleAndSendStatusNotification(title, source, null, mappings, false);

        return titleIngestResult;
    }

    public ISavedTitle createTitleForMetadata(Document document, String providerId, String contentClassName,
            ITitleActionSource source) throws TitleIngestException {
        validateNotNull(PARAM_NAME_DOCUMENT, document);
        validateNotNull(PARAM_NAME_PROVIDE_ID, providerId);
        validateNotNull(PARAM_NAME_SOURCE, source);

        // A null path makes createDocument wrap the given DOM directly, so error messages show the
        // document as "metadata document[null]".
        Title title = createTitle(null, document, providerId, contentClassName);

        // This overload returns only the saved title, because no file mappings exist for an
        // in-memory document.
        ISavedTitle savedTitle = saveTitleAndSendStatusNotification(title, source, null);
        return savedTitle;
    }

    public ISavedTitle updateTitleForMetadata(Document document, Long titleId, ITitleActionSource source)
            throws TitleIngestException {
        validateNotNull(PARAM_NAME_DOCUMENT, document);
        validateNotNull(PARAM_NAME_TITLE_ID, titleId);
        validateNotNull(PARAM_NAME_SOURCE, source);

        // Passing the DOM with a null path follows the same rules as the file-based update:
        // active, not a copy, and no other title with the same specification key.
        Title title = updateTitle(null, document, titleId);

        Long plannerId = getPlannerId(title);
        // The planner id is looked up after the merge, so it reflects the title as updated but not
        // yet saved.
        ISavedTitle savedTitle = saveTitleAndSendStatus(title, source, plannerId);
        return savedTitle;
    }

    @Override
    public TitleIngestResult updateTitleForMetadata(String metadataPath, Long titleId, ITitleActionSource source)
            throws TitleIngestException {
        validateNotNull(PARAM_NAME_METADATA_PATH, metadataPath);
        validateNotNull(PARAM_NAME_TITLE_ID, titleId);
        validateNotNull(PARAM_NAME_SOURCE, source);

        // The title is loaded for update and merged before the metadata file is mapped to its root
        // asset.
        Title title = updateTitle(metadataPath, null, titleId);

        Map<String, FileMapResult> mappings = mapMetadata(metadataPath, title);

        Long plannerId = getPlannerId(title);
        // As with other updates, no ingest metrics log or success email follows this save.
        TitleIngestResult titleIngestResult = saveTitleAndSendStatus(title, source, plannerId, mappings, false);

        return titleIngestResult;
    }

    // This operation is similar to saveTitleAndSendStatus, but is no changes to FileMapResults.
    @Transactional
    public ISavedTitle saveTitleAndSendStatusNotification(Title title, ITitleActionSource source, Long plannerId)
            throws TitleIngestException {

        // Saving comes first because both the metrics log and the success email need the saved
        // title; the email reads the title's status after saving.
        ISavedTitle savedTitle = saveTitleAndSendStatus(title, source, plannerId);
        createIngestedTitleMericsLog(savedTitle);
        sendSuccessfulIngestNotification(title);

        return savedTitle;
    }

    // This operation is similar to saveTitleAndSendStatus, but is no changes to FileMapResults.
    @Transactional
    public ISavedTitle saveTitleAndSendStatus(Title title, ITitleActionSource source, Long plannerId) throws TitleIngestException {
        // The two debug timings separate the save cost from the cost of sending status updates.
        long startTime = System.currentTimeMillis();

        ISavedTitle savedTitle = saveTitle(title, source);
        logger.debug(MessageFormat. format("Time taken to saveTitle - titleId:{0} - time:{1}", title.getId(), (System.currentTimeMillis() - startTime)));
        startTime = System.currentTimeMillis();
        // The status is sent for the title returned by the save rather than the argument, so
        // values set while saving are included.
        sendProgressUpdateForMetadata(savedTitle.getTitle(), plannerId, source);
        logger.debug(MessageFormat. format("Time taken to send progress updates - titleId:{0} - time:{1}", title.getId(), (System.currentTimeMillis() - startTime)));

        return savedTitle;
    }

    @Transactional
    public TitleIngestResult saveTitleAndSendStatusNotification(Title title, ITitleActionSource source, Long plannerId, Map<String, FileMapResult> mappings,
            boolean isPackage) throws TitleIngestException {

        // Metrics logging and the success email happen only after the save and all progress
        // statuses have gone out.
        TitleIngestResult titleIngestResult = saveTitleAndSendStatus(title, source, plannerId, mappings, isPackage);
        createIngestedTitleMericsLog(titleIngestResult.getSavedTitle());
        sendSuccessfulIngestNotification(title);

        return titleIngestResult;
    }

    @Transactional
    public TitleIngestResult saveTitleAndSendStatus(Title title, ITitleActionSource source, Long plannerId, Map<String, FileMapResult> mappings,
            boolean isPackage) throws TitleIngestException {

        long startTime = System.currentTimeMillis();
        // A TitleValidationException from the save aborts here as a TitleIngestException, before
        // any status is sent.
        ISavedTitle savedTitle = saveTitle(title, source);
        logger.debug(MessageFormat. format("Time taken to saveTitle - titleId:{0} - time:{1}", title.getId(), (System.currentTimeMillis() - startTime)));
        // The result keeps the saved title, the file mappings and the planner id together so the
        // status senders read them from one place.
        TitleIngestResult titleIngestResult = new TitleIngestResult(savedTitle, mappings, plannerId);

        startTime = System.currentTimeMillis();
        // The metadata-received status is always sent, once per save.
        sendProgressUpdateForMetadata(titleIngestResult, source);

        // Asset-received statuses are sent only for package ingests, where content files were
        // mapped alongside the metadata.
        if (isPackage) {
            sendProgressUpdateForAssets(titleIngestResult, source);
        }

        logger.debug(MessageFormat. format("Time taken to send progress updates - titleId:{0} - time:{1}", title.getId(), (System.currentTimeMillis() - startTime)));

        return titleIngestResult;
    }

    private Map<String, FileMapResult> mapMetadata(String metadataPath, Title title) throws TitleIngestException {
        // The map holds a single entry keyed by the metadata path and mapped to the title's root
        // asset.
        Map<String, FileMapResult> result = new HashMap<String, FileMapResult>();
        FileMapResult mapping = FileToAssetMappingResolver.mapFile(title, title.getAsset(), metadataPath, true);
        result.put(metadataPath, mapping);
        return result;
    }

    @Transactional
    public List<Asset> getContentAssets(Long titleId) throws TitleIngestException {
        validateNotNull(PARAM_NAME_TITLE_ID, titleId);

        // getTitle refuses inactive titles, so they yield an exception rather than an empty list.
        Title title = getTitle(titleId);
        List<Asset> result = new ArrayList<Asset>();

        // Assets without a content file name are skipped; only those that expect a media file are
        // returned.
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

        Collection<TitleAssetMapping> result = new ArrayList<TitleAssetMapping>();

        // The provider id comes from the title's partner, and the unmapped-file search is limited
        // to that provider.
        Title title = getTitle(titleId);
        String providerId = getProviderId(title);

        // One TitleAssetMapping is produced for each asset that has a content file name, even when
        // no unmapped files are found for it.
        for (Asset asset : title.getAllAssets(false)) {
            if (assetHasContentUrl(asset)) {
                result.add(getUnmappedContentForTitleAsset(title, asset, providerId));
            }
        }
        return result;
    }

    @Transactional
    public TitleAssetMapping getUnmappedContentForTitleAsset(Long titleId, Long assetId) throws TitleIngestException {
        // Unlike most public methods, neither id is checked with validateNotNull here.
        Title title = getTitle(titleId);
        Asset asset = title.getAsset(assetId);
        String providerId = getProviderId(title);

        return getUnmappedContentForTitleAsset(title, asset, providerId);
    }

    private TitleAssetMapping getUnmappedContentForTitleAsset(Title title, Asset asset, String providerId)
            throws TitleIngestException {
        TitleAsset titleAsset = new TitleAsset(title.getId(), asset.getId());
        // Candidate files are looked up by provider and asset, and the result is paired with the
        // title and asset ids for the caller.
        Collection<String> filePaths = FileToAssetMappingResolver.findUnmappedContentFiles(providerId, asset);
        return new TitleAssetMapping(titleAsset, filePaths);
    }

    @Transactional
    public TitleIngestResult updateTitleForContent(String assetPath, Long titleId, ITitleActionSource source)
            throws TitleIngestException {
        validateNotNull(PARAM_NAME_ASSET_PATH, assetPath);
        validateNotNull(PARAM_NAME_TITLE_ID, titleId);
        validateNotNull(PARAM_NAME_SOURCE, source);

        // The title is loaded for update with copies allowed, since content may be attached to a
        // copy while metadata updates to copies are refused.
        Title title = getTitleForIngest(titleId, true);
        Asset asset = getSingleAssetInTitle(assetPath, titleId, title);

        return updateTitleForContent(assetPath, title, asset, source);
    }

    @Transactional
    public TitleIngestResult updateTitleForContent(String assetPath, Long titleId, Long assetId,
            ITitleActionSource source) throws TitleIngestException {
        validateNotNull(PARAM_NAME_ASSET_PATH, assetPath);
        validateNotNull(PARAM_NAME_TITLE_ID, titleId);
        validateNotNull(PARAM_NAME_ASSET_ID, assetId);
        validateNotNull(PARAM_NAME_SOURCE, source);

        Title title = getTitleForIngest(titleId, true);
        // The asset is chosen by id rather than by matching file name, so the content file may
        // carry any name.
        Asset asset = title.getAsset(assetId);

        return updateTitleForContent(assetPath, title, asset, source);
    }

    @Transactional
    public TitleIngestResult updateTitleForContent(String assetPath, Long titleId, Long assetId,
            ITitleActionSource source, boolean registerPathOnly) throws TitleIngestException {
        validateNotNull(PARAM_NAME_ASSET_PATH, assetPath);
        validateNotNull(PARAM_NAME_TITLE_ID, titleId);
        validateNotNull(PARAM_NAME_ASSET_ID, assetId);
        validateNotNull(PARAM_NAME_SOURCE, source);

        // Same lookup as the overload above; the extra flag only selects which mapping routine
        // runs.
        Title title = getTitleForIngest(titleId, true);
        Asset asset = title.getAsset(assetId);

        // With registerPathOnly true the resolver's onlyMapContent runs instead of mapContent.
        return updateTitleForContent(assetPath, title, asset, source, registerPathOnly);
    }

    private Asset getSingleAssetInTitle(String assetPath, Long titleId, Title title) throws TitleIngestException {
        // Only the last path element is compared against the title's asset file names.
        String assetName = new File(assetPath).getName();
        Asset asset = FileToAssetMappingResolver.findAssetByFileName(title, assetName);

        // A missing match is reported with the file name and title id so the operator can see
        // which asset was expected.
        if (asset == null) {
            throw new TitleIngestException("There should be one asset with name " + assetName + " in the title["
                    + titleId + "], but none were found.");
        } else {
            return asset;
        }
    }

    private TitleIngestResult updateTitleForContent(String assetPath, Title title, Asset asset,
            ITitleActionSource source) throws TitleIngestException {
        // The convenience form always uses full content mapping, never path-only registration.
        return updateTitleForContent(assetPath, title, asset, source, false);
    }

    private TitleIngestResult updateTitleForContent(String assetPath, Title title, Asset asset,
            ITitleActionSource source, boolean registerPathOnly) throws TitleIngestException {
        // Mapping and saving share one thread-local AssetsManager transaction, so the asset file
        // changes and the title save succeed or fail together.
        AssetsManager.getThreadLocalInstance().beginTransaction();
        boolean success = false;
        Long plannerId = null;
        ISavedTitle savedTitle;

        Map<String, FileMapResult> mappings;

        // success becomes true only after both mapping and save finish, so any exception between
        // them leads to a rollback in the finally block.
        try {
            // False performs full content mapping; true uses the resolver's onlyMapContent routine
            // for the same title, asset and path.
            if (registerPathOnly == false) {
                mappings = FileToAssetMappingResolver.mapContent(title, asset, assetPath);
            } else {
                mappings = FileToAssetMappingResolver.onlyMapContent(title, asset, assetPath);
            }

            // The planner id is read inside the transaction but only used after commit, for the
            // asset statuses.
            plannerId = getPlannerId(title);
            savedTitle = saveTitle(title, source);

            success = true;
        } finally {
            // The exception, if any, still propagates after the rollback, so the statuses below
            // are never sent for a failed update.
            if (success) {
                AssetsManager.getThreadLocalInstance().commitTransaction();
            } else {
                AssetsManager.getThreadLocalInstance().rollbackTransaction();
            }
        }

        // Statuses are sent only after the commit, so listeners never hear about content that was
        // rolled back.
        TitleIngestResult titleIngestResult = new TitleIngestResult(savedTitle, mappings, plannerId);
        // No metadata-received status is sent here, because only content changed.
        sendProgressUpdateForAssets(titleIngestResult, source);

        return titleIngestResult;
    }

    public String generateUnmappedContentPath(String contentFilePath, String providerId) {
        // Both checks throw IllegalArgumentException, so callers get no path for a missing file
        // path or provider.
        validateNotNull(PARAM_NAME_CONTENT_FILE_PATH, contentFilePath);
        validateNotNull(PARAM_NAME_PROVIDE_ID, providerId);

        String fileName = new File(contentFilePath).getName();
        // Example: unmapped folder "/u", provider "p1", file "/in/a.mpg" and a clock of 12345 give
        // "/u/p1/a.mpg_12345/a.mpg"; the time-stamped folder keeps repeated uploads of the same
        // name apart unless they fall in the same millisecond.
        return getUnmappedFilesDirectory() + File.separator + providerId + File.separator + fileName + "_"
                + System.currentTimeMillis() + File.separator + fileName;
    }

    private Title createTitleForDocument(MetadataDocument document, String providerId, String contentClassName)
            throws TitleIngestException {

        // The license check runs before any asset is built, so a refused content class does no
        // merge or lookup work.
        checkLicense(contentClassName);
        try {
            Title title = new Title();
            // A null root asset id makes mergeDocument create a new asset rather than merge into
            // an existing one.
            Asset mergedAsset = mergeDocument(null, document);
            title.setAsset(mergedAsset);
            // The provider id is resolved to the source-or-self partner, so the title is owned by
            // the partner returned for that provider.
            title.setPartnerId(getPartnerId(providerId));
            // A null or empty class name picks the default content class; an unknown name throws.
            title.setContentClassId(getContentClassId(contentClassName));

            // An offer starts with an empty list of referenced titles
            if (contentClassName != null && contentClassName.equals(ContentClass.Type.Offer.toString())) {
                // Offers are assumed to have a Group as root asset, and its referenced title list
                // is given an empty list when none is set, so later code can add to it without a
                // null check.
                @SuppressWarnings("unchecked")
                List<Long> refTitleIds = ((Group) title.getAsset()).getReferencedTitleIds();
                if (refTitleIds == null) {
                    ((Group) title.getAsset()).setReferencedTitleIds(new ArrayList<Long>());
                }
            }
            
            // Set default metadata for ingest request
            long start = System.currentTimeMillis();
            // Content class defaults are applied last, after asset, partner and class id are all
            // set on the title.
            contentClassService.applyContentClassMetadataForIngest(title);
            logger.debug("Time taken to applyContentClassMetadataForIngest " +
                    (System.currentTimeMillis() - start));

            return title;
        } catch (MetadataException e) {
            // Both failure kinds are wrapped with the document's path in the message and the
            // original exception as cause.
            throw new TitleIngestException(
                    "Failed to create title with " + document + ", error: " + e.getLocalizedMessage(),
                    e);
        } catch (ContentClassPersistenceException e) {
            throw new TitleIngestException("Error applying content class when creating title with " + document
                    + ", error: " + e.getLocalizedMessage(), e);
        }
    }

    private Title updateTitleForDocument(Long titleId, MetadataDocument document) throws TitleIngestException {
        try {
            // Copies are refused here, so metadata can never be re-ingested into a copied title.
            Title title = getTitleForIngest(titleId, false);
            Long rootAssetId = title.getAsset().getId();
            // The document is merged into the existing root asset by id, so the merged result
            // replaces the title's asset while keeping its identity.
            Asset mergedAsset = mergeDocument(rootAssetId, document);
            title.setAsset(mergedAsset);

            // apply same metadata to table structure
            contentClassService.applyContentClassMetadataForIngest(title);
            return title;
        } catch (MetadataException e) {
            throw new TitleIngestException("Failed to update title[" + titleId + "]" + " with " + document
                    + ", error: " + e.getLocalizedMessage(), e);
        } catch (ContentClassPersistenceException e) {
            throw new TitleIngestException("Error applying content class when updating title[" + titleId + "]"
                    + " with " + document + ", error: " + e.getLocalizedMessage(), e);
        }
    }

    private Title getTitle(long titleId) throws TitleIngestException {
        // Unlike getTitleForIngest this uses a plain get, suited to read-only lookups.
        Title title = titleManager.get(titleId);

        // Inactive titles are rejected for every caller of this method.
        if (title.getIsActive() == false) {
            String msg = "Title[" + titleId + "] is not active.";
            throw new TitleIngestException(msg);
        }
        return title;
    }

    private Title getTitleForIngest(long titleId, boolean allowCopy) throws TitleIngestException {
        // getForUpdate is used because the caller goes on to change and save the title.
        Title title = titleManager.getForUpdate(titleId);

        if (title.getIsActive() == false) {
            String msg = "Title[" + titleId + "] is not active.";
            throw new TitleIngestException(msg);
        }

        // allowCopy is true for content updates and false for metadata updates, so only metadata
        // ingests fail on copies.
        if (!allowCopy) {
            if (title.isCopy()) {
                String msg = "Title[" + titleId + "] is a copy.";
                throw new TitleIngestException(msg);
            }
        }
        return title;
    }

    private ISavedTitle saveTitle(Title title, ITitleActionSource source) throws TitleIngestException {

        ISavedTitle savedTitle = null;

        try {
            // Only TitleValidationException aborts the save; validation problems reported on the
            // returned result still leave a saved title.
            savedTitle = titleManager.save(title, source);
        } catch (TitleValidationException e) {
            throw new TitleIngestException(e.getLocalizedMessage(), e);
        }

        // The validation email is checked after every successful save, whatever path called it.
        sendValidationFailureNotification(savedTitle, title);
        return savedTitle;
    }

    private void sendValidationFailureNotification(ISavedTitle savedTitle, Title title) {
        logger.debug("Checking email notification criteria for validation failure.");
        // An email is considered only when the saved title carries at least one validation
        // message.
        if (savedTitle.getValidationError() != null
                && savedTitle.getValidationError().getMessages() != null
                && !savedTitle.getValidationError().getMessages().isEmpty()) {
            // The partner's own flag must be true; a null flag counts as off.
            Partner partner = partnerManagement.getPartner(title.getPartnerId());
            if (partner.getIsEmailNotify() != null && partner.getIsEmailNotify()) {
                // A blank or whitespace-only email means there is no one to send to.
                if (partner.getContact().getEmail() != null && !partner.getContact().getEmail().trim().isEmpty()) {
                    try {
                        StringBuilder errorMsg = new StringBuilder();
                        for (TitleValidationMessage tvmsg : savedTitle.getValidationError().getMessages()) {
                            // Only messages of type Error that are flagged for email are included;
                            // warnings and unflagged errors are left out.
                            if (tvmsg.getIsEmailNotify() && tvmsg.getType() == TitleValidationMessage.Type.Error) {
                                errorMsg.append(tvmsg.getMessage());
                                errorMsg.append(System.getProperty("line.separator"));
                            }
                        }
                        // If no message qualified, no email is sent even though validation
                        // messages exist.
                        if (errorMsg.length() > 0) {
                            List<String> recipent = getRecipentList(partner.getContact().getEmail());
                            EmailNotificationHandler emailUtility = new EmailNotificationHandler();
                            logger.info("Sending email notification for validation failed for titleId:"+title.getId()+" to recipient(s):"+recipent);
                            emailUtility.sendNotificationEmail(recipent, title, errorMsg.toString());
                        }
                    } catch (Exception e) {
                        logger.error("Failed to send notification email for titleId = " + title.getId(), e);
                    }
                }
            }
        }
    }
    
    private void sendSuccessfulIngestNotification(Title title) {
        logger.debug("Checking email notification criteria for Successful Ingest.");
        
        Partner partner = partnerManagement.getPartner(title.getPartnerId());
        // Titles still in DRAFT status get no success email, and a null success flag counts as
        // off.
        if (title.getStatus() != TitleStatus.DRAFT && partner.getIsSuccessNotify() != null 
                && partner.getIsSuccessNotify()) {
            if (partner.getContact().getEmail() != null && !partner.getContact().getEmail().trim().isEmpty()) {
                try {
                    List<String> recipent = getRecipentList(partner.getContact().getEmail());
                    EmailNotificationHandler emailUtility = new EmailNotificationHandler();
                    logger.info("Sending email notification for Successful Ingest for titleId:"+title.getId()+" to recipient(s):"+recipent);
                    // A null body marks this as a success notice rather than a list of validation
                    // errors.
                    emailUtility.sendNotificationEmail(recipent, title, null);
                    
                } catch (Exception e) {
                    logger.error("Failed to send notification email for titleId = " + title.getId(), e);
                }
            }
        }
    }
    
    private List<String> getRecipentList(String email) {
        List<String> recipent = new ArrayList<String>();
        // Several recipients are separated by semicolons, for example "a;b" gives ["a", "b"].
        if(email.contains(";")) {
            // String.split drops trailing empty strings, so "a;b;" also gives two recipients.
            String emails[] = email.split(";");
            for (int i = 0; i < emails.length; i++) {
                recipent.add(emails[i]);
            }
            return recipent;
        }
        recipent.add(email);
        return recipent;
    }

    private boolean assetHasContentUrl(Asset asset) {
        // An asset counts as having content when the resolver finds a non-empty file name for it.
        if (isEmpty(FileToAssetMappingResolver.getAssetFileName(asset))) {
            return false;
        }
        return true;
    }

    private Title createTitle(String metadataPath, Document document, String providerId, String contentClassName) throws TitleIngestException {
        long startTime = System.currentTimeMillis();
        // Either the path or the DOM is used; createDocument prefers the DOM only when the path is
        // null.
        MetadataDocument metadataDocument = createDocument(metadataPath, document);
        logger.debug("Time taken to createDocument - time:" +(System.currentTimeMillis() - startTime));
        startTime = System.currentTimeMillis();
        // A null title id means any existing title with the same specification key blocks the
        // create.
        validateDocumentForTitle(metadataDocument, null);
        logger.debug("Time taken to validateDocumentForTitle - time:" +(System.currentTimeMillis() - startTime));
        startTime = System.currentTimeMillis();
        // The title id logged here is whatever the new, unsaved title reports, which may be null
        // before saving.
        Title title = createTitleForDocument(metadataDocument, providerId, contentClassName);
        logger.debug(MessageFormat. format("Time taken to createTitleForDocument - titleId:{0} - time:{1}", title.getId(), (System.currentTimeMillis() - startTime)));
        
        return title;
    }

    private Title updateTitle(String metadataPath, Document document, Long titleId) throws TitleIngestException {
        long startTime = System.currentTimeMillis();
        // Same parsing rules as createTitle: a null path means the given DOM is used.
        MetadataDocument metadataDocument = createDocument(metadataPath, document);
        logger.debug(MessageFormat. format("Time taken to createDocument - titleId:{0} - time:{1}", titleId, (System.currentTimeMillis() - startTime)));
        startTime = System.currentTimeMillis();
        // Passing the title's own id lets the document match that title while still blocking a
        // match with any other.
        validateDocumentForTitle(metadataDocument, titleId);
        logger.debug(MessageFormat. format("Time taken to validateDocumentForTitle - titleId:{0} - time:{1}", titleId, (System.currentTimeMillis() - startTime)));
        startTime = System.currentTimeMillis();
        Title title = updateTitleForDocument(titleId, metadataDocument);
        logger.debug(MessageFormat. format("Time taken to updateTitleForDocument - titleId:{0} - time:{1}", titleId, (System.currentTimeMillis() - startTime)));
        
        return title;
    }

    private MetadataDocument createDocument(String filePath, Document document) throws TitleIngestException {
        // Callers pass either a path or a DOM; a null path means the DOM is taken as is and no
        // file is read.
        if (filePath == null) { //If file path null load the metadata from the document directly
            logger.debug("load the metadata from file path:" + filePath);
            return createMetadataDocument(document);
        } else { //create meta data from the file path
            return createMetadataDocument(filePath);
        }
    }

    private MetadataDocument createMetadataDocument(String filePath) throws TitleIngestException {
        Document document = null;
        try {
            // The whole file is read into memory and then parsed from a byte stream.
            byte[] bytes = ContentServerUtil.getFileContentAsBytes(filePath);
            document = XmlUtil.borrowDocumentBuilder().parse(new ByteArrayInputStream(bytes));
        } catch (Exception e) {
            throw new TitleIngestException("Unable to parse the metadata file: " + filePath,
                    e);
        }
        return new MetadataDocument(filePath, document);
    }
    private MetadataDocument createMetadataDocument(Document document) {
        return new MetadataDocument(null, document);
    }

    private void validateDocumentForTitle(MetadataDocument metadataDocument, Long titleId)
            throws TitleIngestException {
        // Check that no other title already has this specification key

        Long matchedTitleId = getTitleID(metadataDocument);

        // Example: updating title 42 passes when the document matches 42 or no title, and fails
        // when it matches 7; on create, with titleId null, any non-null match fails.
        if (matchedTitleId != null && (matchedTitleId.equals(titleId) == false)) {
            String specificationName = getSpecHandler(metadataDocument).getSpecName();
            // The message says whether a create or an update was blocked and which title already
            // holds the key.
            String operation = (titleId != null) ? "update title[" + titleId + "]" : "create title";
            String msg = "Could not " + operation + " for " + metadataDocument + ", " + "title["
                    + matchedTitleId
                    + "] has the same " + specificationName + " specification key.";
            throw new TitleIngestException(msg);
        }
    }

    private Long getTitleID(MetadataDocument metadataDocument) throws TitleIngestException {
        try {
            // The title manager reads the document's identifying keys and returns the ids of the
            // titles they belong to.
            List<Long> titleIds = titleManager.getTitleIDs(metadataDocument.document);
            
            // A list with zero or several entries means the document does not describe exactly one
            // root asset, so it is rejected.
            if (titleIds.size() != 1) {
                String msg = "There should be only one root asset in " + metadataDocument;
                throw new TitleIngestException(msg);
            }
            // The single entry may be null, which callers treat as no existing title.
            return titleIds.get(0);

        } catch (TitleDocumentActionException ex) {
            String msg = "Failed to determine title for " + metadataDocument + ", error: "
                    + ex.getLocalizedMessage();
            throw new TitleIngestException(msg, ex);
        }
    }

    private Asset mergeDocument(Long rootAssetId, MetadataDocument document) throws TitleIngestException, MetadataException {
        ISpecHandler specHandler = getSpecHandler(document);

        List<Asset> mergedAssets;

        // Without a root id the handler builds a new asset; with one it merges into that stored
        // asset. Neither call saves.
        if (rootAssetId == null) {
            mergedAssets = specHandler.createNewAssetWithoutSave(document.document);
        } else {
            mergedAssets = specHandler.mergeWithoutSave(rootAssetId, document.document);
        }

        // Exactly one resulting asset is expected, because a title has a single root asset.
        if (mergedAssets.size() != 1) {
            String msg = "The mergeWithoutSave operation should return exactly one asset, but "
                    + mergedAssets.size() + " were found" + " when merging " + document;
            throw new TitleIngestException(msg);
        }
        return mergedAssets.get(0);
    }

    private ISpecHandler getSpecHandler(MetadataDocument document) throws TitleIngestException {
        ISpecificationManager service = getService(ISpecificationManager.class);
        // The specification is picked from the document content; the registry is queried on every
        // call rather than cached.
        Specification specification = service.getSpecificationForDocument(document.document);

        // A missing specification and a specification without a handler are both treated as no
        // match.
        ISpecHandler handler = (specification != null) ? specification.getSpecHandler() : null;

        if (handler == null) {
            String msg = "Failed to match a specification for " + document
                    + ". Check your license or the specification plugin(s).";
            throw new TitleIngestException(msg);
        }
        return handler;
    }

    private String getUnmappedFilesDirectory() {
        // The unmapped-files folder comes from the thread-local AssetsManager instance.
        AssetsManager assetsManager = getAssetsManager();
        return assetsManager.getUnmappedFilesDirectory();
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

        for (FileMapResult fileMap : fileMappings) {
            // Metadata mappings and unmapped files are skipped; each remaining mapping sends one
            // status, so two files mapped to the same asset type send two statuses.
            if (fileMap.isMetadata() == false) {
                if (fileMap.isMapped() == true) {
                    String assetType = fileMap.getParentAsset().getAssetType();
                    statusService.sendAssetReceivedStatus(ingestedTitle, assetType, plannerId,
                            sourceComponentName, sourceEntityName, sourceId);
                }
            }
        }
    }

    private void sendProgressUpdateForMetadata(TitleIngestResult titleIngestResult, ITitleActionSource source) {
        Title ingestedTitle = titleIngestResult.getSavedTitle().getTitle();
        Long plannerId = titleIngestResult.getPlannerId();

        String sourceComponentName = source.getComponentName();
        String sourceEntityName = source.getEntityName();
        String sourceId = source.getID();

        // One metadata-received status is sent per save, carrying the source component, entity and
        // id.
        statusService.sendMetadataReceivedStatus(ingestedTitle, plannerId, sourceComponentName,
                sourceEntityName, sourceId);
    }

    private void sendProgressUpdateForMetadata(Title ingestedTitle, Long plannerId,
            ITitleActionSource source) {

        String sourceComponentName = source.getComponentName();
        String sourceEntityName = source.getEntityName();
        String sourceId = source.getID();
        // Same status as the overload above, for callers that have no TitleIngestResult.
        statusService.sendMetadataReceivedStatus(ingestedTitle, plannerId, sourceComponentName, sourceEntityName, sourceId);
    }

    private Long getPartnerId(String providerId) throws TitleIngestException {
        Partner sourceOrSelfPartner;
        try {
            // The partner returned may be the provider's source partner or the provider's own
            // partner record.
            sourceOrSelfPartner = partnerManagement.getSourceOrSelfPartner(providerId);
        } catch (PMMException e) {
            // The error is logged and rethrown as a TitleIngestException with only its message.
            logger.error(e);
            throw new TitleIngestException(e.getMessage());
        }
        return sourceOrSelfPartner.getId();
    }

    private String getProviderId(Title title) {

        Partner partner = partnerManagement.getPartner(title.getPartnerId());
        return partner.getProviderId();
    }

    private Long getContentClassId(String contentClassName) throws TitleIngestException {

        long startTime = System.currentTimeMillis(); 
        //// If no content class name is provided, uses the default content class
        try {
            // Null and "" both select the default content class.
            if (isEmpty(contentClassName)) {
                return contentClassService.getDefaultContentClassId();
            } else {
                Long id = contentClassService.getContentClassIdByName(contentClassName);
                // A null id from the lookup means no class has that name, which is an error rather
                // than a fallback to the default.
                if (id == null) {
                    String msg = "The content class[" + contentClassName + "] was not found.";
                    throw new TitleIngestException(msg);
                }
                logger.debug("Time taken to getContentClassId " + (System.currentTimeMillis() - startTime));
                return id;
            }
        } catch (ContentClassPersistenceException e) {
            String msg = "Failed to get content class[" + contentClassName + "], error: " + e.getLocalizedMessage();
            throw new TitleIngestException(msg, e);
        }
    }

    private Long getPlannerId(Title title) {
        IScheduleSearchService scheduleSearchService = getService(IScheduleSearchService.class);

        // The earliest upcoming planner is preferred; a past planner is used only when none is
        // upcoming, and the result may still be null.
        Long result = scheduleSearchService.findEarliestUpcomingPlannerId(title);

        if (result == null) {
            result = scheduleSearchService.findPastPlannerId(title);
        }
        return result;
    }

    // Utility methods

    private boolean isEmpty(String string) {
        if (string == null || string.isEmpty()) {
            return true;
        }
        return false;
    }

    private void validateNotNull(String name, Object object) {
        // Only null is rejected; empty strings pass this check.
        if (Objects.isNull(object)) {
            throw new IllegalArgumentException(name + " cannot be null");
        }
    }

    private <T extends Service> T getService(Class<T> serviceClass) {
        // Services are looked up in the default registry at call time, so the result reflects
        // whatever is registered then.
        T service = ServiceRegistry.getDefault().lookup(serviceClass);
        return service;
    }

    /**
     * Pairs the parsed DOM with its source path; the path is null for DOM-based ingests and
     * appears in every error message through toString.
     */
    private static final class MetadataDocument {

        private final String path;
        private final org.w3c.dom.Document document;

        public MetadataDocument(String path, org.w3c.dom.Document document) {
            super();
            this.path = path;
            this.document = document;
        }

        @Override
        public String toString() {
            return "metadata document[" + path + "]";
        }
    }

    private void createIngestedTitleMericsLog(ISavedTitle savedTitle) {
        // build metric log
        if (savedTitle != null && savedTitle.getTitle() != null) {
            // The metrics log is built only when a saved title is present.
            TitleUtil.buildTitleMetricsLog(savedTitle.getTitle(),
                    TitleOperationTypeEnum.Ingested);
        }
    }

    /**
     * Check license for creating with given content class
     * 
     * @param contentClassName
     */
    private void checkLicense(String contentClassName) {
        long startTime = System.currentTimeMillis();
        LicenseManager licenseManager = LicenseManager.getInstance();
        // The license filter carries only the content class name, so the license decision depends
        // on the class being created.
        licenseManager.canCreateMasterTitle(LicenseFilter.newBuilder().setContentClassName(contentClassName)
                .build());
        logger.debug("Time taken to checkLicense - time:" +(System.currentTimeMillis() - startTime));
    }
}
