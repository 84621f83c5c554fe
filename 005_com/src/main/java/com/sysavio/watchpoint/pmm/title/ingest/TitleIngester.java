/*
 * Ingests a metadata file or a whole package into a title. It first looks up existing matches for
 * the metadata. With no match it checks the license and creates a title; with one match it updates
 * that title. It then normalizes the title, saves it, and sends a NORMALIZED status. The ingest
 * service and title manager are fetched from the ServiceRegistry on first use, the status service
 * is constructed directly, and all three are cached in fields. Both ingest methods and validate
 * are marked @Transactional.
 */
package com.sysavio.watchpoint.pmm.title.ingest;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.core.ITitleStatusService;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.TitleStatusService;
import com.sysavio.watchpoint.pmm.title.license.LicenseFilter;
import com.sysavio.watchpoint.pmm.title.license.LicenseManager;
import com.sysavio.watchpoint.pmm.util.NormalizedItem;
import com.sysavio.watchpoint.pmm.util.RulesEngineFacade;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * An implementation of {@link ITitleIngester}
 */
public class TitleIngester implements ITitleIngester {

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(TitleIngester.class));

    /**
     * Event name passed to normalizeTitle by both ingest paths.
     */
    private static final String CONTENT_EVENT_NAME = "INGESTED";

    /**
     * These stay null until the matching accessor below fills them, so code should call the
     * accessors rather than read the fields.
     */
    private ITitleIngestService titleIngestServiceInstance = null;
    private ITitleManager titleManagerInstance = null;
    private ITitleStatusService statusServiceInstance = null;

    @Override
    @Transactional
    public ISavedTitle ingestMetadata(String metadataFilePath,
                                      String providerId,
                                      String contentClassName,
                                      ITitleActionSource source) throws TitleIngestException, TitleValidationException {

        ContentMapping contentMapping = titleIngestService().getMappingForMetadata(metadataFilePath);
        // Duplicates are rejected before anything else, so an ambiguous metadata file never
        // reaches the license check or the create or update steps.
        if (contentMapping.hasDuplicateMatches()) {
            throw new TitleIngestException("Title has multiple matches in the system. Content Mapping: " + contentMapping);
        }

        TitleIngestResult ingestResult;
        if (contentMapping.hasNoMatch()) {
            // The license check runs only before creating a new title; updating an existing title
            // never calls it.
            checkLicense(contentClassName);
            ingestResult = titleIngestService().createTitleForMetadata(metadataFilePath,
                    providerId,
                    contentClassName,
                    source);
        } else {
            // With duplicate matches and the no-match case both handled above, the first title
            // asset supplies the id of the title to update.
            Long titleId = contentMapping.getTitleAssets().iterator().next().getTitleId();
            ingestResult = titleIngestService().updateTitleForMetadata(metadataFilePath, titleId, source);
        }
        // The title from the create or update result is normalized and saved again, and the status
        // carrying the normalization change info is sent only after save returns.
        Title title = ingestResult.getSavedTitle().getTitle();
        NormalizedItem normalizedItem = titleManager().normalizeTitle(title, CONTENT_EVENT_NAME);
        ISavedTitle savedTitle = titleManager().save(title, source);
        statusService().sendStatus(title, "NORMALIZED",
                normalizedItem.getNormalizationChangeInfo(), true, source.getComponentName(), source.getEntityName(), source.getID());
        return savedTitle;
    }

    @Override
    @Transactional
    public ISavedTitle ingestPackage(String metadataFilePath,
                                     String packageFolderPath,
                                     List<String> assetsNotInPackage,
                                     String providerId,
                                     String contentClassName,
                                     ITitleActionSource source)
            throws TitleIngestException, TitleValidationException {

        ContentMapping contentMapping = titleIngestService().getMappingForMetadata(metadataFilePath);
        if (contentMapping.hasDuplicateMatches()) {
            throw new TitleIngestException("Title has multiple matches in the system. Content Mapping: " + contentMapping);
        }

        TitleIngestResult ingestResult;
        if (contentMapping.hasNoMatch()) {
            checkLicense(contentClassName);
            ingestResult = titleIngestService().createTitleForPackage(metadataFilePath,
                    packageFolderPath,
                    providerId,
                    contentClassName,
                    source);
        } else {
            Long titleId = contentMapping.getTitleAssets().iterator().next().getTitleId();
            ingestResult = titleIngestService().updateTitleForPackage(metadataFilePath, packageFolderPath, titleId, source);
        }

        Title title = ingestResult.getSavedTitle().getTitle();
        // Map and persist the assets which were not found in the package for this title.
        for (String assetPath : assetsNotInPackage) {
            titleIngestService().updateTitleForContent(assetPath, title, source);
        }

        NormalizedItem normalizedItem = titleManager().normalizeTitle(title, CONTENT_EVENT_NAME);
        ISavedTitle savedTitle = titleManager().save(title, source);

        statusService().sendStatus(title, "NORMALIZED",
                normalizedItem.getNormalizationChangeInfo(), true, source.getComponentName(), source.getEntityName(), source.getID());
        return savedTitle;
    }

    /**
     * Unlike the other collaborators, the status service is built with new instead of being looked
     * up, then reused for later calls.
     */
    private ITitleStatusService statusService() {
        if (statusServiceInstance == null) {
            statusServiceInstance = new TitleStatusService();
        }
        return statusServiceInstance;
    }

    /**
     * Both overloads hand the title or its id straight to RulesEngineFacade with no other work.
     */
    @Override
    public void sendIngestedEvent(Title title) {
        RulesEngineFacade.sendIngestedEvent(title);
    }

    @Override
    public void sendIngestedEvent(Long titleId) {
        RulesEngineFacade.sendIngestedEvent(titleId);
    }


    /**
     * The registry lookup runs at most once while the cached field stays non-null.
     */
    private ITitleIngestService titleIngestService() {
        if (titleIngestServiceInstance == null) {
            titleIngestServiceInstance = ServiceRegistry.getDefault().lookup(ITitleIngestService.class);
        }
        return titleIngestServiceInstance;
    }

    @Override
    @Transactional
    public List<TitleValidationMessage> validate(Title title) {
        // Validation failures come back as the exception's message list instead of propagating, so
        // callers always get a list; the exception is also logged.
        try {
            return titleManager().validate(title, false);
        } catch (TitleValidationException e) {
            logger.error("Exception: ", e);
            return e.getMessages();
        }
    }

    private ITitleManager titleManager() {
        if (titleManagerInstance == null) {
            titleManagerInstance = ServiceRegistry.getDefault().lookup(ITitleManager.class);
        }
        return titleManagerInstance;
    }

    /**
     * Builds a LicenseFilter that carries only the content class name and asks the LicenseManager
     * singleton whether a master title can be created.
     */
    private void checkLicense(String contentClassName) {
        LicenseManager.getInstance().canCreateMasterTitle(LicenseFilter.newBuilder().setContentClassName(contentClassName).build());
    }

    @Override
    public String getServiceName() {
        return "TitleIngester";
    }

    /**
     * Nothing needs setting up or releasing here, since every collaborator is obtained lazily on
     * first use.
     */
    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }
}
