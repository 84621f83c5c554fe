/*
 * Attaches a newly registered file to an asset inside a title, then saves the title. registerFile
 * loads the title for update and adjusts the existing direct child files of the target asset. When
 * the request is not an edit, ORIGINAL entries become HISTORICAL, and any lookup key matching the
 * request is cleared. It then builds a new File and hangs it under the asset, or for an edit under
 * the file whose URL matches the original path. Valid non-draft titles are normalized before
 * saving and may then trigger a NORMALIZED status and a rules event. Draft titles are saved with
 * their validation messages attached.
 */
package com.sysavio.watchpoint.pmm.title;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldName;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.model.FileType;
import com.sysavio.watchpoint.pmm.core.ITitleStatusService;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.util.NormalizedItem;
import com.sysavio.watchpoint.pmm.util.RulesEngineFacade;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class TitleFileManager implements ITitleFileManager {

	private static Logger logger = Logger.getLogger(TitleFileManager.class);
	private static final String COMPONENT_NAME = "Content Management";
	private static final String FILE_TYPE_ORIGINAL = "ORIGINAL";
	private static final String FILE_TYPE_HISTORICAL = "HISTORICAL";
	private static final String LOOKUP_KEY_XPATH =
			"/Fields/CustomFields/CustomField[@name=LookupKey]/@value";
	private static final String FILE_TYPE_XPATH =
			"/Fields/Locator/Description/Text";

	private ITitleStatusService statusService;
	private ITitleManager titleManager;


	@Override
	public String getServiceName() {
		return "Title File Service";
	}

	@Override
	public void start() {
		// The status service is created only here, so start must run before registerFile handles a
		// non-draft title.
		statusService = new TitleStatusService();
	}

	@Override
	public void stop() {

	}

	public ISavedTitle registerFile(TitleFileRequest request) throws TitleServiceException {
		// A non-blank original path marks the new file as a derived edit of an existing file;
		// null, "" or "   " mean a fresh original upload.
		boolean isEditingFile = request.getOriginalFilePath() != null && !"".equals(request.getOriginalFilePath().trim());
		Title title = getTitle(request);
		// The loaded title is changed in memory before validation, so both validation and the save
		// below see the new file.
		processFile(request, isEditingFile, getAsset(request.getAssetId(), title));
		NormalizedItem normalizedItem = new NormalizedItem(title);
		TitleStatus status = title.getStatus();
		boolean isValid = false;
		List<TitleValidationMessage> errorMessages = new ArrayList<>();
		try {
			// A normal return counts as valid even if messages come back; only
			// TitleValidationException marks the title invalid, and its messages replace the list.
			errorMessages = getTitleManager().validate(title, false);
			isValid = true;
		} catch (TitleValidationException e) {
			logger.warn("Exception: ", e);
			errorMessages = e.getMessages();
			isValid = false;
		}
		try {
			// An invalid non-draft title skips normalization but is still saved below, with
			// normalizedItem wrapping the unnormalized title.
			if (isValid && status != TitleStatus.DRAFT) {
				normalizedItem = triggerNormalization(title, request.getEvent());
				title = normalizedItem.getTitle();
			}
			TitleActionSource source = new TitleActionSource(COMPONENT_NAME, null, request.getUsername());
			ISavedTitle savedTitle = null;
			if (status != TitleStatus.DRAFT) {
				savedTitle = getTitleManager().update(title, source);
				// The status is checked again on the saved result; if update returns a DRAFT
				// title, no status message or content processing follows.
				if (savedTitle.getTitle().getStatus() != TitleStatus.DRAFT) {
					statusService.sendStatus(title, "NORMALIZED", normalizedItem.getNormalizationChangeInfo(), true,
							COMPONENT_NAME, null, request.getUsername());
					triggerContentProcessing(request.getTitleId(), request.getEvent());
				}
			} else {
				// Only on this draft path are the collected validation messages appended to the
				// saved result.
				savedTitle = getTitleManager().update(title, true, source);
				savedTitle.getValidationMessages().addAll(errorMessages);
			}
			return savedTitle;
		} catch (Exception e) {
			logger.error("Exception occurred : " + e, e);
			throw new TitleServiceException(null, "Exception updating title : " + e, e);
		}
	}

	private void processFile(TitleFileRequest request, boolean isEditingFile, Asset targetAsset) {
		updateFileAsset(request, isEditingFile, targetAsset);
		File newFile = createFile(request, isEditingFile);
		// A fresh upload goes directly under the target asset, while an edit goes under the file
		// it was derived from.
		Asset target = isEditingFile ? getTargetFile(request, targetAsset) : targetAsset;
		target.addChild(newFile);
	}

	private File createFile(TitleFileRequest request, boolean isEditingFile) {
		File newFile = new File();
		newFile.setFileType(isEditingFile ? FileType.DERIVED : FileType.ORIGINAL);
		addField(newFile, FieldName.FILE_URL.toString(), request.getFilePath());
		addField(newFile, LOOKUP_KEY_XPATH, request.getLookupKey());
		// The name is everything after the last platform separator, so "/media/a/clip.mov" on a
		// Unix-like system gives "clip.mov". A path with no separator keeps the whole string,
		// because lastIndexOf returns -1.
		addField(newFile, FieldName.FILE_NAME.toString(),
				request.getFilePath().substring(request.getFilePath().lastIndexOf(java.io.File.separatorChar)+1));
		// java.io.File.length returns 0 for a missing file instead of throwing, so a missing file
		// is recorded with size 0.
		try {
			addField(newFile, FieldName.FILE_SIZE.toString(),
					String.valueOf(new java.io.File(request.getFilePath()).length()));
		} catch (Exception e) {
			logger.warn("cannot get file size", e);
		}
		return newFile;
	}

	private void updateFileAsset(TitleFileRequest request, boolean isEditingFile, Asset targetAsset) {
		// Only direct descendant files are examined; files deeper in the tree keep their type and
		// lookup key.
		for (Asset asset : targetAsset.getDirectDescendantFiles()) {
			if (!(asset instanceof File)) {
				continue;
			}
			if (!isEditingFile) {
				// The file is not generated by Editing, update to original files file-type to HISTORICAL
				Field fileTypeField = asset.getFirstField(FILE_TYPE_XPATH);
				if (fileTypeField != null && fileTypeField.getTypedValue().equals(FILE_TYPE_ORIGINAL)) {
					fileTypeField.setValue(FILE_TYPE_HISTORICAL);
				}
			}

			// Clearing matching keys on the existing files leaves the new file, added afterwards,
			// as the one at this level that carries the request's lookup key.
			Field lookupKeyField = asset.getFirstField(LOOKUP_KEY_XPATH);
			if (lookupKeyField != null && lookupKeyField.getTypedValue().equals(request.getLookupKey())) {
				lookupKeyField.setValue("");
			}
		}
	}

	private Asset getTargetFile(TitleFileRequest request, Asset targetAsset) {
		// Unlike updateFileAsset, this searches all descendants. The first file whose URL equals
		// the original path wins, and no match throws.
		for (Asset asset : targetAsset.getAllDescendantItems(true)) {
			if (!(asset instanceof File)) {
				continue;
			}
			File file = File.class.cast(asset);
			if (file.getURL().equals(request.getOriginalFilePath())) {
				return file;
			}
		}
		throw new TitleServiceException(null, "Did not find a file object for assetId=" + request.getAssetId()
				+ " and originalFilePath=" + request.getOriginalFilePath());
	}

	/**
	 * Finds the asset with the given id within the title
	 * @param assetId
	 *            id of the requested asset
	 * @param title
	 *            Title containing the requested asset.
	 * @return the Asset object
	 * @throws TitleServiceException
	 */
	private Asset getAsset(long assetId,  Title title) {
		Asset groupAsset = title.getAsset();
		if( groupAsset == null) {
			throw new TitleServiceException(null, "Did not get a group object for a given title.");
		} else if (groupAsset.getId() == assetId) {
			return groupAsset;
		}

		for (Asset asset : groupAsset.getAllDescendantAssets() ) {
			if (asset.getId() == assetId) {
				return asset;
			}
		}
		throw new TitleServiceException(null, "Did not get an item object for a given assetId=" + assetId + "  titledId=" + title.getId());
	}

	private Title getTitle(TitleFileRequest request) {
		Title title = null;
		try {
			// A lookup failure is wrapped with its cause, and a null result is reported separately
			// below.
			title = getTitleManager().getForUpdate(request.getTitleId());
		} catch (Exception e) {
			throw new TitleServiceException(null, "Failed to read the Title from the persistence service, error: "
					+ e.getMessage(), e);
		}
		if (title == null) {
			throw new TitleServiceException(null, "Did not get a Title from the persistence service.");
		}

		return title;
	}

	/**
	 * trigger normalization
	 * @param title
	 * @param event
	 * @return
	 */
	private NormalizedItem triggerNormalization(Title title, String event) {
		// A null or blank event runs no rules and wraps the title unchanged.
		if( event != null && !"".equals(event.trim()) ) {
			return getTitleManager().normalizeTitleWithMetadataEnhancement(title, event, null);
		} else {
			logger.debug("empty event, no rule getting trigger");
			return new NormalizedItem(title);
		}
	}

	/**
	 * trigger post status change processing
	 * - if event is UIUPDATED, send a UI updated event to the rules engine
	 * @param titleId
	 * @param event
	 */
	private void triggerContentProcessing(long titleId, String event) {
		// Calling equals on the constant keeps a null event from throwing.
		if ("UIUPDATED".equals(event)) {
			RulesEngineFacade.sendUIUpdatedEvent(titleId);
		}
	}

	private void addField(File origFile, String path, String value) {
		// Null values and blank paths are skipped, so an absent lookup key or file path adds no
		// field.
		if (value != null && path != null && !path.trim().isEmpty()) {
			origFile.addField(new Field(path, value));
		}
	}

	private ITitleManager getTitleManager() {
		// The registry is queried on first use and the result is cached in the field; a null
		// result is looked up again on the next call.
		if (titleManager == null) {
			titleManager = ServiceRegistry.getDefault().lookup(ITitleManager.class);
		}

		return titleManager;
	}
}
