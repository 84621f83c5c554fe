/*
 * Ingests a title either from a metadata file alone or from a metadata file plus a package folder,
 * and decides whether to create or update by looking up how that metadata maps to titles already
 * in the system. Both ingest methods run the same steps in order: reject duplicate matches, check
 * the license only when creating, hand off to the ingest service, normalize the title under the
 * INGESTED event name, save it, then send a NORMALIZED status. The ingest service, title manager
 * and status service are obtained on first use and cached in instance fields. validate reports
 * validation failures as a message list instead of throwing them.
 */
package com.sysavio.watchpoint.pmm.title.ingest;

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
 * Implementation class for Title Ingest operations.
 */
public class TitleIngester implements ITitleIngester
{
    private static final Logger logger = Logger.getLogger(TitleIngester.class);

    /**
     * Event name passed to normalizeTitle by both ingest paths.
     */
    private static final String CONTENT_EVENT_NAME = "INGESTED";
    /**
     * These three fields stay null until their accessor methods below fill them on first call, so
     * read them only through those accessors.
     */
    private ITitleIngestService titleIngestServiceInstance = null;
    private ITitleManager titleManagerInstance = null;
    private ITitleStatusService statusServiceInstance = null;

    @Override
    public String getServiceName()
    {
        return TitleIngester.class.getSimpleName();
    }

    @Override
    public void start()
    {
    }

    @Override
    public void stop()
    {
    }

    private ITitleStatusService statusService()
    {
        if (statusServiceInstance == null)
        {
            // Unlike the other two services, the status service is built directly rather than
            // looked up in the service registry.
            statusServiceInstance = new TitleStatusService();
        }
        return statusServiceInstance;
    }

    public void sendIngestedEvent(Title title)
    {
        RulesEngineFacade.sendIngestedEvent(title);
    }

    public void sendIngestedEvent(Long titleID)
    {
        RulesEngineFacade.sendIngestedEvent(titleID);
    }

    private ITitleIngestService titleIngestService()
    {
        if (titleIngestServiceInstance == null)
        {
            titleIngestServiceInstance = ServiceRegistry.getDefault().lookup(ITitleIngestService.class);
        }
        return titleIngestServiceInstance;
    }

    private ITitleManager titleManager()
    {
        if (titleManagerInstance == null)
        {
            titleManagerInstance = ServiceRegistry.getDefault().lookup(ITitleManager.class);
        }
        return titleManagerInstance;
    }

    /**
     * Runs only before a new title is created; updating an existing title skips this license
     * check.
     */
    private void checkLicense(String contentClassName)
    {
        LicenseFilter lcf = LicenseFilter.newBuilder().setContentClassName(contentClassName).build();
        LicenseManager.getInstance().canCreateMasterTitle(lcf);
    }

    @Override
    public @Transactional
    ISavedTitle ingestMetadata(String metadataPath, String providerId, String contentClassName, ITitleActionSource source) throws TitleIngestException, TitleValidationException
    {
        // The mapping says whether the metadata matches no title, exactly one, or several titles
        // already in the system.
        final ContentMapping contentMapping = titleIngestService().getMappingForMetadata(metadataPath);

        // Duplicates are rejected before any create or update call, so nothing is changed for an
        // ambiguous match.
        if (contentMapping.hasDuplicateMatches())
        {
            throw new TitleIngestException("Title has multiple matches in the system. Content Mapping: " + contentMapping);
        }

        TitleIngestResult ingestResult;

        if (contentMapping.hasNoMatch())
        {
            checkLicense(contentClassName);
            ingestResult = titleIngestService().createTitleForMetadata(metadataPath, providerId, contentClassName, source);
        }
        else
        {
            // Should find exactly one match
            Long titleId = contentMapping.getTitleAssets().iterator().next().getTitleId();
            // The title id is taken from the first title asset in the mapping, which is the single
            // match once duplicates and no-match are ruled out.
            ingestResult = titleIngestService().updateTitleForMetadata(metadataPath, titleId, source);
        }
        Title title = ingestResult.getSavedTitle().getTitle();
        // Normalization runs on the in-memory title before save, so the saved and validated state
        // is the normalized one.
        NormalizedItem normalizedItem = titleManager().normalizeTitle(title, CONTENT_EVENT_NAME);

        // final validation and persist
        ISavedTitle savedTitle = titleManager().save(title, source);

        // The status is sent only after save succeeds, and it carries the change info gathered
        // during normalization together with the source's component, entity and id.
        statusService().sendStatus(title, "NORMALIZED", normalizedItem.getNormalizationChangeInfo(), true,
                source.getComponentName(), source.getEntityName(), source.getID());

        return savedTitle;
    }

    @Override
    public @Transactional
    ISavedTitle ingestPackage(String metadataPath, String assetFolderPath, List<String> fileNamesNotInPackage, String providerId, String contentClassName, ITitleActionSource source) throws TitleIngestException, TitleValidationException
    {
        // Same flow as ingestMetadata, except that the create and update calls also receive the
        // package folder.
        final ContentMapping contentMapping = titleIngestService().getMappingForMetadata(metadataPath);

        if (contentMapping.hasDuplicateMatches())
        {
            throw new TitleIngestException("Title has multiple matches in the system. Content Mapping: " + contentMapping);
        }

        TitleIngestResult ingestResult;

        if (contentMapping.hasNoMatch())
        {
            checkLicense(contentClassName);
            ingestResult = titleIngestService().createTitleForPackage(metadataPath, assetFolderPath, providerId, contentClassName, source);
        }
        else
        {
            // Should find exactly one match
            Long titleId = contentMapping.getTitleAssets().iterator().next().getTitleId();
            ingestResult = titleIngestService().updateTitleForPackage(metadataPath, assetFolderPath, titleId, source);
        }

        Title title = ingestResult.getSavedTitle().getTitle();

        // set other files on the title
        for (String assetFileNameNotInPackage : fileNamesNotInPackage)
        {
            // Each listed file name is applied to the same title before normalization and save; an
            // empty list adds nothing.
            titleIngestService().updateTitleForContent(assetFileNameNotInPackage, title, source);
        }

        NormalizedItem normalizedItem = titleManager().normalizeTitle(title, CONTENT_EVENT_NAME);

        // final validation and persist
        ISavedTitle savedTitle = titleManager().save(title, source);

        statusService().sendStatus(title, "NORMALIZED", normalizedItem.getNormalizationChangeInfo(), true,
                source.getComponentName(), source.getEntityName(), source.getID());

        return savedTitle;
    }

    @Override
    public @Transactional
    List<TitleValidationMessage> validate(Title title)
    {
        try
        {
            return titleManager().validate(title, false);
        }
        catch (TitleValidationException e)
        {
            // A TitleValidationException is logged and its messages are returned to the caller,
            // while any other exception still propagates.
            logger.error("Exception: ", e);
            return e.getMessages();
        }
    }
}
