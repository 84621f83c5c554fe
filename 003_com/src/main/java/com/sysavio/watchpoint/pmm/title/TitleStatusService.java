package com.sysavio.watchpoint.pmm.title;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassAsset;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.watchpoint.pmm.core.ITitleStatusService;
import com.sysavio.watchpoint.pmm.core.ProgressManager;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.schedule.search.IScheduleSearchService;
import com.sysavio.watchpoint.pmm.util.ProgressStatusHelper;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

/**
 * Centralized service for sending progress statuses of Title objects and for
 * computing their READY / COMMITTED status.
 *
 */
public class TitleStatusService implements ITitleStatusService {

    private static final String CONTENT_MGMT_UI_GROUP = "com.ericsson.cms.contentmgmt.ui";
    private static final String FILENAME_VALIDATION = "ContentComponent.TitleView.FileNameValidation";
    private ProgressManager progressManager = ProgressManager.newInstance();
    
    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional
    public void sendAssetReceivedStatus(Title rootTitle, String titleName, String sourceComponentName, String sourceEntityName, String sourceId) {
        IScheduleSearchService scheduleSearchService = (IScheduleSearchService) ServiceRegistry.getDefault().lookup(IScheduleSearchService.class);

        Long plannerId = scheduleSearchService.findEarliestUpcomingPlannerId(rootTitle);

        // If neither lookup finds a planner, plannerId stays null and is still passed on.
        if (null == plannerId) {
            // no upcoming planner, fall back to one whose schedule item has already passed
            plannerId = scheduleSearchService.findPastPlannerId(rootTitle);
        }

        // The overload below uses the resolved planner rather than looking it up again.
        sendAssetReceivedStatus(rootTitle, titleName, plannerId, sourceComponentName, sourceEntityName, sourceId);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional
    public void sendAssetReceivedStatus(Title rootTitle, String titleName, Long plannerId, String sourceComponentName, String sourceEntityName, String sourceId) {
        String internalAssetTypeName = ProgressStatusHelper.getAssetReceivedStatusName(titleName);
        String value = ProgressStatusHelper.getAssetReceivedStatusValue();

        // Title names with no asset-received status name send nothing, without error.
        if (null != internalAssetTypeName) {
            progressManager.updateStatus(rootTitle, plannerId, internalAssetTypeName, value, true, sourceComponentName, sourceEntityName, sourceId);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional
    public void sendMetadataReceivedStatus(Title rootTitle, String sourceComponentName, String sourceEntityName, String sourceId) {
        IScheduleSearchService scheduleSearchService = (IScheduleSearchService) ServiceRegistry.getDefault().lookup(IScheduleSearchService.class);

        Long plannerId = scheduleSearchService.findEarliestUpcomingPlannerId(rootTitle);

        if (null == plannerId) {
            // no upcoming planner, fall back to one whose schedule item has already passed
            plannerId = scheduleSearchService.findPastPlannerId(rootTitle);
        }

        sendMetadataReceivedStatus(rootTitle, plannerId, sourceComponentName, sourceEntityName, sourceId);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional
    public void sendMetadataReceivedStatus(Title rootTitle, Long plannerId, String sourceComponentName, String sourceEntityName, String sourceId) {
        String internalAssetTypeName = ProgressStatusHelper.getMetadataReceivedStatusName();
        String value = ProgressStatusHelper.getMetadataReceivedValue();

        // When no metadata-received status name is available, no status is sent.
        if (null != internalAssetTypeName) {
            progressManager.updateStatus(rootTitle, plannerId, internalAssetTypeName, value, true, sourceComponentName, sourceEntityName, sourceId);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional
    public void sendStatus(Title title, String statusName, String statusValue, boolean success, String sourceComponentName, String sourceEntityName, String sourceId) {
        IScheduleSearchService scheduleSearchService = (IScheduleSearchService) ServiceRegistry.getDefault().lookup(IScheduleSearchService.class);

        Long plannerId = scheduleSearchService.findEarliestUpcomingPlannerId(title);

        if (null == plannerId) {
            // no upcoming planner, fall back to one whose schedule item has already passed
            plannerId = scheduleSearchService.findPastPlannerId(title);
        }

        // Unlike the asset and metadata variants, this always sends, with whatever name and value
        // the caller passed.
        progressManager.updateStatus(title, plannerId, statusName, statusValue, success, sourceComponentName, sourceEntityName, sourceId);
    }
    
    /**
     * Computes whether the title is in the READY state, which is a prerequisite to be passed to the match processor.
     * Approved titles are left untouched, titles with an external location become READY, otherwise the title is
     * COMMITTED unless every asset that requires a file has a matching original file.
     * @param rootTitle Title provided to determine its state
     * @param cc ContentClass of the asset accompanying this request.
     */
    @Override
    @Transactional
    public void updateTitleStatus(Title rootTitle, ContentClass cc) {
        Asset rootAsset = rootTitle.getAsset(); // it assumes the root asset (typically of type title) contains the sections
        // Checked first so an APPROVED title is never moved back to COMMITTED or READY, even if it
        // has an external location.
        if (rootTitle.getStatus() == TitleStatus.APPROVED) {
            return;
        } else if (containsValue(rootTitle.getExternalLocation())) {
            rootTitle.setStatus(TitleStatus.READY);
            return;
        } else {
            // Set before the file checks so that every early return below leaves the title
            // COMMITTED; only a full pass of the loop reaches READY.
            rootTitle.setStatus(TitleStatus.COMMITTED);
        }

        // requiresFile matches section assets to the content class by path, so paths must be
        // filled in before the loop reads them.
        if (rootAsset.getPath() == null) {
            Asset.setPaths(rootAsset, null);
        }
        
        for(Asset sectionAsset: rootAsset.getAllAssets(false)) {
            // With no content class, no metadata, or no content class entry for the asset's path,
            // nothing requires a file and the title ends up READY.
            if (!requiresFile(sectionAsset, cc)) {
                continue;
            }

            String fileName = TitleUtil.getFileName(sectionAsset);
            // A section that requires a file but has no file name keeps the title COMMITTED.
            if (fileName == null) { 
                return;
            }
            String assetURI = sectionAsset.getContentURI();
            File file = getOriginalFile(sectionAsset);
            if (file == null) { // we did not find a file under this section
                return;
            } else if(!verifyFileURI(assetURI, file)) {
                return; 
            }
        }

        rootTitle.setStatus(TitleStatus.READY); // all assets requiring a file have one that satisfies requirements
    }
    
    private boolean requiresFile(Asset sectionAsset, ContentClass cc) {
        if (sectionAsset == null) {
            return false;
        }
        if (cc == null) {
            return false;
        }
        ContentClassMetadata meta = cc.getMetadata();
        if (meta == null) {
            return false;
        }
        String path = sectionAsset.getPath();

        ContentClassAsset ccAsset = meta.getAsset(path);
        if (ccAsset == null) {
            return false;
        }
        return ccAsset.isRequiresFile();
    }

    private boolean containsValue(String value) {
        if (value != null && value.trim().length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns the first file flagged as original; a null or empty child list gives null.
     */
    private File getOriginalFile(Asset asset) {
        List<File> allFiles = asset.getChildrenOfType(File.class);
        if (allFiles != null) {
            for (File file : allFiles) {
                if (file.isOriginal()) {
                    return file;
                }
            }
        }
        return null;
    }

    private boolean verifyFileURI(String assetURI, File file) {
        Map progSettings = TitleUtil.getConfigurationService().getProperties(CONTENT_MGMT_UI_GROUP);
        // A missing or non-"true" setting parses to false, which turns file name validation off
        // and accepts any original file.
        boolean isFilenameValidation = Boolean.parseBoolean((String) progSettings.get(FILENAME_VALIDATION));

        if (isFilenameValidation) {
            // Only the last path segments are compared, so "/in/a/movie.mpg" and "/out/movie.mpg"
            // both yield "movie.mpg"; directories never matter.
            String fileName = FilenameUtils.getName(file.getURL());
            String assetURIFileName = FilenameUtils.getName(assetURI);
            if (!TitleUtil.compareFileNames(fileName, assetURIFileName)) { // file name differs from the asset URI's
                return false;
            }
        }
        return true;
    }
    
}
