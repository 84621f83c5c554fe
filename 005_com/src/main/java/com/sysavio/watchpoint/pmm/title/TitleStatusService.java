package com.sysavio.watchpoint.pmm.title;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassAsset;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.watchpoint.pmm.core.ITitleStatusService;
import com.sysavio.watchpoint.pmm.core.ProgressManager;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.schedule.search.IScheduleSearchService;
import com.sysavio.watchpoint.pmm.util.ProgressStatusHelper;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

/**
 * This class implements the {@link ITitleStatusService}
 * 
 *
 */
public class TitleStatusService implements ITitleStatusService {

	/**
	 * The configuration group and key that decide whether file-name matching is enforced in
	 * verifyFileURI.
	 */
	private static final String CONTENT_MGMT_UI_GROUP = "com.ericsson.cms.contentmgmt.ui";
	private static final String FILENAME_VALIDATION = "ContentComponent.TitleView.FileNameValidation";
	
	private ProgressManager progressManager;
	
	/**
	 * Each instance gets its own progress manager.
	 */
	public TitleStatusService() {
		progressManager = ProgressManager.newInstance();
	}

	@Override
	@Transactional
	public void sendAssetReceivedStatus(Title rootTitle, String titleName, String sourceComponentName, String sourceEntityName, String sourceId) {
		IScheduleSearchService scheduleSearchService =
				ServiceRegistry.getDefault().lookup(IScheduleSearchService.class);
		
		// An upcoming planner is preferred, with a past one as fallback. plannerId may still be
		// null when neither exists.
		Long plannerId =  scheduleSearchService.findEarliestUpcomingPlannerId(rootTitle);
		
		// if can't find an upcoming planner, consider past planners
		if(plannerId == null)
			plannerId = scheduleSearchService.findPastPlannerId(rootTitle);
		
		sendAssetReceivedStatus(rootTitle, titleName, plannerId, sourceComponentName, sourceEntityName, sourceId);
	}

	@Override
	@Transactional
	public void sendAssetReceivedStatus(Title rootTitle, String titleName, Long plannerId, String sourceComponentName, String sourceEntityName, String sourceId) {
		String statusName = ProgressStatusHelper.getAssetReceivedStatusName(titleName);
		String statusValue = ProgressStatusHelper.getAssetReceivedStatusValue();
		// A null status name means there is nothing to report, so no update is made.
		if(statusName != null) {
			progressManager.updateStatus(rootTitle, plannerId, statusName, statusValue, true, sourceComponentName, sourceEntityName, sourceId);
		}
	}

	@Override
	@Transactional
	public void sendMetadataReceivedStatus(Title rootTitle, String sourceComponentName, String sourceEntityName, String sourceId) {
		IScheduleSearchService scheduleSearchService =
				ServiceRegistry.getDefault().lookup(IScheduleSearchService.class);
		
		Long plannerId =  scheduleSearchService.findEarliestUpcomingPlannerId(rootTitle);
		
		// if can't find an upcoming planner, consider past planners
		if(plannerId == null)
			plannerId = scheduleSearchService.findPastPlannerId(rootTitle);
		
		sendMetadataReceivedStatus(rootTitle, plannerId, sourceComponentName,  sourceEntityName, sourceId);
	}
	
	@Override
	@Transactional
	public void sendMetadataReceivedStatus(Title rootTitle, Long plannerId, String sourceComponentName, String sourceEntityName, String sourceId) {
		String statusName = ProgressStatusHelper.getMetadataReceivedStatusName();
		String statusValue = ProgressStatusHelper.getMetadataReceivedValue();
		if(statusName != null) {
			progressManager.updateStatus(rootTitle, plannerId, statusName, statusValue, true, sourceComponentName, sourceEntityName, sourceId);
		}
	}

	@Override
	@Transactional
	public void sendStatus(Title title, String statusName, String statusValue, boolean success,
			String sourceComponentName, String sourceEntityName, String sourceId) {
		IScheduleSearchService scheduleSearchService =
				ServiceRegistry.getDefault().lookup(IScheduleSearchService.class);
		
		Long plannerId =  scheduleSearchService.findEarliestUpcomingPlannerId(title);
		
		// if can't find an upcoming planner, consider past planners
		if(plannerId == null)
			plannerId = scheduleSearchService.findPastPlannerId(title);
		
		progressManager.updateStatus(title, plannerId, statusName, statusValue, success, sourceComponentName, sourceEntityName, sourceId);	
	}

	/**
	 * Sends the "TITLE READY" progress item when the title has just become READY.
	 */
	@Override
	public void setE2ETitleReadyFlag(Title title, TitleStatus previousStatus, ITitleActionSource source) {
		if (previousStatus != TitleStatus.READY && title.getStatus() == TitleStatus.READY) {
			sendStatus(title, "TITLE READY", null, true,
					source.getComponentName(), source.getEntityName(), source.getID());
		}
	}

	@Override
	@Transactional
	public void updateTitleStatus(Title rootTitle, ContentClass cc) {
        Asset rootAsset = rootTitle.getAsset();

		// Only update status if current status isn't approved
		if ((rootTitle.getStatus() != TitleStatus.APPROVED)) {
			
			if (containsValue (rootTitle.getExternalLocation())) {
				rootTitle.setStatus(TitleStatus.READY);
				return;
			}
			
			/*
			 * Status is at least COMMITTED. It is changed to READY only if every
			 * asset that requires a file:
			 *     - has a file name set
			 *     - has an original File child
			 *     - and the File URL maps to the Asset URI (when file name
			 *       validation is enabled)
			 */

			// Default to COMMITTED
			rootTitle.setStatus(TitleStatus.COMMITTED);
			
			// Paths are assigned when missing because requiresFile looks up the content-class
			// asset by path.
			if (rootAsset.getPath() == null) {
				Asset.setPaths(rootAsset, null);
			}
			
			// Iterate over all rootAsset descendants
			for (Asset sectionAsset : rootAsset.getAllAssets(false)) {

				// Determine for each sectionAsset if a file is required
				if(!requiresFile(sectionAsset, cc)) {

					// assets that don't require files are treated as complete
					
				} else {

					if (TitleUtil.getFileName(sectionAsset) != null) {
						
						// verify that the original File exists and maps correctly
						// to the Asset URI
						
						String assetURI = sectionAsset.getContentURI();
						
						// A named file alone is not enough; an original File child must also
						// exist.
						File file = getOriginalFile(sectionAsset);
						
						if (file == null) {
							return;
						}
						
						if (!verifyFileURI(assetURI, file)) {
							return;
						}
					} else {
						// If an asset doesn't have a file, the title stays committed
						return;
					}
				}
			} 

			// This is reached only when every asset that requires a file has passed the checks.
			rootTitle.setStatus(TitleStatus.READY);
		}		
	}
	
	/**
	 * Every missing piece of information leads to false, which treats the asset as complete rather
	 * than blocking READY.
	 */
	private boolean requiresFile(Asset sectionAsset, ContentClass cc) {
		// null sectionAsset => nothing to check => false
		if (sectionAsset == null) {
			return false;
		}
		
		// null contentClass => can't determine metadata => can't determine requiresFile => false
		if (cc == null) {
			return false;
		}
		
		// null metadata => can't determine asset => can't determine requiresFile => false
		ContentClassMetadata meta = cc.getMetadata();
		if (meta == null) {
			return false;
		}
		
		// null assetDef => can't determine requiresFile. Return false so treated as complete.
		String path = sectionAsset.getPath();
		ContentClassAsset ccAsset = meta.getAsset(path);
		if (ccAsset == null) {
			return false;
		}
		
		return ccAsset.isRequiresFile();
	}

	/**
	 * Whitespace-only strings count as empty.
	 */
	private boolean containsValue (String s) {
		return ((s != null) && (s.trim().length() > 0));
	}
	
	/**
	 * Returns the first child File flagged original, or null if there is none.
	 */
	private File getOriginalFile(Asset asset) {
		List<File>files = asset.getChildrenOfType(File.class);
		File original = null;
		if (files != null) {
			for (File file : files) {
				if (file.isOriginal()) {
					original = file;
					break;
				}
			}
		}
		return original;
	}
	
	/**
	 * Validation runs only when the configured flag parses as "true" (case-insensitive); a missing
	 * or other value skips it and passes. Only the final name segments are compared.
	 */
	private boolean verifyFileURI(String assetURI, File file) {
		
		// check to see if the validation must be done.
		Map<String, String> progSettings = TitleUtil.getConfigurationService().getProperties(CONTENT_MGMT_UI_GROUP);

		boolean isFilenameValidation = Boolean.parseBoolean(progSettings.get(FILENAME_VALIDATION));
		
		if (isFilenameValidation) {
			
			// compare the file name of the original file with that of the asset URI
			String fileName = FilenameUtils.getName(file.getURL());
			String assetURIFileName = FilenameUtils.getName(assetURI);
			if (!TitleUtil.compareFileNames(fileName, assetURIFileName)) {
				return false;
			}
		}
		
		return true;
	}

}
