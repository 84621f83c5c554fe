/*
 * Takes in arriving media files, metadata documents, packages of metadata plus content files,
 * program lists and planners, and matches each to an existing title or builds a new one. The match
 * is found through the identifiers that a spec handler reads from the metadata document, or
 * through an asset id the caller passes in. The collaborating services are resolved in start(), so
 * start() must run before any ingest call. Each synchronized entry point hands its work to a
 * private method marked @Transactional. Those methods record arrived files as original-file
 * entries carrying size and URL, save titles through the title manager and send status messages
 * tied to the title's planner. The create and update paths also run inside an AssetsManager
 * thread-local transaction that is committed only when the whole body completes.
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
 * Implementation of {@link IPMMService} interface
 */
public class PMMService implements IPMMService {

  private final static Logger logger = Logger.getLogger(PMMService.class);

  /**
   * Read by getPartnerId. The value of the first field at this path on the merged asset is the
   * provider id that selects the partner for a new title.
   */
  private static final String ASSET_PROVIDER_ID_XPATH = "/Fields/ProviderInfo/Identifier/Id";

  private static final String MSG_FAILED_GET_ASSET_IDENTIFIER = "Failed to get asset identifiers from the metadata document.";
  /**
   * Whenever SpecHandlerFactory returns no handler for a document, this text is thrown in a
   * RuntimeException rather than a PMMException. Callers that catch only PMMException therefore do
   * not see it, except in isTitleWithCompleteKey and checkForDuplicateTitles, whose catch-all
   * blocks wrap it.
   */
  private static final String MSG_FAILED_GET_SPEC_HANDLER = "Failed to identify a specification plugin. Check your license or the specification plugin";

  /**
   * These collaborators stay null until start() assigns them, so an ingest call made before
   * start() fails at its first use of one of them.
   */
  private ITitleManager titleManager;
  private TitleStatusService statusService;
  private ISchedulePersistenceService schedulePersistenceService;
  private IScheduleSearchService scheduleSearchService;
  private IPartnerManagement partnerManagement;
  private IContentClassService contentClassService;

  /**
   * Unlike the fields above, this is resolved by a field initializer when the object is
   * constructed, not in start(). It therefore holds whatever the default registry returned at that
   * moment.
   */
  ITitleSearchService titleSearchService = ServiceRegistry.getDefault()
      .lookup(ITitleSearchService.class);

  @Override
  public String getServiceName() {
    return "PMM Service";
  }

  @Override
  public void start() {
    // Every ingest path reads these services. A fresh TitleStatusService is created on each call
    // to start().
    ServiceRegistry registry = ServiceRegistry.getDefault();
    titleManager = registry.lookup(ITitleManager.class);
    statusService = new TitleStatusService();
    schedulePersistenceService = registry
        .lookup(ISchedulePersistenceService.class);
    scheduleSearchService = registry
        .lookup(IScheduleSearchService.class);
    partnerManagement = registry.lookup(IPartnerManagement.class);
    contentClassService = registry.lookup(IContentClassService.class);
  }

  @Override
  public void stop() {
    // No stop operations provided
  }

  /**
   * Like the other synchronized entry points, this shares the instance lock, so assets, metadata,
   * packages, program lists and planners are ingested one at a time on a given service object.
   */
  @Override
  @Deprecated
  public synchronized AssetMapInfo assetArrived(String filePath, String externalIdValue,
      Long assetTitleId, Long assetId, String componentName, String entityName,
      String entityInstanceId) throws PMMException, TitleValidationException {
    return assetArrivedTransactional(filePath, externalIdValue, assetTitleId, assetId, componentName, entityName,
        entityInstanceId);
  }

  /**
   * Maps an arrived file to an asset of an existing title, within a
   * transaction.
   */
  @Transactional
  private AssetMapInfo assetArrivedTransactional(String filePath, String externalIdValue,
      Long assetTitleId, Long assetId, String componentName, String entityName,
      String entityInstanceId) throws PMMException, TitleValidationException {

    // Only the last path element is used for searching. For example, "in/new/clip.ts" gives
    // "clip.ts".
    String fileName = new File(filePath).getName();
    String assetType = "";

    Title rootTitle = null;
    boolean validationSuccess = true;

    com.sysavio.metadatamanager.model.File mappedFile = null;
    // There are two modes. Without an asset id, the file is looked up by name and external id, and
    // exactly one hit must come back to supply both the title and the asset. With an asset id, the
    // title is loaded from assetTitleId.
    if (assetId == null) {
      List<FileSearchResult> searchResults = titleSearchService.findAssetWithFileName(fileName,
          externalIdValue);
      // A null or empty result returns NO_MATCH, and two or more hits return MULTIPLE_MATCHES. In
      // both cases nothing is loaded or saved.
      if ((searchResults == null) || (searchResults.isEmpty())) {
        return new AssetMapInfo(AssetMapInfo.Status.NO_MATCH);
      }
      else if (searchResults.size() > 1) {
        return new AssetMapInfo(AssetMapInfo.Status.MULTIPLE_MATCHES);
      }

      rootTitle = titleManager.getForUpdate(searchResults.get(0).getTitleId());
      assetId = searchResults.get(0).getAssetId();
    }
    else {
      // Any failure while loading the title is reported as a PMMException carrying the original
      // message.
      try {
        rootTitle = titleManager.getForUpdate(assetTitleId);
      }
      catch (Exception e) {
        String msg = "Failed to read the Title from the persistence service, error: "
            + e.getMessage();
        throw new PMMException(msg);
      }

      if (null == rootTitle) {
        String msg = "Did not get a Title from the persistence service.";
        throw new PMMException(msg);
      }
    }

    // Only the direct relations of the root asset are searched, and the first relation whose
    // target id equals assetId wins. An asset that hangs deeper in the tree is not found, and the
    // call ends with NO_MATCH.
    for (Relation r : rootTitle.getAsset().getRelations()) {
      // getId() returns a primitive long, so assetId is unboxed and the ids compare by value.
      if (r.getTargetAsset().getId() == assetId) {
        assetType = r.getTargetAsset().getAssetType();
        mappedFile = mapFileForExistingTitle(filePath, r.getTargetAsset(), rootTitle);
        break;
      }
    }
    // Returning here, before the save, leaves the loaded title unchanged in storage.
    if (mappedFile == null) {
      return new AssetMapInfo(AssetMapInfo.Status.NO_MATCH);
    }

    ITitleActionSource source = getSource(componentName, entityName, entityInstanceId);
    // The saved instance replaces rootTitle, so the id and status reported below come from what
    // was persisted.
    ISavedTitle savedTitle = titleManager.save(rootTitle, source);
    rootTitle = savedTitle.getTitle();
    // A saved status of DRAFT makes validationSuccess false. Any other status makes it true.
    validationSuccess = !TitleStatus.DRAFT.equals(rootTitle.getStatus());

    // The earliest upcoming planner is preferred, and a past planner is used only when none is
    // upcoming. If neither exists, null is passed on to the status message as is.
    Long plannerId = scheduleSearchService.findEarliestUpcomingPlannerId(rootTitle);
    if (plannerId == null) {
      plannerId = scheduleSearchService.findPastPlannerId(rootTitle);
    }
    statusService
        .sendAssetReceivedStatus(rootTitle, assetType, plannerId, componentName, entityName,
            entityInstanceId);

    AssetMapInfo mapInfo = new AssetMapInfo(AssetMapInfo.Status.MATCHED_TITLE_UPDATED);
    // mappedFile is not null here, since an unmatched asset id returned before the save.
    mapInfo.addMappedTitle(rootTitle.getId(), mappedFile.getId(), validationSuccess, assetType);

    return mapInfo;
  }

  /**
   * Parses the metadata file and uses each identifier's root asset in turn to look for an existing
   * title; the first identifier that resolves ends the search. If a lookup throws SearchException
   * and createIfNotExist is false, the call returns TITLES_NOT_FOUND at once; otherwise the next
   * identifier is tried.
   */
  @Override
  @Deprecated
  public synchronized MetadataMapInfo metadataArrived(String filePath, Long assetId,
      boolean createIfNotExist, String sourceComponentName,
      String sourceEntityName, String entityInstanceId) throws PMMException, TitleValidationException {

    Document document = createDocument(filePath);
    ISpecHandler specHandler = SpecHandlerFactory.getInstance(document);

    // A document that no spec handler recognizes stops the call here, before any identifiers are
    // read.
    if (specHandler == null) {
      throw new RuntimeException(MSG_FAILED_GET_SPEC_HANDLER);
    }

    List<IIdentifier> identifiers = null;
    try {
      identifiers = specHandler.getIdentifiers(document);
    } catch (Exception e) {
      throw new PMMException(MSG_FAILED_GET_ASSET_IDENTIFIER, e);
    }

    Title matchingTitle = null;
    for (IIdentifier id : identifiers) {
      try {
        Asset rootAsset = id.getAsset();
        matchingTitle = titleManager.get(getTitleIdByAssetId(rootAsset.getId()));
        break;
      } catch (SearchException e) {
        logger.warn("Exceptions in getting matching title. ", e);

        // so if we don't have to create a title we'll not add it
        if (!createIfNotExist) {
          return new MetadataMapInfo(MetadataMapInfo.Status.TITLES_NOT_FOUND);
        }
      }
    }

    // If no title matched and there is no asset id, a new title is created. Otherwise an existing
    // title is updated: the matched title if there is one, or else the title owning the root of
    // the given asset.
    if (matchingTitle == null && assetId == null) {
      // create new
      return createTitleFromMetadataTransactional(specHandler, document, filePath, sourceComponentName,
          sourceEntityName, entityInstanceId);
    } else {
      // update existing
      if (matchingTitle == null) {

        try {
          // resolve the root asset of the given asset and its title
          ApplicationContext contextCMS = ApplicationContextHelper.getInstance().getContext();
          // The asset is resolved through the bean named "TTVSpecHandler" from the application
          // context held by ApplicationContextHelper.
          ITTVDataModelHandler manager = (ITTVDataModelHandler) contextCMS.getBean("TTVSpecHandler");
          Asset matchingExistingAsset = manager.getAsset(assetId);
          Long rootAssetId = null;

          // A null root means the given asset is itself a root. For example, asset 42 whose root
          // is asset 7 makes assetId 7, and the title is then looked up by asset 7.
          if (matchingExistingAsset.getRoot() == null) {
            rootAssetId = matchingExistingAsset.getId();
          } else {
            rootAssetId = matchingExistingAsset.getRoot().getId();
          }

          // Overwriting assetId means the later merge targets the root asset rather than the child
          // the caller named.
          assetId = rootAssetId;

          matchingTitle = titleManager.get(getTitleIdByAssetId(rootAssetId));
        } catch (SearchException e) {
          throw new PMMException(e.getLocalizedMessage(), e);
        }

      }

      // assetId here is the caller's id, the resolved root id, or null when an identifier matched
      // and no id was given. A null id makes the update merge by the document's own identifiers.
      return updateTitleFromMetadataTransactional(matchingTitle, assetId, specHandler, document, filePath,
          sourceComponentName, sourceEntityName, entityInstanceId);
    }
  }

  /**
   * Create a title from metadata file.
   * 
   * The method is annotated as {@link Transactional}: if no transaction is
   * active a new one is started, committed on exit and rolled back on any
   * exception.
   * 
   * @param specHandler
   * @param document
   * @param filePath
   * @param sourceComponentName
   * @param sourceEntityName
   * @param entityInstanceId
   * @return
   * @throws PMMException
   * @throws TitleValidationException
   */
  @Transactional
  private MetadataMapInfo createTitleFromMetadataTransactional(ISpecHandler specHandler, Document document,
      String filePath, String sourceComponentName, String sourceEntityName,
      String entityInstanceId) throws PMMException, TitleValidationException {

    // This runs before the AssetsManager transaction begins, so if the license manager throws,
    // there is nothing to roll back.
    checkLicense();

    // The status starts as TITLES_MERGED and can only change to DUPLICATE_ASSETS_FOUND. Nothing
    // resets it, so one asset that needs manual mapping marks the whole result.
    MetadataMapInfo mapInfo = new MetadataMapInfo(MetadataMapInfo.Status.TITLES_MERGED);

    // Every begin is paired with a commit or rollback in the finally block. saveSuccessful is set
    // only as the last step of the try, so any exception, including TitleValidationException from
    // the save, leads to rollback.
    AssetsManager.getThreadLocalInstance().beginTransaction();

    boolean saveSuccessful = false;
    try {

      List<Asset> mergedAssets = null;
      try {
        mergedAssets = specHandler.createNewAssetWithoutSave(document);
      } catch (Exception e) {
        throw new PMMException("Failed to save the title: " + e.getMessage(), e);
      }

      // A null list skips the loop, so the transaction still commits and the result holds no
      // titles.
      if (mergedAssets != null) {
        for (Asset mergedAsset : mergedAssets) {

          // The metadata file itself is recorded as an original file on the merged asset before
          // any content files are matched to it.
          mapFileForNewTitle(filePath, mergedAsset);

          // Passing no title makes mapFiles attach matched files to the assets themselves, as this
          // title does not yet exist.
          MapFilesInfo mapFilesInfo = mapFiles(mergedAsset, null);

          List<Asset> mappedAssets = mapFilesInfo.getMappedAssets();
          List<Asset> duplicateAssets = mapFilesInfo.getDuplicateAssets();
          // The title is saved before the progress messages, because the messages and the result
          // use its id and planner.
          Title assetTitle = new Title();
          boolean validationSuccess = createTitle(assetTitle, mergedAsset, sourceComponentName,
              sourceEntityName, entityInstanceId);

          sendProgressUpdateMetadataArrived(sourceComponentName, sourceEntityName, entityInstanceId,
              mappedAssets, assetTitle);

          // Each entry has the form type:id. For example, asset type T with id 15 gives "T:15".
          List<String> mappedAssetsInfo = new ArrayList<String>();
          for (Asset asset : mappedAssets) {
            mappedAssetsInfo.add(asset.getAssetType() + ":" + asset.getId());
          }
          mapInfo.addMappedTitle(assetTitle.getId(), validationSuccess, mappedAssetsInfo);

          // Names and ids are two parallel lists: the entry at index i of each describes the same
          // duplicate asset.
          List<String> duplicateAssetNames = new ArrayList<String>();
          List<String> duplicateAssetIds = new ArrayList<String>();
          for (Asset asset : duplicateAssets) {
            duplicateAssetNames.add(asset.getAssetType());
            duplicateAssetIds.add(String.valueOf(asset.getId()));
          }
          mapInfo.addDuplicateAssets(assetTitle.getId(), duplicateAssetNames, duplicateAssetIds);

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
        // A failing rollback is only logged. Rethrowing it from the finally block would hide the
        // exception that caused the rollback.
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
   * Fills in the new title's asset, partner and default content class, saves it, and returns false
   * when the saved status is DRAFT. Callers read the id from assetTitle afterwards, not from the
   * saved instance.
   */
  private boolean createTitle(Title assetTitle, Asset mergedAsset,
      String sourceComponentName, String sourceEntityName, String entityInstanceId)
      throws TitleValidationException, PMMException {

    boolean validationSuccess = true;
    try {
      assetTitle.setAsset(mergedAsset);
      // A PMMException from getPartnerId, such as a missing provider id, is not caught here and
      // propagates unchanged.
      assetTitle.setPartnerId(getPartnerId(mergedAsset));
      assetTitle.setContentClassId(contentClassService.getDefaultContentClassId());
      ITitleActionSource source = getSource(sourceComponentName, sourceEntityName, entityInstanceId);
      ISavedTitle savedTitle = titleManager.save(assetTitle, source);
      validationSuccess = !TitleStatus.DRAFT.equals(savedTitle.getTitle().getStatus());
    } catch (ContentClassPersistenceException e) {
      this.logger.error("It was not possible to obtain te default content class id.", e);
      throw new PMMException("It was not possible to obtain te default content class id.", e);
    }
    return validationSuccess;

  }

  /**
   * Same steps as createTitle, but saves through savePlannerTitle, reports no draft status, and
   * logs ingest metrics once the save returns.
   */
  private void createPlannerTitle(Title assetTitle, Asset mergedAsset,
      String sourceComponentName, String sourceEntityName, String entityInstanceId)
      throws TitleValidationException, PMMException {

    try {
      assetTitle.setAsset(mergedAsset);
      assetTitle.setPartnerId(getPartnerId(mergedAsset));
      assetTitle.setContentClassId(contentClassService.getDefaultContentClassId());
      ITitleActionSource source = getSource(sourceComponentName, sourceEntityName, entityInstanceId);
      titleManager.savePlannerTitle(assetTitle, source);

      TitleUtil.buildTitleMetricsLog(assetTitle, TitleOperationTypeEnum.Ingested);
    } catch (ContentClassPersistenceException e) {
      this.logger.error("It was not possible to obtain te default content class id.", e);
      throw new PMMException("It was not possible to obtain te default content class id.", e);
    }

  }

  /**
   * Gets the id of the source or self partner for the provider id found in the
   * merged asset.
   * 
   * @param mergedAsset
   * @throws PMMException
   */
  private Long getPartnerId(Asset mergedAsset) throws PMMException {

    if (mergedAsset == null) {
      throw new PMMException("Merged asset is null");
    }

    // A missing field is rejected. A present field is used as is, even when its value is empty.
    Field fieldProviderId = mergedAsset.getFirstField(PMMService.ASSET_PROVIDER_ID_XPATH);
    if (fieldProviderId == null) {
      throw new PMMException("The asset has no providerId");
    }

    String providerIdValue = fieldProviderId.getValue();

    // A source-or-self partner is accepted here, whereas validatePlanner asks only for a source
    // partner.
    Partner partner = partnerManagement.getSourceOrSelfPartner(providerIdValue);

    return partner.getId();
  }

  /**
   * Update an existing title from metadata file, within a transaction.
   * 
   * @param matchingTitle
   * @param assetId
   * @param specHandler
   * @param document
   * @param filePath
   * @param sourceComponentName
   * @param sourceEntityName
   * @param entityInstanceId
   * @return
   * @throws PMMException
   */
  @Transactional
  private MetadataMapInfo updateTitleFromMetadataTransactional(Title matchingTitle, Long assetId,
      ISpecHandler specHandler,
      Document document, String filePath, String sourceComponentName, 
      String sourceEntityName, String entityInstanceId) throws PMMException, TitleValidationException {

    MetadataMapInfo mapInfo = new MetadataMapInfo(MetadataMapInfo.Status.TITLES_MERGED);

    // The title is reloaded for update before the AssetsManager transaction begins. The reloaded
    // instance replaces the caller's copy for the rest of the method.
    matchingTitle = titleManager.getForUpdate(matchingTitle.getId());
    AssetsManager.getThreadLocalInstance().beginTransaction();
    boolean saveSuccessful = false;
    try {

      List<Asset> mergedAssets = null;
      try {
        // With no asset id, the handler merges by the document's own identifiers. With an id, it
        // merges into that asset.
        if (assetId == null) {
          mergedAssets = specHandler.mergeWithoutSave(document);
        } else {
          mergedAssets = specHandler.mergeWithoutSave(assetId, document);
        }
      } catch (Exception e) {
        throw new PMMException("Failed to save the title: " + e.getMessage(), e);
      }

      if (mergedAssets != null) {
        for (Asset mergedAsset : mergedAssets) {

          // The metadata file is recorded on the existing title against the merged asset.
          mapFileForExistingTitle(filePath, mergedAsset, matchingTitle);

          // Files found by mapFiles are attached to the existing title rather than to the assets.
          MapFilesInfo mapFilesInfo = mapFiles(mergedAsset, matchingTitle);

          List<Asset> mappedAssets = mapFilesInfo.getMappedAssets();
          List<Asset> duplicateAssets = mapFilesInfo.getDuplicateAssets();

          boolean validationSuccess = updateTitle(matchingTitle, mergedAsset, sourceComponentName,
              sourceEntityName, entityInstanceId);

          sendProgressUpdateMetadataArrived(sourceComponentName, sourceEntityName, entityInstanceId,
              mappedAssets, matchingTitle);

          List<String> mappedAssetsInfo = new ArrayList<String>();
          for (Asset asset : mappedAssets) {
            mappedAssetsInfo.add(asset.getAssetType() + ":" + asset.getId());
          }
          mapInfo.addMappedTitle(matchingTitle.getId(), validationSuccess, mappedAssetsInfo);

          List<String> duplicateAssetNames = new ArrayList<String>();
          List<String> duplicateAssetIds = new ArrayList<String>();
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
   * Sets the merged asset on the title and saves it.
   * 
   * @return true if the saved title is not a draft
   * @throws TitleValidationException
   */
  private boolean updateTitle(Title matchingTitle, Asset mergedAsset, String sourceComponentName,
      String sourceEntityName, String entityInstanceId) throws TitleValidationException{


    // The title's asset is replaced by the merged asset before saving. The return value is the
    // same not-DRAFT check that createTitle makes.
    matchingTitle.setAsset(mergedAsset);

    ITitleActionSource source = getSource(sourceComponentName, sourceEntityName, entityInstanceId);
    ISavedTitle savedTitle = titleManager.save(matchingTitle, source);
    boolean validationSuccess = !TitleStatus.DRAFT.equals(savedTitle.getTitle().getStatus());

    return validationSuccess;

  }

  /**
   * Mirrors updateTitle for planner ingest: it saves through savePlannerTitle and returns no
   * validation result.
   */
  private void updatePlannerTitle(Title matchingTitle, Asset mergedAsset,
      String sourceComponentName, String sourceEntityName, String entityInstanceId)
      throws TitleValidationException {

    matchingTitle.setAsset(mergedAsset);
    ITitleActionSource source = getSource(sourceComponentName, sourceEntityName, entityInstanceId);
    titleManager.savePlannerTitle(matchingTitle, source);

  }

  /**
   * Looks up the planner once and sends one metadata-received message, then one asset-received
   * message per mapped asset. For example, two mapped assets give three messages, all with the
   * same planner id.
   */
  private void sendProgressUpdateMetadataArrived(String sourceComponentName,
      String sourceEntityName, String entityInstanceId, List<Asset> mappedAssets, Title assetTitle) {
    Long plannerId = scheduleSearchService.findEarliestUpcomingPlannerId(assetTitle);
    if (plannerId == null) {
      plannerId = scheduleSearchService.findPastPlannerId(assetTitle);
    }
    statusService.sendMetadataReceivedStatus(assetTitle, plannerId, sourceComponentName, sourceEntityName,
        entityInstanceId);

    for (Asset asset : mappedAssets) {
      statusService.sendAssetReceivedStatus(assetTitle, asset.getAssetType(),
          plannerId, sourceComponentName, sourceEntityName, entityInstanceId);
    }
  }

  /**
   * Any failure, whether reading the content or parsing it, becomes a PMMException naming the
   * path. The text is parsed as UTF-8 bytes.
   */
  private Document createDocument(String filePath) throws PMMException {
    Document document = null;
    try {
      String content = ContentServerUtil.getFileContent(filePath);

      DocumentBuilder docBuilder = XmlUtil.borrowDocumentBuilder();
      document = docBuilder.parse(IOUtils.toInputStream(content, "UTF-8"));
    } catch (Exception e) {
      throw new PMMException("Unable to parse the metadata file: " + filePath, e);
    }
    return document;
  }

  /**
   * For each asset in the tree that names a file, it looks for unmapped files with that name. No
   * hit leaves the asset alone. Several hits mark it as a duplicate and set manual mapping.
   * Exactly one hit moves that file to the mapped directory and records it on the asset or on the
   * given title.
   */
  private MapFilesInfo mapFiles(Asset rootAsset, Title existingTitle) {
    MapFilesInfo result = new MapFilesInfo();

    String pathFilterValue = PMMUtil.getPathFilterFieldValue(rootAsset);
    String fs = null;
    // A blank filter leaves fs null. Otherwise the filter is wrapped in separators; on a system
    // using "/", "incoming" becomes "/incoming/".
    if (pathFilterValue != null && pathFilterValue.trim().length() > 0) {
      fs = File.separator + pathFilterValue + File.separator;
    }

    List<Asset> mappedAssets = new ArrayList<Asset>();
    List<Asset> duplicateAssets = new ArrayList<Asset>();

    for (Asset asset : rootAsset.getAllAssets(false)) {
      String assetFileName = TitleUtil.getFileName(asset);

      if (assetFileName == null) {
        continue;
      }

      List<String> unmappedFiles = null;
      // A lookup error is logged and unmappedFiles stays null, so that asset is skipped and the
      // others are still processed.
      try {
        unmappedFiles = AssetsManager.getThreadLocalInstance().getUnmappedFiles(
            assetFileName, fs);
      } catch (Exception e) {
        logger.error("Exception when trying to get unmapped file with name: " + assetFileName, e);
      }

      if (unmappedFiles == null) {
        continue;
      }

      if (unmappedFiles.size() > 1) {
        result.setManualMappingRequired(true);
        duplicateAssets.add(asset);
        continue;
      }
      else if (unmappedFiles.size() == 1) {
        String unmappedFile = unmappedFiles.get(0);

        String mappedFile = null;
        // If the move fails, mappedFile stays null, and the asset is neither recorded nor counted
        // as mapped.
        try {
          mappedFile = AssetsManager.getThreadLocalInstance().moveToMappedFilesDirectory(
              unmappedFile);
        } catch (Exception e) {
          logger.error("Unable to move unmapped asset to mapped assets directory. Mapping ignored. Unmapped asset path: "
              + unmappedFile, e);
        }

        if (mappedFile != null) {

          if (existingTitle == null) {
            mapFileForNewTitle(mappedFile, asset);
          }
          else {
            mapFileForExistingTitle(mappedFile, asset, existingTitle);
          }

          mappedAssets.add(asset);

          logger.debug("Mapped file: " + mappedFile + " to asset: " + asset);
        }
      }
    }

    result.setMappedAssets(mappedAssets);
    result.setDuplicateAssets(duplicateAssets);
    return result;
  }

  /**
   * Matches each content file to exactly one asset in the tree by comparing file names. Files with
   * no match are skipped, and a file matching several assets aborts the whole call with a
   * PMMException. If two files match the same asset, the later put replaces the earlier file in
   * the returned map.
   */
  private Map<Asset, com.sysavio.metadatamanager.model.File> mapContentFiles(
      Asset rootAsset, List<String> contentFiles, Title existingTitle) throws PMMException {

    Map<Asset, com.sysavio.metadatamanager.model.File> mappedAssets = new HashMap<Asset, com.sysavio.metadatamanager.model.File>();

    for (String contentFile : contentFiles) {
      logger.debug("assetFilePath=" + contentFile);

      // use File class here, since contentFile could have / or \ separators
      // depending on the OS
      String fileName = new File(contentFile).getName();
      // Comparison is by bare file name against the part of each asset's URL field after the last
      // "/".
      List<Asset> existingAssets = findAssetsWithFileName(fileName, rootAsset);
      if (existingAssets.size() == 0) {
        logger.debug("No assets found with assetFilePath=" + contentFile);
        continue;
      }

      if (existingAssets.size() > 1) {
        logger.debug(existingAssets.size() + " assets found with assetFilePath=" + contentFile);
        throw new PMMException("Multiple matching assets found for file: " + contentFile);
      }

      Asset mappedAsset = existingAssets.get(0);
      logger.debug("single asset found with assetFilePath=" + contentFile);

      com.sysavio.metadatamanager.model.File content = null;
      if (existingTitle == null) {
        content = mapFileForNewTitle(contentFile, mappedAsset);
      }
      else {
        content = mapFileForExistingTitle(contentFile, mappedAsset, existingTitle);
      }
      mappedAssets.put(mappedAsset, content);
    }
    return mappedAssets;
  }

  /**
   * Follows the same matching as metadataArrived, but existingTitleId names a title directly, so
   * there is no root-asset resolution.
   */
  @Override
  @Deprecated
  public synchronized TitleMapInfo packageArrived(String xmlPath, List<String> contentFiles,
      Long existingTitleId, boolean createIfNotExist, String sourceComponentName,
      String sourceEntityName, String entityInstanceId) throws PMMException, TitleValidationException {

    Document document = createDocument(xmlPath);
    ISpecHandler specHandler = SpecHandlerFactory.getInstance(document);

    if (specHandler == null) {
      throw new RuntimeException(MSG_FAILED_GET_SPEC_HANDLER);
    }

    List<IIdentifier> identifiers = null;
    try {
      identifiers = specHandler.getIdentifiers(document);
    } catch (Exception e) {
      throw new PMMException(MSG_FAILED_GET_ASSET_IDENTIFIER, e);
    }

    Title matchingTitle = null;
    for (IIdentifier id : identifiers) {
      try {
        Asset rootAsset = id.getAsset();
        matchingTitle = titleManager.get(this.getTitleIdByAssetId(rootAsset.getId()));
        break;
      } catch (SearchException e) {
        logger.warn("Exceptions in getting matching title. ", e);

        // so if we don't have to create a title we'll not add it
        if (!createIfNotExist) {

          return new TitleMapInfo(TitleMapInfo.Status.TITLES_NOT_FOUND);
        }
      }
    }
    // Creates a new title when nothing matched and no title id was given. Otherwise it updates the
    // matched title, or else the one with existingTitleId.
    if (matchingTitle == null && existingTitleId == null) {
      // create new
      return createTitleFromPackageTransactional(specHandler, document, xmlPath, contentFiles,
          sourceComponentName,
          sourceEntityName, entityInstanceId);
    } else {
      // update existing
      if (matchingTitle == null) {
        matchingTitle = titleManager.get(existingTitleId);
      }
      return updateTitleFromPackageTransactional(matchingTitle, existingTitleId, specHandler,
          document, xmlPath, contentFiles, sourceComponentName, sourceEntityName,
          entityInstanceId);
    }

  }

  /**
   * Create a new Title from Package, the transaction starts here if one does
   * not exists. The license is checked before any title is created.
   * 
   * @param specHandler
   * @param document
   * @param xmlPath
   * @param contentFiles
   * @param sourceComponentName
   * @param sourceEntityName
   * @param entityInstanceId
   * @return
   * @throws PMMException
   * @throws TitleValidationException
   */
  @Transactional
  private TitleMapInfo createTitleFromPackageTransactional(ISpecHandler specHandler, Document document,
      String xmlPath, List<String> contentFiles, String sourceComponentName, 
      String sourceEntityName, String entityInstanceId) throws PMMException,
      TitleValidationException {

    checkLicense();

    TitleMapInfo mapInfo = new TitleMapInfo(TitleMapInfo.Status.TITLES_MERGED);

    // The begin is paired with the commit or rollback in the finally block. A PMMException from
    // mapContentFiles when a file has several matches therefore rolls back the assets transaction.
    AssetsManager.getThreadLocalInstance().beginTransaction();
    boolean saveSuccessful = false;
    try {
      List<Asset> mergedAssets = null;
      try {
        mergedAssets = specHandler.createNewAssetWithoutSave(document);
      } catch (Exception e) {
        throw new PMMException("Failed to save the title: " + e.getMessage(), e);
      }

      if (mergedAssets != null) {
        for (Asset mergedAsset : mergedAssets) {

          // The XML file is recorded on the merged asset before the content files, so it is
          // attached even if no content file matches.
          mapFileForNewTitle(xmlPath, mergedAsset); // map the XML file itself

          Map<Asset, com.sysavio.metadatamanager.model.File> mappedAssets = mapContentFiles(
              mergedAsset, contentFiles, null);

          Title assetTitle = new Title();

          boolean validationSuccess = createTitle(assetTitle, mergedAsset, sourceComponentName,
              sourceEntityName, entityInstanceId);

          sendProgressUpdatePackageArrived(sourceComponentName, sourceEntityName, entityInstanceId,
              mappedAssets, assetTitle);

          // The map of asset to recorded file is added to the result together with the title id
          // and the draft check.
          mapInfo.addMappedTitle(assetTitle.getId(), validationSuccess, mappedAssets);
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
   * Same messages as sendProgressUpdateMetadataArrived, but it iterates over the keys of the
   * mapped-asset map. Each asset therefore gets one asset-received message, however many files
   * matched it.
   */
  private void sendProgressUpdatePackageArrived(String sourceComponentName,
      String sourceEntityName, String entityInstanceId,
      Map<Asset, com.sysavio.metadatamanager.model.File> mappedAssets, Title assetTitle) {
    Long plannerId = scheduleSearchService.findEarliestUpcomingPlannerId(assetTitle);
    if (plannerId == null) {
      plannerId = scheduleSearchService.findPastPlannerId(assetTitle);
    }
    statusService.sendMetadataReceivedStatus(assetTitle, plannerId, sourceComponentName, sourceEntityName,
        entityInstanceId);

    for (Asset asset : mappedAssets.keySet()) {
      statusService.sendAssetReceivedStatus(assetTitle, asset.getAssetType(), plannerId, sourceComponentName,
          sourceEntityName, entityInstanceId);
    }
  }

  /**
   * 
   * @param matchingTitle
   * @param titleId
   * @param specHandler
   * @param document
   * @param xmlPath
   * @param contentFiles
   * @param sourceComponentName
   * @param sourceEntityName
   * @param entityInstanceId
   * @return
   * @throws PMMException
   * @throws TitleValidationException
   */
  @Transactional
  private TitleMapInfo updateTitleFromPackageTransactional(Title matchingTitle, Long titleId,
      ISpecHandler specHandler,
      Document document, String xmlPath, List<String> contentFiles, String sourceComponentName,
      String sourceEntityName,
      String entityInstanceId) throws PMMException, TitleValidationException {

    TitleMapInfo mapInfo = new TitleMapInfo(TitleMapInfo.Status.TITLES_MERGED);

    // A given title id takes precedence over the identifier match. Either way the title is
    // reloaded for update before the assets transaction begins.
    if (titleId != null) {
      matchingTitle = titleManager.getForUpdate(titleId);
    } else {
      matchingTitle = titleManager.getForUpdate(matchingTitle.getId());
    }

    AssetsManager.getThreadLocalInstance().beginTransaction();
    boolean saveSuccessful = false;
    try {

      List<Asset> mergedAssets = null;
      try {
        // Without a title id, the merge is driven by the document's identifiers. With one, it goes
        // into the root asset of the reloaded title.
        if (titleId == null) {
          mergedAssets = specHandler.mergeWithoutSave(document);
        } else {
          Long assetId = matchingTitle.getAsset().getId();
          mergedAssets = specHandler.mergeWithoutSave(assetId, document);
        }
      } catch (Exception e) {
        throw new PMMException("Failed to save the title: " + e.getMessage(), e);
      }

      if (mergedAssets != null) {
        for (Asset mergedAsset : mergedAssets) {

          mapFileForExistingTitle(xmlPath, mergedAsset, matchingTitle); // map
                                                                        // the
                                                                        // XML
                                                                        // file
                                                                        // itself

          Map<Asset, com.sysavio.metadatamanager.model.File> mappedAssets = mapContentFiles(
              mergedAsset, contentFiles, matchingTitle);

          boolean validationSuccess = updateTitle(matchingTitle, mergedAsset, sourceComponentName,
              sourceEntityName, entityInstanceId);

          sendProgressUpdatePackageArrived(sourceComponentName, sourceEntityName, entityInstanceId,
              mappedAssets, matchingTitle);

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
  public synchronized PlannerIngestInfo programListArrived(Collection<Title> titles, String componentName,
      String entityName, String instanceId)
      throws PMMException {
    return programListArrivedTransactional(titles, componentName, entityName, instanceId);
  }

  /**
   * The first title alone decides whether duplicates are checked: only when all of its identifiers
   * are complete. Every title is then created or updated as a regular, non-planner title.
   */
  @Transactional
  private PlannerIngestInfo programListArrivedTransactional(Collection<Title> titles, String componentName,
      String entityName, String instanceId)
      throws PMMException {
    // A null or empty collection is rejected with IllegalArgumentException before any parsing
    // takes place.
    if (titles == null || titles.isEmpty()) {
      throw new IllegalArgumentException("Titles collection is null or empty");
    }

    Title firstTitle = titles.iterator().next();
    boolean firstTitleHasCompleteKey = isTitleWithCompleteKey(firstTitle);

    if (firstTitleHasCompleteKey) {
      checkForDuplicateTitles(titles);
    }

    PlannerIngestInfo result = new PlannerIngestInfo();
    // Any failure while parsing or saving, including TitleValidationException, stops the loop and
    // is rethrown as a PMMException. Titles handled earlier in the loop are not undone here.
    try {
      DocumentBuilder docBuilder = XmlUtil.borrowDocumentBuilder();
      for (Title t : titles) {
        String metadataContent = t.getMetadataContent();
        InputSource is = new InputSource(new StringReader(metadataContent));
        Document metadataDoc = docBuilder.parse(is);

        List<Title> persistedTitles = createOrUpdateTitles(metadataDoc, componentName,
            entityName, instanceId, false);

        for (Title persistedTitle : persistedTitles) {
          result.addSavedTitle(persistedTitle.getId());
        }

      }
    } catch (Exception e) {
      throw new PMMException("Saving titles failed | Reason: " + e.getMessage(), e);
    }
    return result;
  }

  /**
   * Every planner is validated before any is saved. Validation also sets each planner's source
   * partner id and records whether its first title has a complete key.
   */
  @Override
  public synchronized PlannerIngestInfo plannersArrived(Collection<Planner> planners, String componentName,
      String entityName, String instanceId) throws PMMException {
    if (planners == null || planners.isEmpty()) {
      throw new IllegalArgumentException("Planners collection is null or empty");
    }

    // Copying to an array fixes the order, so completeKeys[i] always belongs to
    // incomingPlanners[i].
    Planner[] incomingPlanners = planners.toArray(new Planner[planners.size()]);
    boolean[] completeKeys = new boolean[planners.size()];

    for (int i = 0; i < planners.size(); i++) {
      completeKeys[i] = validatePlanner(incomingPlanners[i]);
    }

    return plannersArrivedTransactional(incomingPlanners, completeKeys, componentName, entityName, instanceId);
  }

  @Transactional
  private PlannerIngestInfo plannersArrivedTransactional(Planner[] planners,
      boolean[] completeKeys, String componentName, String entityName, String instanceId) throws PMMException {
    PlannerIngestInfo result = new PlannerIngestInfo();

    // Planners are ingested in order, and each array slot is replaced by the saved planner. When
    // plannerArrived throws, the assignment does not happen, so the error message names the
    // incoming planner's provider id and arrival date.
    for (int i = 0; i < planners.length; i++) {
      try {
        planners[i] = plannerArrived(planners[i], completeKeys[i], componentName, entityName, instanceId);

        for (Title t : planners[i].getTitles()) {
          result.addSavedTitle(t.getId());
        }
      } catch (PMMException | RuntimeException re) {
        throw new PMMException("Ingesting planner [Provider ID: " + planners[i].getProviderID() + " | Arrival Date: "
            + planners[i].getArrivalDate() + "] failed | Reason: " + re.getMessage(), re);
      }

    }
    return result;
  }

  /**
   * Finds the stored planner for the same source partner and arrival date, or makes a new one. Its
   * titles are set to the titles created or updated from the incoming metadata, and then it is
   * saved. More than one stored match is rejected.
   */
  private Planner plannerArrived(Planner planner, boolean firstTitleHasCompleteKey, String componentName,
      String entityName, String instanceId) throws PMMException {
    Collection<Planner> matchedPlanners = scheduleSearchService.getPlannersByDate(planner.getSourcePartnerID(), planner
        .getArrivalDate());

    if (matchedPlanners != null && matchedPlanners.size() > 1) {
      throw new PMMException("Multiple planners found for partner [providerid: " + planner.getProviderID()
          + "] and arrival date [" + planner.getArrivalDate() + "]");
    }

    Planner matchedPlanner;

    // An existing planner is reused only when the keys are complete. Titles without a complete key
    // cannot be matched safely, so that case is rejected just below.
    if (matchedPlanners == null || matchedPlanners.isEmpty()) {
      matchedPlanner = new Planner(planner.getSourcePartnerID(), planner.getArrivalDate());
    } else {
      matchedPlanner = matchedPlanners.iterator().next();

      if (!firstTitleHasCompleteKey) {
        throw new PMMException("Planner already exist for [providerid: " + planner.getProviderID()
            + "] and arrival date [" + planner.getArrivalDate() + "] and this planner contain titles that do not have complete key");
      }
    }

    try {
      DocumentBuilder docBuilder = XmlUtil.borrowDocumentBuilder();
      List<Title> newTitles = new ArrayList<Title>();

      for (Title title : planner.getTitles()) {
        String metadataContent = title.getMetadataContent();
        InputSource is = new InputSource(new StringReader(metadataContent));
        Document metadataDoc = docBuilder.parse(is);

        // Each title's metadata may produce several titles. All of them are collected in order as
        // the planner's new titles.
        List<Title> persistedTitles = createOrUpdateTitles(metadataDoc, componentName, entityName, instanceId, true);

        newTitles.addAll(persistedTitles);
      }

      matchedPlanner.setTitles(newTitles);
    } catch (Exception e) {
      throw new PMMException("Adding titles to planner [Provider ID: " + planner.getProviderID() + " | Arrival Date: "
          + planner.getArrivalDate() + "] failed | Reason: " + e.getMessage(), e);
    }

    // The save runs only after every title has been processed. A failure above leaves the planner
    // unsaved.
    schedulePersistenceService.save(matchedPlanner);

    logger.debug("Planner ingested. | Planner: " + matchedPlanner);

    return matchedPlanner;
  }

  /**
   * Rejects a provider id that is null or blank (for example, "  " trims to length 0), a missing
   * arrival date, or an empty title list. It then checks for duplicate titles when the first
   * title's key is complete and stores the source partner's id on the planner.
   */
  private boolean validatePlanner(Planner planner) throws PMMException {
    logger.debug("Ingesting planner. | ProviderID: " + planner.getProviderID() + " Arrival Date: "
        + planner.getArrivalDate());

    if (planner.getProviderID() == null || planner.getProviderID().trim().length() == 0) {
      throw new PMMException("Planner Provider ID cannot be null or empty");
    }
    if (planner.getArrivalDate() == null) {
      throw new PMMException("Planner Arrival Date cannot be null");
    }
    if (planner.getTitles() == null || planner.getTitles().isEmpty()) {
      throw new PMMException("Planner does not have any titles");
    }

    Title firstTitle = planner.getTitles().iterator().next();
    boolean firstTitleHasCompleteKey = isTitleWithCompleteKey(firstTitle);
    if (firstTitleHasCompleteKey) {
      checkForDuplicateTitles(planner.getTitles());
    }

    Partner partner = partnerManagement.getSourcePartner(planner.getProviderID());
    planner.setSourcePartnerID(partner.getId());
    return firstTitleHasCompleteKey;
  }

  /**
   * Returns true only if every identifier of the title is valid, so a document with no identifiers
   * also gives true. Every failure, including a missing spec handler, is wrapped in a
   * PMMException.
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
      for (IIdentifier id : identifiers) {
        // Once result is false, the short-circuit means isValidIdentifier is not called for the
        // remaining identifiers.
        result = result && id.isValidIdentifier();
      }
      return result;

    } catch (Exception e) {
      throw new PMMException("Adding titles failed | Reason: " + e.getMessage(), e);
    }
  }

  /**
   * Two titles count as duplicates when their full identifier sets are equal. For example, titles
   * with {k1, k2} and {k2, k1} clash, while {k1} and {k1, k2} do not. Any incomplete identifier
   * fails the check.
   */
  private void checkForDuplicateTitles(Collection<Title> titles) throws PMMException {
    try {
      DocumentBuilder docBuilder = XmlUtil.borrowDocumentBuilder();

      Set<Set<IIdentifier>> allSets = new HashSet<Set<IIdentifier>>();
      for (Title t : titles) {
        Set<IIdentifier> allKeysForTitle = new HashSet<IIdentifier>();
        String metadataContent = t.getMetadataContent();
        InputSource is = new InputSource(new StringReader(metadataContent));
        Document metadataDoc = docBuilder.parse(is);
        ISpecHandler specHandler = SpecHandlerFactory.getInstance(metadataDoc);
        if (specHandler == null) {
          throw new RuntimeException(MSG_FAILED_GET_SPEC_HANDLER);
        }

        List<IIdentifier> identifiers = specHandler.getIdentifiers(metadataDoc);
        for (IIdentifier id : identifiers) {
          if (!id.isValidIdentifier()) {
            throw new PMMException("Cannot check for duplicates. | One or more titles do not have complete key");
          }

          logger.debug("checking identifier: " + id.toString() + ", hashCode: " + id.hashCode());
          allKeysForTitle.add(id);
        }

        // Equality of sets here rests on the equals and hashCode of IIdentifier, which the debug
        // line above prints.
        if (allSets.contains(allKeysForTitle)) {
          throw new PMMException("Multiple titles have the same key: " + allKeysForTitle);
        }
        else {
          allSets.add(allKeysForTitle);
        }
      }

    } catch (Exception e) {
      throw new PMMException("Adding titles failed | Reason: " + e.getMessage(), e);
    }
  }

  /**
   * The first identifier whose root asset resolves to a title selects that title; with none, new
   * titles are created. The spec handler builds or merges the assets, and each merged asset then
   * becomes a saved title, through the planner or the regular save as isPlanner chooses.
   */
  private List<Title> createOrUpdateTitles(Document metadata, String componentName,
      String entityName, String instanceId, boolean isPlanner) throws PMMException, TitleValidationException {

    ISpecHandler specHandler = SpecHandlerFactory.getInstance(metadata);

    if (specHandler == null) {
      throw new RuntimeException(MSG_FAILED_GET_SPEC_HANDLER);
    }

    List<IIdentifier> identifiers = null;
    try {
      identifiers = specHandler.getIdentifiers(metadata);
    } catch (Exception e) {
      throw new PMMException(MSG_FAILED_GET_ASSET_IDENTIFIER, e);
    }

    Title matchingTitle = null;
    for (IIdentifier id : identifiers) {
      try {
        Asset rootAsset = id.getAsset();
        matchingTitle = titleManager.get(getTitleIdByAssetId(rootAsset.getId()));
        break;
      } catch (SearchException e) {
        logger.warn("Cannot get matching title. ", e);
        // A SearchException moves on to the next identifier. When all of them fail, matchingTitle
        // stays null and a new title is built.
        matchingTitle = null;
      }
    }

    if (matchingTitle != null) {
      matchingTitle = titleManager.getForUpdate(matchingTitle.getId());
    }

    List<Title> resultTitles = new ArrayList<Title>();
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

    if (matchingTitle == null) {
      // Unlike the create paths above, the license is checked here after the assets are built, and
      // only when a new title will be created.
      checkLicense();
    }
    
    if (mergedAssets != null) {
      logger.debug("created mergedAssets, size=" + mergedAssets.size());
      // With a matched title and several merged assets, the same title is updated once per asset
      // and appears in the result more than once.
      for (Asset mergedAsset : mergedAssets) {

        Title assetTitle = null;
        if (isPlanner) {
          if (matchingTitle == null) {
            assetTitle = new Title();
            createPlannerTitle(assetTitle, mergedAsset, componentName, entityName, instanceId);
          } else {
            assetTitle = matchingTitle;
            updatePlannerTitle(assetTitle, mergedAsset, componentName, entityName, instanceId);
          }
        } else {
          if (matchingTitle == null) {
            assetTitle = new Title();
            // Only the title goes into the result; the draft check that createTitle returns is not
            // reported.
            createTitle(assetTitle, mergedAsset, componentName, entityName, instanceId);
          } else {
            assetTitle = matchingTitle;
            updateTitle(assetTitle, mergedAsset, componentName, entityName, instanceId);
          }
        }
        resultTitles.add(assetTitle);
      }
    }

    return resultTitles;
  }

  /**
   * Normalizes the title against the given definition, then validates and saves it. A validation
   * failure does not stop the save: it only marks the result unsuccessful and stores the message.
   * The NORMALIZED status is sent with the change info in either case.
   */
  @Deprecated
  @Transactional
  public NationalizeTitleInfo nationalizeAndSave(Long id, String definition, String componentName,
      String entityName, String instanceId) throws TitleValidationException {
    NationalizeTitleInfo result = new NationalizeTitleInfo(true);
    Title t = titleManager.getForUpdate(id);

    // The normalized title from the returned item replaces the loaded one, and its change info is
    // reused in the status message.
    NormalizedItem normalizedItem = titleManager.normalizeTitle(t, definition);
    t = normalizedItem.getTitle();

    // validate the normalized title
    try {
      titleManager.validate(t, false);

    } catch (TitleValidationException e) {
      logger.warn("Exception: ", e);
      result.setSuccessfulNationalization(false);
      result.setErrorMessage("Title Validation Failed: " + e.getMessage());
    }

    // save the title and keep the saved instance
    ITitleActionSource source = new TitleActionSource(componentName, entityName, instanceId);
    ISavedTitle savedTitle = titleManager.save(t, source);
    t = savedTitle.getTitle();

    // Send result to UI
    statusService.sendStatus(t, "NORMALIZED", normalizedItem.getNormalizationChangeInfo(), true,
        componentName, entityName, instanceId);

    return result;
  }

  // ---------------------------------------- Protected Methods
  protected com.sysavio.metadatamanager.model.File mapFileForExistingTitle(String filePath, Asset rootAsset,
      Title existingTitle) {

    // Builds an original-file entry with size and URL fields and attaches it to the existing title
    // against the given asset, whereas mapFileForNewTitle adds it as a child of the asset. Either
    // way the entry is returned to the caller.
    com.sysavio.metadatamanager.model.File fileContent = titleManager.createOriginalFile();

    // The size is stored as the text that ContentServerUtil returns for the path.
    final String fileSize = ContentServerUtil.fileSize(filePath);

    fileContent.addField(new Field(FieldName.FILE_SIZE.toString(), fileSize));
    fileContent.addField(new Field(FieldName.FILE_URL.toString(), filePath));

    existingTitle.addFile(rootAsset, fileContent);
    return fileContent;
  }

  protected com.sysavio.metadatamanager.model.File mapFileForNewTitle(String pathToFile, Asset rootAsset) {

    com.sysavio.metadatamanager.model.File fileContent = titleManager.createOriginalFile();

    final String fileSize = ContentServerUtil.fileSize(pathToFile);

    fileContent.addField(new Field(FieldName.FILE_SIZE.toString(), fileSize));
    fileContent.addField(new Field(FieldName.FILE_URL.toString(), pathToFile));

    rootAsset.addChild(fileContent);
    return fileContent;
  }

  private ITitleActionSource getSource(String componentName, String entityName,
      String instanceId) {
    return new TitleActionSource(componentName, entityName, instanceId);
  }

  /**
   * A missing title id is turned into a NoTitleForAnAssetException, so callers never receive a
   * null id.
   */
  private Long getTitleIdByAssetId(Long assetId) {
    Long titleId = titleManager.getIDByAssetID(assetId);
    if (titleId == null) {
      throw new NoTitleForAnAssetException("No title found with asset id: " + assetId);
    } else {
      return titleId;
    }
  }

  /**
   * Returns every asset in the tree whose URL field ends in the given name. Assets without a URL
   * field or value are skipped, and an empty list means no match.
   */
  private List<Asset> findAssetsWithFileName(String uri, Asset asset) {
    List<Asset> result = new ArrayList<Asset>();
    for (Asset descAsset : asset.getAllAssets(false)) {
      Field fileURLField = descAsset.getFirstField(FieldName.URL.toString());
      if (fileURLField != null && fileURLField.getValue() != null) {
        String assetFileName = getAssetFileName(fileURLField.getValue());
        if (assetFileName.equals(uri)) {
          result.add(descAsset);
        }
      }
    }
    return result;
  }

  /**
   * Splits only on "/". For example, "dir/sub/a.mpg" gives "a.mpg", a string without "/" is
   * returned whole, and a trailing slash gives "".
   */
  private String getAssetFileName(String uri) {
    int index = uri.lastIndexOf("/");
    if (index < 0) {
      return uri;
    }
    return uri.substring(index + 1, uri.length());
  }

  /**
   * Asks the license manager, with an empty filter, whether a master title may be created. The
   * create paths call this before they build a new title.
   */
  private void checkLicense() {
    LicenseManager.getInstance().canCreateMasterTitle(LicenseFilter.newBuilder().buildEmptyFilter());
  }
}
