/*
 * Ingests metadata files, asset files, packages, program lists and planners, and turns each into
 * persisted titles whose asset trees carry the mapped files. Each ingest parses the XML, picks a
 * spec handler from the document, and uses its identifiers to find an existing title through that
 * title's root asset id. It then either builds a new asset tree and title after a license check,
 * or merges the document into the matched title's asset. Files are attached to assets, the title
 * is saved through the title manager, and status notifications go out with the upcoming or past
 * planner id. The collaborators are looked up in start(), which must run before any ingest call,
 * while file mapping runs inside a thread-local AssetsManager transaction that is committed only
 * when the whole merged-asset loop completes.
 */
package com.sysavio.watchpoint.pmm.core;

import com.ericsson.cms.content.util.ContentServerUtil;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.title.search.entities.FileSearchResult;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.metadatamanager.ITTVDataModelHandler;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldName;
import com.sysavio.metadatamanager.model.Relation;
import com.sysavio.metadatamanager.spec.IIdentifier;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.util.XmlUtil;
import com.sysavio.watchpoint.pmm.dao.hibernate.ApplicationContextHelper;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.Planner;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.schedule.ISchedulePersistenceService;
import com.sysavio.watchpoint.pmm.schedule.search.IScheduleSearchService;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.TitleOperationTypeEnum;
import com.sysavio.watchpoint.pmm.title.TitleStatusService;
import com.sysavio.watchpoint.pmm.title.TitleUtil;
import com.sysavio.watchpoint.pmm.title.license.LicenseFilter;
import com.sysavio.watchpoint.pmm.title.license.LicenseManager;
import com.sysavio.watchpoint.pmm.util.NormalizedItem;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * TTV PMM exposed services
 */
public class PMMService implements IPMMService
{
    private final static Logger logger = Logger.getLogger(PMMService.class);

    /**
     * XPath read by getPartnerId from the merged asset; the provider id found there selects the
     * partner that owns a newly created title.
     */
    private final static String ASSET_PROVIDER_ID_XPATH = "/Fields/ProviderInfo/Identifier/Id";

    private final static String MSG_FAILED_GET_ASSET_IDENTIFIER = "Failed to get asset identifiers from the metadata document.";
    /**
     * Used as the RuntimeException message wherever SpecHandlerFactory returns null in this class,
     * so an unrecognised document fails unchecked rather than as PMMException.
     */
    private final static String MSG_FAILED_GET_SPEC_HANDLER = "Failed to identify a specification plugin. Check your license or the specification plugin";

    /**
     * These collaborators stay null until start() fills them from the service registry, so any
     * ingest call made before start() fails on them.
     */
    private ITitleManager titleManager;
    private TitleStatusService statusService;
    private ISchedulePersistenceService schedulePersistenceService;
    private IScheduleSearchService scheduleSearchService;
    private IPartnerManagement partnerManagement;
    private IContentClassService contentClassService;
    /**
     * Unlike the other collaborators, this one is resolved when the instance is constructed, so
     * the registry must already hold it at that moment; only assetArrived's filename search uses
     * it.
     */
    ITitleSearchService titleSearchService = ServiceRegistry
            .getDefault()
            .lookup(ITitleSearchService.class);

    @Override
    public String getServiceName()
    {
        return "PMM Service";
    }

    @Override
    public void start()
    {
        ServiceRegistry defaultServiceRegistry = ServiceRegistry.getDefault();
        titleManager = defaultServiceRegistry
                .lookup(ITitleManager.class);

        // Created directly rather than looked up, so each PMMService has its own status sender.
        statusService = new TitleStatusService();
        schedulePersistenceService = defaultServiceRegistry
                .lookup(ISchedulePersistenceService.class);
        scheduleSearchService = defaultServiceRegistry
                .lookup(IScheduleSearchService.class);
        partnerManagement = defaultServiceRegistry
                .lookup(IPartnerManagement.class);
        contentClassService = defaultServiceRegistry
                .lookup(IContentClassService.class);
    }

    /**
     * Releases nothing; the collaborator references from start() stay in place.
     */
    @Override
    public void stop()
    {
    }

    /**
     * The synchronized ingest entry points share this instance's monitor, so only one ingest of
     * any kind runs at a time on a given service object.
     */
    @Override
    @Deprecated
    public synchronized AssetMapInfo assetArrived(String filePath, String filterValue, Long titleId, Long assetId, String sourceComponentName, String sourceEntityName, String sourceId) throws PMMException, TitleValidationException {
        return assetArrivedTransactional(filePath, filterValue, titleId, assetId, sourceComponentName, sourceEntityName,
                sourceId);
    }

    /**
     * Works in two modes: with no assetId the file name alone must identify exactly one asset, and
     * titleId is ignored; with an assetId the given title is loaded and must have that asset as a
     * direct relation.
     */
    @Transactional
    private AssetMapInfo assetArrivedTransactional(String filePath, String filterValue, Long titleId, Long assetId, String sourceComponentName, String sourceEntityName, String sourceId) throws PMMException, TitleValidationException {

        // Only the last path element is searched, so "/in/x/movie.ts" is looked up as "movie.ts"
        // together with filterValue.
        String fileName = (new File(filePath)).getName();
        String assetType = "";
        Title rootTitle = null;
        boolean validationSuccess = true;
        com.sysavio.metadatamanager.model.File mappedFile = null;

        if (assetId == null) // find by fileName only
        {
            List<FileSearchResult> searchResults =
                    titleSearchService.findAssetWithFileName(fileName, filterValue);

            // No match and several matches are reported through the returned status instead of an
            // exception, and nothing is saved in either case.
            if (searchResults == null || searchResults.isEmpty()) {
                return new AssetMapInfo(AssetMapInfo.Status.NO_MATCH);
            }
            if (searchResults.size() > 1) {
                return new AssetMapInfo(AssetMapInfo.Status.MULTIPLE_MATCHES);
            }

            // The single search result supplies both the title to load and the asset id used in
            // the relation match below.
            rootTitle = titleManager.getForUpdate(searchResults.get(0).getTitleId());
            assetId = searchResults.get(0).getAssetId(); // found only 1 match
        } else {
            try {
                rootTitle = titleManager.getForUpdate(titleId);
            } catch (Exception e) {
                // Only the message of the caught exception is carried into the PMMException; the
                // cause is not attached.
                String msg = "Failed to read the Title from the persistence service, error: " + e.getMessage();
                throw new PMMException(msg);
            }

            if (rootTitle == null) {
                String msg = "Did not get a Title from the persistence service.";
                throw new PMMException(msg);
            }
        }

        // Matches the asset id against the title's direct relations only. If no relation matches,
        // a PMMException is thrown before the title is saved or any notification is sent.
        for (Relation r : rootTitle.getAsset().getRelations()) {
            // Ids are compared as primitive longs, so the match is by value; only relations
            // directly on the root asset are checked, not deeper descendants.
            if (r.getTargetAsset().getId() == assetId.longValue()) {
                assetType = r.getTargetAsset().getAssetType();
                // Adds a new original File for filePath under the matched asset; its id is what
                // the caller gets back in the map info.
                mappedFile = mapFileForExistingTitle(filePath, r.getTargetAsset(), rootTitle);
                break;
            }
        }
        if (mappedFile == null) {
            throw new PMMException("Asset id " + assetId + " is not related to title " + rootTitle.getId());
        }

        /* Save the title */
        ITitleActionSource source = getSource(sourceComponentName, sourceEntityName, sourceId);
        ISavedTitle savedTitle = titleManager.save(rootTitle, source);
        rootTitle = savedTitle.getTitle();
        // The title manager may leave a saved title in DRAFT, which is reported as a failed
        // validation rather than thrown.
        validationSuccess = !TitleStatus.DRAFT.equals(rootTitle.getStatus());
        // Prefers the earliest upcoming planner and falls back to a past one; if neither exists, a
        // null planner id is passed to the notification.
        Long plannerId = scheduleSearchService.findEarliestUpcomingPlannerId(rootTitle);
        if (plannerId == null)
            plannerId = scheduleSearchService.findPastPlannerId(rootTitle);

        /* Send notification */
        statusService.sendAssetReceivedStatus(rootTitle, assetType, plannerId, sourceComponentName, sourceEntityName, sourceId);
        AssetMapInfo mapInfo = new AssetMapInfo(AssetMapInfo.Status.MATCHED_TITLE_UPDATED);
        // Each result records the title id, the new file id, the validation outcome and the asset
        // type of the matched relation.
        mapInfo.addMappedTitle(rootTitle.getId(), mappedFile.getId(), validationSuccess, assetType);

        return mapInfo;
    }

    @Override
    @Deprecated
    public synchronized MetadataMapInfo metadataArrived(String filePath, Long assetId, boolean createIfNotExist, String sourceComponentName, String sourceEntityName, String sourceId) throws PMMException, TitleValidationException {

        // Reads the whole file through the content server and parses it; any read or parse error
        // becomes a PMMException naming the path.
        Document document = createDocument(filePath);

        // The handler is chosen from the document content, and the same handler is used for
        // identifier extraction and for the later create or merge.
        ISpecHandler specHandler = SpecHandlerFactory.getInstance(document);

        if (specHandler == null) {
            throw new RuntimeException(MSG_FAILED_GET_SPEC_HANDLER);
        }

        /*
         * Extract the well known IDs out of document, most likely only 1 ID in
         * the set.
         */
        List<IIdentifier> identifiers = null;
        try {
            // Any failure while extracting identifiers aborts the call before a title is looked
            // up.
            identifiers = specHandler.getIdentifiers(document);
        } catch (Exception e) {
            throw new PMMException(MSG_FAILED_GET_ASSET_IDENTIFIER, e);
        }

        // The first identifier that matches an existing title is used.
        Title matchingTitle = null;
        // The first identifier whose root asset resolves to a title wins. On a SearchException the
        // call returns TITLES_NOT_FOUND at once unless createIfNotExist is set, in which case the
        // next identifier is tried; with two identifiers where the first fails and
        // createIfNotExist is true, the second decides. An empty identifier list leaves
        // matchingTitle null.
        for (IIdentifier identifier : identifiers) {
            try {
                Asset rootAsset = identifier.getAsset();
                matchingTitle = titleManager.get(getTitleIdByAssetId(rootAsset.getId()));
            } catch (SearchException e) {
                logger.warn("Exceptions in getting matching title. ", e);
                if (!createIfNotExist) {
                    return new MetadataMapInfo(MetadataMapInfo.Status.TITLES_NOT_FOUND);
                }
                continue;
            }
            break;
        }

        // With neither an identifier match nor an asset id there is nothing to merge into, so a
        // new title is built from the document.
        if (matchingTitle == null && assetId == null) // there is no title to merge into
        {
            return createTitleFromMetadataTransactional(specHandler, document, filePath,
                    sourceComponentName, sourceEntityName, sourceId);
        }

        /*
         * If matching title not found, use asset id to get the root asset to
         * get title
         */
        if (matchingTitle == null) {
            // Fallback that resolves the caller's asset id to its root asset and loads the title
            // owning that root.
            try {
                ApplicationContext springContext = ApplicationContextHelper
                        .getInstance().getContext();
                // The data model handler comes from the Spring context under the bean name
                // "TTVSpecHandler" and must implement ITTVDataModelHandler, or the cast fails.
                ITTVDataModelHandler ttvSpecHandler = (ITTVDataModelHandler) springContext
                        .getBean("TTVSpecHandler");

                Asset matchingAsset = ttvSpecHandler.getAsset(assetId);
                Long rootAssetId; // find root asset
                // An asset with no root is its own root, so its id is used directly.
                if (matchingAsset.getRoot() == null) {
                    rootAssetId = matchingAsset.getId();
                } else {
                    rootAssetId = matchingAsset.getRoot().getId();
                }
                // assetId is replaced by the root id so that the merge below targets the root of
                // the tree, not the descendant the caller named.
                assetId = rootAssetId;
                matchingTitle = titleManager.get(getTitleIdByAssetId(rootAssetId));
            } catch (SearchException e) {
                // Unlike the identifier loop, a failed lookup here is always fatal, whatever
                // createIfNotExist says.
                throw new PMMException(e.getLocalizedMessage(), e);
            }
        }

        return updateTitleFromMetadataTransactional(matchingTitle, assetId, specHandler, document, filePath,
                sourceComponentName, sourceEntityName, sourceId);
    }

    @Transactional
    private MetadataMapInfo createTitleFromMetadataTransactional(ISpecHandler specHandler, Document document, String filePath,
                                                                 String sourceComponentName, String sourceEntityName, String sourceId)
            throws PMMException, TitleValidationException {
        // Runs before the asset transaction begins, so a failure here leaves nothing to roll back.
        checkLicense();

        // Starts as TITLES_MERGED even for a new title and switches to DUPLICATE_ASSETS_FOUND only
        // when file mapping needs manual help.
        MetadataMapInfo mapInfo = new MetadataMapInfo(MetadataMapInfo.Status.TITLES_MERGED);

        // Every path out of the try ends in either commit or rollback; saveSuccessful becomes true
        // only after all merged assets are processed, so any exception in the loop rolls back the
        // whole batch.
        AssetsManager.getThreadLocalInstance().beginTransaction();
        boolean saveSuccessful = false;
        try {
            List<Asset> mergedAssets = null;
            try {
                // Builds the asset trees in memory only; they are persisted through createTitle
                // below.
                mergedAssets = specHandler.createNewAssetWithoutSave(document);
            } catch (Exception e) {
                throw new PMMException("Failed to save the title: "
                        + e.getMessage(), e);
            }
            if (mergedAssets != null) {
                for (Asset mergedAsset : mergedAssets) {
                    /* Find and map files */
                    mapFileForNewTitle(filePath, mergedAsset);
                    // Passing null for the title makes mapFiles attach found files directly to
                    // their assets, since no title exists yet.
                    MapFilesInfo mapFilesInfo = mapFiles(mergedAsset, null);
                    List<Asset> mappedAssets = mapFilesInfo.getMappedAssets();
                    List<Asset> duplicateAssets = mapFilesInfo.getDuplicateAssets();

                    /* Create the title */
                    Title assetTitle = new Title();
                    boolean validationSuccess = createTitle(assetTitle, mergedAsset, sourceComponentName, sourceEntityName, sourceId);

                    /* Send status to notification manager */
                    sendProgressUpdateMetadataArrived(sourceComponentName,
                            sourceEntityName, sourceId, mappedAssets,
                            assetTitle);
                    /* Build the response object */
                    List<String> mappedAssetsInfo = new ArrayList<>();
                    // Each mapped asset is reported as "type:id", for example an asset of type
                    // movie with id 42 becomes "movie:42".
                    for (Asset asset : mappedAssets) {
                        mappedAssetsInfo.add(asset.getAssetType() + ":"
                                + asset.getId());
                    }
                    mapInfo.addMappedTitle(assetTitle.getId(), validationSuccess, mappedAssetsInfo);

                    // if any files failed to map
                    List<String> duplicateAssetNames = new ArrayList<>();
                    List<String> duplicateAssetIds = new ArrayList<>();
                    for (Asset asset : duplicateAssets) {
                        duplicateAssetNames.add(asset.getAssetType());
                        duplicateAssetIds.add(String.valueOf(asset.getId()));
                    }
                    mapInfo.addDuplicateAssets(assetTitle.getId(),
                            duplicateAssetNames, duplicateAssetIds);
                    // Nothing resets this status, so once any merged asset needs manual mapping
                    // the whole response keeps DUPLICATE_ASSETS_FOUND.
                    if (mapFilesInfo.isManualMappingRequired()) {
                        mapInfo.setStatus(MetadataMapInfo.Status.DUPLICATE_ASSETS_FOUND);
                    }
                }
            }
            saveSuccessful = true;
        } finally {
            if (saveSuccessful) {
                AssetsManager.getThreadLocalInstance().commitTransaction();
            } else {
                try {
                    AssetsManager.getThreadLocalInstance().rollbackTransaction();
                } catch (Exception e) {
                    // A failed rollback is only logged, so the exception that caused the rollback
                    // is the one that reaches the caller.
                    logger.error("Rolling back failed. | " + e.getMessage(), e);
                }
            }
        }
        return mapInfo;
    }

    /**
     * Sets the merged asset, the partner read from the asset's provider id and the default content
     * class, then saves; it returns false when the saved title is in DRAFT. Only the content class
     * failure is wrapped here, while PMMException from getPartnerId and TitleValidationException
     * from save pass straight through.
     */
    private boolean createTitle(Title assetTitle,
                                Asset mergedAsset,
                                String sourceComponentName,
                                String sourceEntityName,
                                String sourceId) throws TitleValidationException, PMMException
    {
        boolean validationSuccess = true;
        try {
            assetTitle.setAsset(mergedAsset);
            assetTitle.setPartnerId(getPartnerId(mergedAsset));
            assetTitle.setContentClassId(contentClassService.getDefaultContentClassId());

            ITitleActionSource source = getSource(sourceComponentName, sourceEntityName, sourceId);

            ISavedTitle savedTitle = titleManager.save(assetTitle, source);
            validationSuccess = !TitleStatus.DRAFT.equals(savedTitle.getTitle().getStatus());
        }
        catch(ContentClassPersistenceException e)
        {
            logger.error("It was not possible to obtain te default content class id.", e);
            throw new PMMException("It was not possible to obtain te default content class id.", e);
        }
        return  validationSuccess;
    }

    /**
     * Same setup as createTitle, but saves through savePlannerTitle, reports no validation outcome
     * and writes a metrics entry with the Ingested operation type.
     */
    private void createPlannerTitle(Title assetTitle,
                                Asset mergedAsset,
                                String sourceComponentName,
                                String sourceEntityName,
                                String sourceId) throws TitleValidationException, PMMException
    {
        try {
            assetTitle.setAsset(mergedAsset);
            assetTitle.setPartnerId(getPartnerId(mergedAsset));
            assetTitle.setContentClassId(contentClassService.getDefaultContentClassId());
            ITitleActionSource source = getSource(sourceComponentName, sourceEntityName, sourceId);
            titleManager.savePlannerTitle(assetTitle, source);
            TitleUtil.buildTitleMetricsLog(assetTitle, TitleOperationTypeEnum.Ingested);
        }
        catch(ContentClassPersistenceException e)
        {
            logger.error("It was not possible to obtain te default content class id.", e);
            throw new PMMException("It was not possible to obtain te default content class id.", e);
        }

    }

    /**
     * Obtain partner id from asset metadata.
     * Use class variable ASSET_PROVIDER_ID_XPATH to find provider id out of the asset.
     * @param mergedAsset
     * @return partner id
     * @throws PMMException when metadata does not contain provider id.
     **/
    private Long getPartnerId(Asset mergedAsset) throws PMMException
    {
        if(mergedAsset == null)
            throw new PMMException("Merged asset is null");

        // Only the first field at the XPath is used, so an asset carrying several provider ids is
        // attributed to the first one.
        Field providerIdField = mergedAsset.getFirstField(ASSET_PROVIDER_ID_XPATH);
        if(providerIdField == null)
            throw new PMMException("The asset has no providerId");
        String providerId = providerIdField.getValue();
        // The partner found for the provider id, or the service's own partner, becomes the title's
        // owner.
        Partner partner = partnerManagement.getSourceOrSelfPartner(providerId);
        return partner.getId();
    }

    @Transactional
    private MetadataMapInfo updateTitleFromMetadataTransactional(Title matchingTitle, Long rootAssetId,
                                                                 ISpecHandler specHandler, Document document, String filePath,
                                                                 String sourceComponentName, String sourceEntityName,
                                                                 String sourceId)
            throws PMMException, TitleValidationException {
        // On this path the only change to the initial TITLES_MERGED status is
        // DUPLICATE_ASSETS_FOUND, set when file mapping needs manual help.
        MetadataMapInfo mapInfo = new MetadataMapInfo(MetadataMapInfo.Status.TITLES_MERGED);
        // The caller's title is reloaded by id for update so that the save below works on a
        // freshly loaded instance.
        matchingTitle = titleManager.getForUpdate(matchingTitle.getId());
        AssetsManager.getThreadLocalInstance().beginTransaction();
        boolean saveSuccessful = false;
        try {
            List<Asset> mergedAssets = null;
            try {
                // Without a root asset id the spec handler finds the merge target from the
                // document itself; with one, the document is merged into that asset.
                if (rootAssetId == null) {
                    mergedAssets = specHandler.mergeWithoutSave(document);
                } else {
                    mergedAssets = specHandler.mergeWithoutSave(rootAssetId,
                            document);
                }
            } catch (Exception e) {
                throw new PMMException("Failed to save the title: "
                        + e.getMessage(), e);
            }
            if (mergedAssets != null) {
                for (Asset mergedAsset : mergedAssets) {
                    /* Find and map files */
                    mapFileForExistingTitle(filePath, mergedAsset, matchingTitle);
                    MapFilesInfo mapFilesInfo = mapFiles(mergedAsset, matchingTitle);
                    List<Asset> mappedAssets = mapFilesInfo.getMappedAssets();
                    List<Asset> duplicateAssets = mapFilesInfo.getDuplicateAssets();

                    /* Update the title */
                    boolean validationSuccess = updateTitle(matchingTitle, mergedAsset, sourceComponentName, sourceEntityName, sourceId);

                    /* Send status to notification manager */
                    sendProgressUpdateMetadataArrived(sourceComponentName, sourceEntityName, sourceId, mappedAssets, matchingTitle);

                    /* Build the response object */
                    List<String> mappedAssetsInfo = new ArrayList<>();
                    for (Asset asset : mappedAssets) {
                        mappedAssetsInfo.add(asset.getAssetType() + ":" + asset.getId());
                    }
                    mapInfo.addMappedTitle(matchingTitle.getId(), validationSuccess, mappedAssetsInfo);

                    // if any files failed to map
                    List<String> duplicateAssetNames = new ArrayList<>();
                    List<String> duplicateAssetIds = new ArrayList<>();
                    for (Asset asset : duplicateAssets) {
                        duplicateAssetNames.add(asset.getAssetType());
                        duplicateAssetIds.add(String.valueOf(asset.getId()));
                    }
                    mapInfo.addDuplicateAssets(matchingTitle.getId(), duplicateAssetNames, duplicateAssetIds);
                    if (mapFilesInfo.isManualMappingRequired()) {
                        mapInfo.setStatus(MetadataMapInfo.Status.DUPLICATE_ASSETS_FOUND);
                    }
                }
            }
            saveSuccessful = true;
        } finally {
            if (saveSuccessful) {
                AssetsManager.getThreadLocalInstance().commitTransaction();
            } else {
                try {
                    AssetsManager.getThreadLocalInstance().rollbackTransaction();
                } catch (Exception e) {
                    logger.error("Rolling back failed. | " + e.getMessage(), e);
                }
            }
        }
        return mapInfo;
    }

    /**
     * Replaces the title's asset with the merged tree and saves; like createTitle, it reports
     * false when the saved status is DRAFT.
     */
    private boolean updateTitle(Title matchingTitle, Asset mergedAsset, String sourceComponentName, String sourceEntityName, String sourceId) throws TitleValidationException {
        matchingTitle.setAsset(mergedAsset);
        ITitleActionSource source = getSource(sourceComponentName, sourceEntityName, sourceId);
        ISavedTitle savedTitle = titleManager.save(matchingTitle, source);
        boolean validationSuccess = !TitleStatus.DRAFT.equals(savedTitle
                .getTitle().getStatus());
        return validationSuccess;
    }

    /**
     * Planner variant of updateTitle that saves through savePlannerTitle and reports no validation
     * outcome.
     */
    private void updatePlannerTitle(Title matchingTitle, Asset mergedAsset, String sourceComponentName, String sourceEntityName, String sourceId) throws TitleValidationException {
        matchingTitle.setAsset(mergedAsset);
        ITitleActionSource source = getSource(sourceComponentName, sourceEntityName, sourceId);
        titleManager.savePlannerTitle(matchingTitle, source);
    }

    /**
     * Sends one metadata-received status and then one asset-received status per mapped asset, all
     * with the same planner id; two mapped assets therefore produce three notifications.
     */
    private void sendProgressUpdateMetadataArrived(String sourceComponentName, String sourceEntityName, String sourceId, List<Asset> mappedAssets, Title assetTitle) {
        Long plannerId = scheduleSearchService
                .findEarliestUpcomingPlannerId(assetTitle);
        if (plannerId == null)
            plannerId = scheduleSearchService.findPastPlannerId(assetTitle);
        /* Send status to notification manager */
        statusService.sendMetadataReceivedStatus(assetTitle, plannerId,
                sourceComponentName, sourceEntityName, sourceId);
        for (Asset asset : mappedAssets) {
            statusService.sendAssetReceivedStatus(assetTitle,
                    asset.getAssetType(), plannerId, sourceComponentName,
                    sourceEntityName, sourceId);
        }
    }

    private Document createDocument(String filePath) throws PMMException {
        // TODO: Better handling of malformed or unexpected document content
        Document document = null;
        try {
            // The file is read into a single string and turned back into UTF-8 bytes for the
            // parser, so the whole document is held in memory.
            String content = ContentServerUtil.getFileContent(filePath);
            document = XmlUtil.borrowDocumentBuilder().parse(
					IOUtils.toInputStream(content, "UTF-8"));
        } catch (Exception e) {
            throw new PMMException("Unable to parse the metadata file: "
                    + filePath, e);
        }
        return document;
    }

    /**
     * It tries to find an unmapped file for each asset with the name asset.getFileName().
     * If exactly one such file is found, it is moved to the mapped files directory and
     * mapped to the asset.
     *
     * @param rootAsset
     * @param existingTitle - can be null
     * @return a MapFilesInfo containing a list of mapped files, a list with duplicate files and a flag indicating the manual mapping is required
     * if any files cannot be mapped
     */
    private MapFilesInfo mapFiles(Asset rootAsset, Title existingTitle) {
        // TODO : Any files that aren't matched?
        MapFilesInfo mapFilesResult = new MapFilesInfo();
        // A non-blank path filter is wrapped in separators, so "news" becomes "/news/" on Unix,
        // restricting the search to that directory segment; a null or blank value searches without
        // a filter.
        String pathFilter = PMMUtil.getPathFilterFieldValue(rootAsset);
        String filter = null;
        if (pathFilter != null && pathFilter.trim().length() > 0) {
            filter = File.separator + pathFilter + File.separator;
        }
        List<Asset> mappedAssets = new ArrayList<>();
        List<Asset> duplicateAssets = new ArrayList<>();
        // Every asset in the tree is checked, and assets that yield no file name are skipped.
        for (final Asset asset : rootAsset.getAllAssets(false)) {
            String fileName = TitleUtil.getFileName(asset);
            if (fileName == null)
                continue;
            List<String> unmappedFiles = null;
            try {
                // A lookup failure is logged and handled as if no unmapped file existed, so that
                // asset stays unmapped without failing the ingest.
                unmappedFiles = AssetsManager.getThreadLocalInstance().getUnmappedFiles(fileName, filter);
            } catch (Exception e) {
                logger.error("Exception when trying to get unmapped file with name: " + fileName, e);
            }
            if (unmappedFiles != null) {
                // More than one candidate marks the asset as a duplicate and requires manual
                // mapping; exactly one is moved and mapped; none leaves the asset untouched.
                if (unmappedFiles.size() > 1) {
                    mapFilesResult.setManualMappingRequired(true);
                    duplicateAssets.add(asset);
                } else if (unmappedFiles.size() == 1) {
                    String matchingUnmappedFile = unmappedFiles.get(0);
                    String movedFile = null;
                    try {
                        // When the move fails, the asset is neither mapped nor counted as a
                        // duplicate, and only the log records it.
                        movedFile = AssetsManager.getThreadLocalInstance().moveToMappedFilesDirectory(matchingUnmappedFile);
                    } catch (Exception e) {
                        logger.error("Unable to move unmapped asset to "
                                + "mapped assets directory. Mapping ignored. "
                                + "Unmapped asset path: " + matchingUnmappedFile, e);
                    }
                    // The path after the move, not the original unmapped path, is stored as the
                    // file URL.
                    if (movedFile != null) {
                        // Found matching file, map it
                        if (existingTitle == null) {
                            mapFileForNewTitle(movedFile, asset);
                        } else {
                            mapFileForExistingTitle(movedFile, asset, existingTitle);
                        }
                        mappedAssets.add(asset);
                        logger.debug("Mapped file: " + movedFile + " to asset: " + asset);
                    }
                    // TODO: else remember it?
                }
            }
        }
        mapFilesResult.setMappedAssets(mappedAssets);
        mapFilesResult.setDuplicateAssets(duplicateAssets);
        return mapFilesResult;
    }

    /**
     * For each incoming path, the file name is compared with the last URL segment of every asset
     * in the group. No match skips the path, and more than one match throws and so rolls back the
     * caller's transaction. Example: "/in/x/movie.ts" matches an asset whose URL ends
     * "y/movie.ts", since both reduce to "movie.ts".
     */
    private Map<Asset, com.sysavio.metadatamanager.model.File> mapContentFiles(Asset groupAsset, List<String> assetFilePaths, Title title) throws PMMException {
        Map<Asset, com.sysavio.metadatamanager.model.File> mappedAssets = new HashMap<>();
        for (String assetFilePath : assetFilePaths) {
            logger.debug("assetFilePath=" + assetFilePath);
            String assetFileName = new File(assetFilePath).getName();
            List<Asset> matchingAssets = findAssetsWithFileName(
                    assetFileName, groupAsset);
            if (matchingAssets.size() == 0) {
                logger.debug("No assets found with assetFilePath=" + assetFilePath);
                continue; // No matching asset, continue...
            }
            if (matchingAssets.size() > 1) {
                logger.debug(matchingAssets.size() + " assets found with assetFilePath=" + assetFilePath);
                throw new PMMException(
                        "Multiple matching assets found for file: "
                                + assetFilePath);
            }
            // Found matching asset
            Asset matchingAsset = matchingAssets.get(0);
            logger.debug("single asset found with assetFilePath=" + assetFilePath);
            // matchingAsset cannot be null, if it is then title will catch the NPE.
            com.sysavio.metadatamanager.model.File file;
            if (title == null) {
                file = mapFileForNewTitle(assetFilePath, matchingAsset);
            } else {
                file = mapFileForExistingTitle(assetFilePath, matchingAsset, title);
            }
            // If two paths map to the same asset, both files are added to it but the map keeps
            // only the later file for that asset.
            mappedAssets.put(matchingAsset, file);
        }
        return mappedAssets;
    }

    /**
     * Follows the same identifier matching as metadataArrived, but the fallback is a
     * caller-supplied title id and the content files are given as explicit paths instead of being
     * looked up among unmapped files.
     */
    @Override
    @Deprecated
    public synchronized TitleMapInfo packageArrived(String metadataFilePath, List<String> assetFilePaths, Long titleId, boolean createIfNotExist, String sourceComponentName, String sourceEntityName, String sourceId) throws PMMException, TitleValidationException {


        Document document = createDocument(metadataFilePath);

        ISpecHandler specHandler = SpecHandlerFactory.getInstance(document);

        if (specHandler == null) {
            throw new RuntimeException(MSG_FAILED_GET_SPEC_HANDLER);
        }

        /*
         * Extract the well known IDs out of document, most likely only 1 ID in
         * the set.
         */
        List<IIdentifier> identifiers = null;
        try {
            identifiers = specHandler.getIdentifiers(document);
        } catch (Exception e) {
            throw new PMMException(MSG_FAILED_GET_ASSET_IDENTIFIER, e);
        }
        // The first identifier that matches an existing title is used.
        Title matchingTitle = null;
        for (IIdentifier identifier : identifiers) {
            try {
              Asset rootAsset = identifier.getAsset();
              matchingTitle = titleManager.get(getTitleIdByAssetId(rootAsset.getId()));
            } catch (SearchException e) {
                logger.warn("Exceptions in getting matching title. ", e);
                if (!createIfNotExist) {
                    return new TitleMapInfo(TitleMapInfo.Status.TITLES_NOT_FOUND);
                }
                continue;
            }
            break;
        }

        if (matchingTitle == null && titleId == null) // there is no title to merge into
        {
            return createTitleFromPackageTransactional(specHandler, document, metadataFilePath,
                    assetFilePaths, sourceComponentName, sourceEntityName, sourceId);
        }

        // The title is loaded only to reach the update path, which reloads it by titleId for
        // update.
        if (matchingTitle == null) {
            matchingTitle = titleManager.get(titleId);
        }

        return updateTitleFromPackageTransactional(matchingTitle, titleId, specHandler, document, metadataFilePath,
                assetFilePaths, sourceComponentName, sourceEntityName, sourceId);
    }

    @Transactional
    private TitleMapInfo createTitleFromPackageTransactional(ISpecHandler specHandler, Document document, String metadataFilePath,
                                                             List<String> assetFilePaths, String sourceComponentName, String sourceEntityName, String sourceId)
            throws PMMException, TitleValidationException {
        // Runs before the asset transaction begins, so a license failure leaves nothing to roll
        // back.
        checkLicense();

        TitleMapInfo mapInfo = new TitleMapInfo(TitleMapInfo.Status.TITLES_MERGED);

        AssetsManager.getThreadLocalInstance().beginTransaction();
        boolean saveSuccessful = false;
        try {
            List<Asset> mergedAssets = null;
            try {
                mergedAssets = specHandler.createNewAssetWithoutSave(document);
            } catch (Exception e) {
                throw new PMMException("Failed to save the title: "
                        + e.getMessage(), e);
            }
            if (mergedAssets != null) {
                for (Asset mergedAsset : mergedAssets) {
                    /* Find and map files */
                    mapFileForNewTitle(metadataFilePath, mergedAsset);
                    // A file name that matches several assets throws here, which leaves
                    // saveSuccessful false and rolls back all merged assets of this package.
                    Map<Asset, com.sysavio.metadatamanager.model.File> mappedAssets = mapContentFiles(mergedAsset, assetFilePaths, null);

                    /* Create the title */
                    Title assetTitle = new Title();
                    boolean validationSuccess = createTitle(assetTitle, mergedAsset, sourceComponentName, sourceEntityName, sourceId);

                    /* Send status to notification manager */
                    sendProgressUpdatePackageArrived(sourceComponentName, sourceEntityName, sourceId, mappedAssets, assetTitle);

                    /* Build the response object */
                    mapInfo.addMappedTitle(assetTitle.getId(), validationSuccess, mappedAssets);
                }
            }
            saveSuccessful = true;
        } finally {
            if (saveSuccessful) {
                AssetsManager.getThreadLocalInstance().commitTransaction();
            } else {
                try {
                    AssetsManager.getThreadLocalInstance()
                            .rollbackTransaction();
                } catch (Exception e) {
                    logger.error("Rolling back failed. | " + e.getMessage(), e);
                }
            }
        }
        return mapInfo;
    }

    /**
     * Same notification sequence as the metadata variant, but the asset-received statuses follow
     * the key order of the HashMap, which is not the order of the incoming paths.
     */
    private void sendProgressUpdatePackageArrived(String sourceComponentName, String sourceEntityName, String sourceId, Map<Asset, com
            .sysavio.metadatamanager.model.File> mappedAssets, Title assetTitle) {
        Long plannerId;
        plannerId = scheduleSearchService.findEarliestUpcomingPlannerId(assetTitle);
        if (plannerId == null) {
            plannerId = scheduleSearchService.findPastPlannerId(assetTitle);
        }
        /* Send status to notification manager */
        statusService.sendMetadataReceivedStatus(assetTitle, plannerId, sourceComponentName, sourceEntityName, sourceId);
        for (Asset asset : mappedAssets.keySet()) {
            statusService.sendAssetReceivedStatus(assetTitle, asset.getAssetType(), plannerId, sourceComponentName, sourceEntityName, sourceId);
        }
    }

    @Transactional
    private TitleMapInfo updateTitleFromPackageTransactional(Title matchingTitle, Long titleId,
                                                             ISpecHandler specHandler, Document document, String metadataFilePath, List<String> assetFilePaths,
                                                             String sourceComponentName, String sourceEntityName, String sourceId)
            throws PMMException, TitleValidationException {
        TitleMapInfo mapInfo = new TitleMapInfo(TitleMapInfo.Status.TITLES_MERGED);

        // With a title id, that title is reloaded and the document is merged into its root asset;
        // without one, the identifier-matched title is reloaded and the spec handler finds the
        // merge target from the document.
        if (titleId != null) // titleId was provided
        {
            matchingTitle = titleManager.getForUpdate(titleId);
        } else // titleId was not provided - identifier matching
        {
            matchingTitle = titleManager.getForUpdate(matchingTitle.getId());
        }

        AssetsManager.getThreadLocalInstance().beginTransaction();
        boolean saveSuccessful = false;
        try {
            List<Asset> mergedAssets = null;
            try {
                if (titleId == null) {
                    mergedAssets = specHandler.mergeWithoutSave(document);
                } else {
                    // The merge target is the root asset of the reloaded title, not an id taken
                    // from the document.
                    Long assetId = matchingTitle.getAsset().getId();
                    mergedAssets = specHandler.mergeWithoutSave(assetId, document);
                }
            } catch (Exception e) {
                throw new PMMException("Failed to save the title: " + e.getMessage(), e);
            }
            if (mergedAssets != null) {
                for (Asset mergedAsset : mergedAssets) {
                    /* Find and map files */
                    mapFileForExistingTitle(metadataFilePath, mergedAsset, matchingTitle);
                    Map<Asset, com.sysavio.metadatamanager.model.File> mappedAssets = mapContentFiles(mergedAsset, assetFilePaths, matchingTitle);

                    /* Update the title */
                    boolean validationSuccess = updateTitle(matchingTitle, mergedAsset, sourceComponentName, sourceEntityName, sourceId);

                    /* Send status to notification manager */
                    sendProgressUpdatePackageArrived(sourceComponentName, sourceEntityName, sourceId, mappedAssets, matchingTitle);

                    /* Build the response object */
                    mapInfo.addMappedTitle(matchingTitle.getId(), validationSuccess, mappedAssets);
                }
            }
            saveSuccessful = true;
        } finally {
            if (saveSuccessful) {
                AssetsManager.getThreadLocalInstance().commitTransaction();
            } else {
                try {
                    AssetsManager.getThreadLocalInstance().rollbackTransaction();
                } catch (Exception e) {
                    logger.error("Rolling back failed. | " + e.getMessage(), e);
                }
            }
        }
        return mapInfo;
    }

    @Override
    public synchronized PlannerIngestInfo programListArrived(Collection<Title> titles, String sourceComponentName, String sourceEntityName, String sourceId) throws PMMException {
        return programListArrivedTransactional(titles, sourceComponentName, sourceEntityName, sourceId);
    }

    @Transactional
    private PlannerIngestInfo programListArrivedTransactional(Collection<Title> titles, String sourceComponentName, String sourceEntityName, String sourceId) throws PMMException {
        // An empty or null batch fails with an unchecked exception before any document is parsed.
        if (titles == null || titles.isEmpty()) {
            throw new IllegalArgumentException("Titles collection is null or empty");
        }
        // Only the first title's identifiers decide whether duplicate checking runs; when that
        // title has a complete key, checkForDuplicateTitles then requires every title in the batch
        // to have one.
        Title firstTitle = titles.iterator().next();
        boolean firstTitleHasCompleteKey = isTitleWithCompleteKey(firstTitle);
        if (firstTitleHasCompleteKey) {
            checkForDuplicateTitles(titles);
        }

        PlannerIngestInfo result = new PlannerIngestInfo();
        try {
            // One borrowed builder parses every title's metadata in turn.
            DocumentBuilder docBuilder = XmlUtil.borrowDocumentBuilder();
            for (Title title : titles) {
                String metadataContent = title.getMetadataContent();

                InputSource is = new InputSource(new StringReader(metadataContent));
                Document metadataDoc = docBuilder.parse(is);

                // Passing false routes saves through createTitle and updateTitle, which go through
                // title validation.
                List<Title> persistedTitles = createOrUpdateTitles(metadataDoc, sourceComponentName, sourceEntityName, sourceId, false);
                for (Title titleIter : persistedTitles) {
                    result.addSavedTitle(titleIter.getId());
                }
            }
        } catch (Exception e) {
            // Any failure, including a TitleValidationException from a save, is reported as a
            // PMMException that stops the rest of the batch.
            throw new PMMException("Saving titles failed | Reason: " + e.getMessage(), e);
        }
        return result;
    }

    /**
     * Every planner is validated, and has its source partner id set, before any of them is
     * ingested, so one invalid planner rejects the whole call before the persistence loop starts.
     */
    @Override
    public synchronized PlannerIngestInfo plannersArrived(Collection<Planner> planners, String sourceComponentName, String sourceEntityName, String sourceId) throws PMMException {
        if (planners == null || planners.isEmpty()) {
            throw new IllegalArgumentException("Planners collection is null or empty");
        }
        Planner[] incomingPlanners = planners.toArray(new Planner[planners.size()]);
        // completeKeys is kept parallel to incomingPlanners so that entry i records whether
        // planner i's first title has a complete key.
        boolean[] completeKeys = new boolean[planners.size()];
        for (int i = 0; i < planners.size(); i++) {
            completeKeys[i] = validatePlanner(incomingPlanners[i]);
        }
        return plannersArrivedTransactional(incomingPlanners, completeKeys, sourceComponentName, sourceEntityName, sourceId);
    }

    @Transactional
    private PlannerIngestInfo plannersArrivedTransactional(Planner[] planners, boolean[] completeKeys, String sourceComponentName, String sourceEntityName, String sourceId) throws PMMException {
        PlannerIngestInfo result = new PlannerIngestInfo();

        for (int i = 0; i < planners.length; i++) {
            try {
                // The array slot is overwritten with the persisted planner, whose titles supply
                // the ids added to the result.
                planners[i] = plannerArrived(planners[i], completeKeys[i], sourceComponentName, sourceEntityName, sourceId);
                for (Title title : planners[i].getTitles()) {
                    result.addSavedTitle(title.getId());
                }
            } catch (PMMException | RuntimeException e) {
                // The first failing planner stops the loop, and the message names its provider id
                // and arrival date.
                throw new PMMException(
                        "Ingesting planner [Provider ID: " + planners[i].getProviderID()
                                + " | Arrival Date: " + planners[i].getArrivalDate() + "] failed | Reason: " + e.getMessage(), e);
            }
        }

        return result;
    }

    /**
     * Looks for a stored planner with the same source partner and arrival date. None creates a new
     * planner; one is reused only when the incoming titles have complete keys; more than one is an
     * error. The stored planner's title list is then replaced by the titles created or updated
     * from this delivery.
     */
    private Planner plannerArrived(Planner planner, boolean firstTitleHasCompleteKey, String sourceComponentName, String sourceEntityName, String sourceId) throws PMMException {
        /** Search for the Planner. */
        Collection<Planner> matchedPlanners = scheduleSearchService
                .getPlannersByDate(planner.getSourcePartnerID(), planner.getArrivalDate());
        // The search key is the sourcePartnerID set by validatePlanner, so validatePlanner must
        // run first.
        if (matchedPlanners != null && matchedPlanners.size() > 1) {
            throw new PMMException("Multiple planners found for partner [providerid: " + planner.getProviderID()
                    + "] and arrival date [" + planner.getArrivalDate() + "]");
        }

        Planner matchedPlanner;
        if (matchedPlanners == null || matchedPlanners.isEmpty()) {
            /** Planner doesn't exist, create a new one. */
            matchedPlanner = new Planner(planner.getSourcePartnerID(), planner.getArrivalDate());
        } else {
            /** Planner already exists, check if the title has complete key. */
            matchedPlanner = matchedPlanners.iterator().next();
            // Titles without a complete key could not be matched to existing titles, so adding
            // them to an existing planner is refused.
            if (!firstTitleHasCompleteKey) {
                throw new PMMException("Planner already exist for [providerid: "
                        + planner.getProviderID() + "] and arrival date ["
                        + planner.getArrivalDate()
                        + "] and this planner contain titles that do not have complete key");
            }
        }

        /** Loop through the titles of the incoming planner, adding them to the existing or new planner as indicated above. */
        try {
            DocumentBuilder docBuilder = XmlUtil.borrowDocumentBuilder();
            List<Title> newTitles = new ArrayList<>();
            for (Title title : planner.getTitles()) {
                String metadataContent = title.getMetadataContent();

                InputSource is = new InputSource(new StringReader(metadataContent));
                Document metadataDoc = docBuilder.parse(is);

                // Passing true routes saves through the planner-specific create and update
                // helpers.
                List<Title> persistedTitles = createOrUpdateTitles(metadataDoc, sourceComponentName, sourceEntityName, sourceId, true);
                newTitles.addAll(persistedTitles);
            }

            // setTitles replaces the whole title list; titles the planner held before that are
            // absent from this delivery are not kept in it.
            matchedPlanner.setTitles(newTitles);
        } catch (Exception e) {
            throw new PMMException("Adding titles to planner [Provider ID: " + planner.getProviderID()
                    + " | Arrival Date: " + planner.getArrivalDate() + "] failed | Reason: " + e.getMessage(), e);
        }

        /** Persist and return the planner. */
        schedulePersistenceService.save(matchedPlanner);

        logger.debug("Planner ingested. | Planner: " + matchedPlanner);
        return matchedPlanner;
    }

    private boolean validatePlanner(Planner planner) throws PMMException {
        logger.debug("Ingesting planner. | ProviderID: " + planner.getProviderID()
                + " Arrival Date: " + planner.getArrivalDate());
        // A provider id made only of whitespace counts as empty.
        if (planner.getProviderID() == null || planner.getProviderID().trim().length() == 0) {
            throw new PMMException("Planner Provider ID cannot be null or empty");
        }
        if (planner.getArrivalDate() == null) {
            throw new PMMException("Planner Arrival Date cannot be null");
        }
        if (planner.getTitles() == null || planner.getTitles().isEmpty()) {
            throw new PMMException("Planner does not have any titles");
        }

        // As in programListArrived, only the first title decides whether duplicates are checked.
        Title firstTitle = planner.getTitles().iterator().next();
        boolean firstTitleHasCompleteKey = isTitleWithCompleteKey(firstTitle);
        if (firstTitleHasCompleteKey) {
            checkForDuplicateTitles(planner.getTitles());
        }

        // Resolves the provider id to its source partner and stores that partner's id on the
        // planner for the search in plannerArrived.
        Partner partner = partnerManagement.getSourcePartner(planner.getProviderID());
        planner.setSourcePartnerID(partner.getId());

        return firstTitleHasCompleteKey;
    }

    /**
     * Combines isValidIdentifier over all identifiers of the title's metadata, so one invalid
     * identifier makes the key incomplete, and an empty identifier list counts as complete.
     */
    private boolean isTitleWithCompleteKey(Title firstTitle) throws PMMException {
        boolean result = true;
        try {
            DocumentBuilder docBuilder = XmlUtil.borrowDocumentBuilder();
            String metadataContent = firstTitle.getMetadataContent();

            InputSource is = new InputSource(new StringReader(metadataContent));
            Document metadataDoc = docBuilder.parse(is);

            ISpecHandler specHandler = SpecHandlerFactory.getInstance(metadataDoc);

            if (specHandler == null) {
                throw new RuntimeException(MSG_FAILED_GET_SPEC_HANDLER);
            }

            List<IIdentifier> identifiers = specHandler.getIdentifiers(metadataDoc);
            for (IIdentifier identifier : identifiers) {
                // The && short-circuits, so once result is false the remaining identifiers are not
                // asked again.
                result = result && identifier.isValidIdentifier();
            }
        } catch (Exception e) {
            throw new PMMException("Adding titles failed | Reason: " + e.getMessage(), e);
        }
        return result;
    }

    private void checkForDuplicateTitles(Collection<Title> titles) throws PMMException {
        // the first Title has a complete identifier. So we can proceed with checking for duplicates
        try {
            DocumentBuilder docBuilder = XmlUtil.borrowDocumentBuilder();
            // Each title contributes the set of its identifiers, and a title is a duplicate when
            // an earlier title produced an equal set. Titles with {k1} and {k1} collide, while
            // {k1, k2} and {k1} do not, because sets compare as wholes.
            Set<Set<IIdentifier>> allSets = new HashSet<>();
            for (Title title : titles) {
                Set<IIdentifier> allKeysForTitle = new HashSet<>();
                String metadataContent = title.getMetadataContent();

                InputSource is = new InputSource(new StringReader(metadataContent));
                Document metadataDoc = docBuilder.parse(is);

                ISpecHandler specHandler = SpecHandlerFactory.getInstance(metadataDoc);

                if (specHandler == null) {
                    throw new RuntimeException(MSG_FAILED_GET_SPEC_HANDLER);
                }

                List<IIdentifier> identifiers = specHandler.getIdentifiers(metadataDoc);
                for (IIdentifier identifier : identifiers) {

                    if (!identifier.isValidIdentifier()) {
                        throw new PMMException("Cannot check for duplicates."
                                + " | One or more titles do not have complete key");
                    }

                    logger.debug("checking identifier: " + identifier.toString() + ", hashCode: " + identifier.hashCode());
                    allKeysForTitle.add(identifier);
                }
                // Set equality depends on IIdentifier's equals and hashCode, which is why the hash
                // code is logged for each identifier.
                if (allSets.contains(allKeysForTitle)) {
                    throw new PMMException("Multiple titles have the same key: " + allKeysForTitle);
                }
                allSets.add(allKeysForTitle);
            }
        } catch (Exception e) {
            // The duplicate and incomplete-key exceptions thrown above are caught here too, so
            // callers see them with the "Adding titles failed | Reason: " prefix.
            throw new PMMException("Adding titles failed | Reason: " + e.getMessage(), e);
        }
    }

    private List<Title> createOrUpdateTitles(Document metadata, String sourceComponentName, String sourceEntityName, String sourceId, boolean isPlanner) throws PMMException, TitleValidationException {

       ISpecHandler specHandler = SpecHandlerFactory.getInstance(metadata);
        if (specHandler == null) {
            throw new RuntimeException(MSG_FAILED_GET_SPEC_HANDLER);
        }

        /*
         * Extract the well known IDs out of document, most likely only 1 ID in
         * the set.
         */
        List<IIdentifier> identifiers = null;
        try {
            identifiers = specHandler.getIdentifiers(metadata);
        } catch (Exception e) {
            throw new PMMException(MSG_FAILED_GET_ASSET_IDENTIFIER, e);
        }
        /* Search for the Title. */
        Title matchingTitle = null;
        // Unlike the file-based entry points, a failed lookup never aborts here; the next
        // identifier is tried, and with no match a new title is created.
        for (IIdentifier identifier : identifiers) {
            try {
              Asset rootAsset = identifier.getAsset();
              matchingTitle = titleManager.get(getTitleIdByAssetId(rootAsset.getId()));
            } catch (SearchException e) {
                logger.warn("Cannot get matching title. ", e);
                matchingTitle = null;
                continue;
            }
            break;
        }

        if (matchingTitle != null) {
            // A matched title is reloaded for update before its asset id is used as the merge
            // target.
            matchingTitle = titleManager.getForUpdate(matchingTitle.getId());
        }

        /** Set the metadata values on the Title. */
        List<Title> resultTitles = new ArrayList<>();
        List<Asset> mergedAssets = null;
        try {
            if (matchingTitle == null) {
                mergedAssets = specHandler.createNewAssetWithoutSave(metadata);
            } else {
                mergedAssets = specHandler.mergeWithoutSave(matchingTitle.getAsset().getId(), metadata);
            }
        } catch (Exception e) {
            throw new PMMException("Failed to save titles for the metadata document.", e);
        }

        // The license is checked only when a new title will be created, after the assets have been
        // built in memory but before anything is saved.
        if (matchingTitle == null) {
            checkLicense();
        }

        // A null result from the spec handler yields an empty list, so no title is created or
        // updated.
        if (mergedAssets == null) {
            return resultTitles;
        }
        logger.debug("created mergedAssets, size=" + mergedAssets.size());
        // With a matched title, each merged asset updates that same title, so the returned list
        // may hold the same title more than once.
        for (Asset mergedAsset : mergedAssets) {
            Title assetTitle = null;

            if(isPlanner)
            {
                if (matchingTitle == null)
                {
                    assetTitle = new Title();
                    createPlannerTitle(assetTitle, mergedAsset, sourceComponentName, sourceEntityName, sourceId);
                }
                else
                {
                    assetTitle = matchingTitle;
                    updatePlannerTitle(assetTitle, mergedAsset, sourceComponentName, sourceEntityName, sourceId);
                }
            }
            else
            {
                if (matchingTitle == null)
                {
                    assetTitle = new Title();
                    createTitle(assetTitle, mergedAsset, sourceComponentName, sourceEntityName, sourceId);
                }
                else
                {
                    assetTitle = matchingTitle;
                    updateTitle(assetTitle, mergedAsset, sourceComponentName, sourceEntityName, sourceId);
                }
            }
            resultTitles.add(assetTitle);
        }

        return resultTitles;
    }

    /**
     * Normalizes the title for the given event, validates it, saves it and sends a NORMALIZED
     * status. A validation failure only marks the result as failed with the message; the title is
     * still saved and the status still sent. Unlike the ingest entry points, it is not
     * synchronized.
     */
    @Deprecated
    @Transactional
    public NationalizeTitleInfo nationalizeAndSave(Long titleId, String event,
                                                   String sourceComponentName, String sourceEntityName, String sourceId) throws TitleValidationException {
        NationalizeTitleInfo result = new NationalizeTitleInfo(true);
        Title title = titleManager.getForUpdate(titleId);

        // The normalized item carries both the title to save and the change info sent with the
        // status.
        NormalizedItem normalizedItem = titleManager.normalizeTitle(title, event);
        title = normalizedItem.getTitle();
        try {
            // The false argument is passed through to the title manager's validation unchanged.
            titleManager.validate(title, false);
        } catch (TitleValidationException e) {
            logger.warn("Exception: ", e);
            result.setSuccessfulNationalization(false);
            result.setErrorMessage("Title Validation Failed: " + e.getMessage());
        }
        ITitleActionSource source = new TitleActionSource(sourceComponentName, sourceEntityName, sourceId);
        ISavedTitle savedTitle = titleManager.save(title, source);
        title = savedTitle.getTitle();
        statusService.sendStatus(title, "NORMALIZED", normalizedItem.getNormalizationChangeInfo(), true, sourceComponentName, sourceEntityName, sourceId);

        return result;
    }

    /**
     * Builds a new original file with size and URL fields and attaches it to the asset through the
     * title, for assets whose title already exists.
     */
    protected com.sysavio.metadatamanager.model.File mapFileForExistingTitle(String filePath, Asset asset, Title title) {
        com.sysavio.metadatamanager.model.File newFile = titleManager.createOriginalFile();
        // The size comes from the content server for the same path that is stored as the URL.
        String size = ContentServerUtil.fileSize(filePath);
        newFile.addField(new Field(FieldName.FILE_SIZE.toString(), size));
        newFile.addField(new Field(FieldName.FILE_URL.toString(), filePath));
        title.addFile(asset, newFile);
        return newFile;
    }

    /**
     * Same file construction as mapFileForExistingTitle, but the file becomes a child of the asset
     * because no title exists yet to attach it through.
     */
    protected com.sysavio.metadatamanager.model.File mapFileForNewTitle(String filePath, Asset asset) {
        com.sysavio.metadatamanager.model.File newFile = titleManager.createOriginalFile();
        String size = ContentServerUtil.fileSize(filePath);
        newFile.addField(new Field(FieldName.FILE_SIZE.toString(), size));
        newFile.addField(new Field(FieldName.FILE_URL.toString(), filePath));
        asset.addChild(newFile);
        return newFile;
    }

    private ITitleActionSource getSource(String componentName, String entityName, String id)
    {
        return new TitleActionSource(componentName, entityName, id);
    }

    /**
     * Turns an asset with no owning title into a NoTitleForAnAssetException, so callers never see
     * a null title id.
     */
    private Long getTitleIdByAssetId(Long rootAssetId){
        Long titleId = titleManager.getIDByAssetID(rootAssetId);
        if(titleId == null) {
           throw new NoTitleForAnAssetException("No title found with asset id: " + rootAssetId);
        }

        return titleId;
    }

    /**
     * Collects every asset in the tree whose first URL field ends in exactly fileURI, compared
     * with case-sensitive equals; assets without a URL field or with a null value are skipped.
     */
    private List<Asset> findAssetsWithFileName(String fileURI, Asset asset) {
        List<Asset> result = new ArrayList<>();
        for (final Asset descAsset : asset.getAllAssets(false)) {
            Field field = descAsset.getFirstField(FieldName.URL.toString());
            if (field == null) {
                continue;
            }
            if ((field.getValue() != null) && (getAssetFileName(field.getValue()).equals(fileURI))) {
                result.add(descAsset);
            }
        }
        return result;
    }

    private String getAssetFileName(String fileURI) {
        // Only '/' is treated as a separator, so "a/b/c.mxf" gives "c.mxf", a value without '/' is
        // returned whole, and a trailing '/' gives an empty name.
        int pathSeperaterIndex = fileURI.lastIndexOf("/");
        if (pathSeperaterIndex < 0) {
            return fileURI;
        } else {
            return fileURI.substring(pathSeperaterIndex + 1, fileURI.length());
        }
    }

    private void checkLicense() {
        // Asks whether a master title may be created using an empty filter; the return value is
        // not used here.
        LicenseManager.getInstance().canCreateMasterTitle(LicenseFilter.newBuilder().buildEmptyFilter());
    }
}
