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

/**
 * Attaches a newly registered file to an asset of a title, then validates, optionally normalizes
 * and saves the title.
 */
public class TitleFileManager implements ITitleFileManager {
	// Logging component
	private static Logger logger = Logger.getLogger(TitleFileManager.class);
	
	private static final String COMPONENT_NAME = "Content Management";
	private static final String FILE_TYPE_ORIGINAL = "ORIGINAL";
	private static final String FILE_TYPE_HISTORICAL = "HISTORICAL";
	
	private static final String LOOKUP_KEY_XPATH = "/Fields/CustomFields/CustomField[@name=LookupKey]/@value";
	private static final String FILE_TYPE_XPATH = "/Fields/Locator/Description/Text";
	
	private ITitleStatusService statusService;
	private ITitleManager titleManager;
			
	@Override
	public String getServiceName() {
		return "Title File Service";
	}
	
	/**
	 * Start the service
	 */	
	@Override
	public void start() {
		
		//Get the title status service
		statusService = new TitleStatusService();			
	}

	/**
	 * Stop the service
	 */	
	@Override
	public void stop() {
		
	}

	public ISavedTitle registerFile(TitleFileRequest request) throws TitleServiceException {
		
		// A non-blank original path means an existing file is being edited, which produces a
		// DERIVED child of that file instead of a new ORIGINAL on the asset.
		boolean isEditingFile = request.getOriginalFilePath() != null && !"".equals(request.getOriginalFilePath().trim()); 
		
		// get title
		Title title = getTitle(request);
		
		// The file change is applied before validation so that validation and normalization see
		// the new file.
		processFile(request, isEditingFile, getAsset(request.getAssetId(), title));
		
		NormalizedItem normalizedItem = new NormalizedItem(title);
		// The status is read before normalization, so the save path below follows the title's
		// status as it was loaded, not what normalization set.
		TitleStatus status = title.getStatus();
		
		boolean isValid = false;
		List<TitleValidationMessage> errorMessages = new ArrayList<TitleValidationMessage>();
		
		//Validate the title metadata
		try {				    
			// A validation that returns messages without throwing still counts as valid; those
			// messages are dropped unless the title is a draft.
			errorMessages = getTitleManager().validate(title, false);
			isValid = true;
			
		} catch (TitleValidationException e) {
			logger.warn("Exception: ", e);
			errorMessages = e.getMessages();
			isValid = false;
			
		}
		
		//Save the updated title
		try {					
			// Draft titles and titles that failed validation skip normalization and are saved as
			// they are.
			if(isValid && status != TitleStatus.DRAFT) {
				normalizedItem = triggerNormalization(title, request.getEvent());
				title = normalizedItem.getTitle();
			}

			TitleActionSource source = new TitleActionSource(COMPONENT_NAME, null, 
					request.getUsername());
			
			ISavedTitle savedTitle; 
			
			// For a non-draft title, validation failures are not returned; only draft saves carry
			// the collected messages.
			if(status != TitleStatus.DRAFT) {
				
				//Save the title
				savedTitle = getTitleManager().update(title, source); 
				
				// The status event and content rule fire only if the saved title did not become a
				// draft.
				if (savedTitle.getTitle().getStatus() != TitleStatus.DRAFT) {
					//Send title event
					statusService.sendStatus(title, "NORMALIZED", normalizedItem.getNormalizationChangeInfo(), 
							true, COMPONENT_NAME, null, request.getUsername());
					
					//Trigger content processing rule
					triggerContentProcessing(request.getTitleId(), request.getEvent());
				}
				
			} else {
				// Only draft saves attach the validation messages to the returned result.
				savedTitle = getTitleManager().update(title, true, source);
				savedTitle.getValidationMessages().addAll(errorMessages);
			}
			
			return savedTitle;
			
		} catch(Exception e) {
			logger.error("Exception occurred : " + e, e);			
			throw new TitleServiceException(null, "Exception updating title : " + e, e);
		} 
	}
	
	/**
	 * Processes the new file by creating and attaching a new File asset with
	 * correct settings.
	 * 
	 * @param request
	 * @param isEditingFile True if this is part of the workflow for editing a file, otherwise false
	 * @param targetAsset
	 */
	private void processFile(TitleFileRequest request, boolean isEditingFile, Asset targetAsset) {
		// if it is not editing file, file type of original files is changed to HISTORICAL first.
		updateFileAsset(request, isEditingFile, targetAsset);
		
		// Existing children are updated first so the new file's lookup key is not blanked and a
		// new ORIGINAL is not turned into HISTORICAL.
		File newFile = createFile(request, isEditingFile);
		Asset target = isEditingFile ? getTargetFile(request, targetAsset) : targetAsset;
		target.addChild(newFile);
	}
	
	private File createFile(TitleFileRequest request, boolean isEditingFile) {
		File newFile = new File();
		newFile.setFileType(isEditingFile ? FileType.DERIVED : FileType.ORIGINAL);
		
		// Fields
		addField(newFile, FieldName.FILE_URL.toString(), request.getFilePath());
		addField(newFile, LOOKUP_KEY_XPATH, request.getLookupKey());
		// The name is the text after the last platform separator, for example "/in/a.mov" gives
		// "a.mov"; a path with no separator is kept whole.
		addField(newFile, FieldName.FILE_NAME.toString(), request.getFilePath().substring(request.getFilePath().lastIndexOf(java.io.File.separatorChar) + 1));
		
		// get file size
		try {
			// File.length() gives 0 for a path that does not exist, so a missing file is stored
			// with size "0" rather than skipped.
			addField(newFile, FieldName.FILE_SIZE.toString(), String.valueOf(new java.io.File(request.getFilePath()).length()));
		} catch (Exception e) {
			logger.warn("cannot get file size", e);
		}
		
		return newFile;
	}
		
	/**
	 * Goes through the direct file children of the target asset.
	 * Unless a file is being edited, sets any 'Original' files to historical; any file with the provided lookupKey gets its key blanked.  This will eliminate any old thumbnails from the UI 
	 * @param request
	 * @param isEditingFile
	 * @param targetAsset
	 */
	private void updateFileAsset(TitleFileRequest request, boolean isEditingFile, Asset targetAsset) {
		// Only direct file children are touched; files deeper in the tree keep their type and key.
		for (Asset asset : targetAsset.getDirectDescendantFiles()) {
			if (!(asset instanceof File)) {
				continue;
			}
						
			if (!isEditingFile) {
				Field fileTypeField = asset.getFirstField(FILE_TYPE_XPATH);
				if (fileTypeField != null && fileTypeField.getTypedValue().equals(FILE_TYPE_ORIGINAL)) {
					fileTypeField.setValue(FILE_TYPE_HISTORICAL);
				}
			}
			
			Field lookupKeyField = asset.getFirstField(LOOKUP_KEY_XPATH);
			// Blanking matching keys keeps the new file as the only child that carries this lookup
			// key.
			if (lookupKeyField != null && lookupKeyField.getTypedValue().equals(request.getLookupKey())) {
				lookupKeyField.setValue("");
			}
		}
	}
	
	/**
	 * Get the File that needs to be edited
	 */
	private Asset getTargetFile(TitleFileRequest request, Asset targetAsset) {
		// Unlike updateFileAsset, this searches all descendants, so the edited file may be nested.
		// The first file whose URL matches wins.
		for (Asset asset : targetAsset.getAllDescendantItems(true)) {
			if (!(asset instanceof File)) {
				continue;
			}
			
			File file = File.class.cast(asset);
			if (file.getURL().equals(request.getOriginalFilePath())) {
				return file;
			}
		}
		
		throw new TitleServiceException(null, "Did not find a file object for assetId=" + request.getAssetId() + " and originalFilePath=" + request.getOriginalFilePath());
	}
	
	/**
	 * Get the asset of the title that has the target id.
	 * @param assetId The asset id of the content the event is refering to.
	 * @param title The title whose group asset and its descendant assets are searched.
	 * @return The asset that has the assetId that is being searched for.
	 * @throws TitleServiceException when the title has no group asset or if the asset
	 * could not be found.
	 */
	private Asset getAsset(long assetId, Title title) {
		Asset groupAsset = title.getAsset();
		if (groupAsset == null) {
			throw new TitleServiceException(null, "Did not get a group object for a given title.");
		}
		
		// Ids are compared as primitive long values, so the group asset is matched by value.
		if (groupAsset.getId() == assetId) {
			return groupAsset;
		}
		for (Asset asset : groupAsset.getAllDescendantAssets()) {
			if (asset.getId() == assetId) {
				return asset;
			}
		}
		throw new TitleServiceException(null, "Did not get an item object for a given assetId=" + assetId + "  titledId=" + title.getId());
	}
	
	private Title getTitle(TitleFileRequest request) {
		Title title = null;
		try {
			// The title is loaded for update, for registerFile to modify and save.
			title = getTitleManager().getForUpdate(request.getTitleId());
		} catch (Exception e) {
			throw new TitleServiceException(null, "Failed to read the Title from the persistence service, error: " + e.getMessage(), e);
		}
		
		if (title == null) {
			throw new TitleServiceException(null, "Did not get a Title from the persistence service.");
		}
		return title;
	}

	
	/**
	 * For non-empty events, triggers metadata enhancement as well as normalization.
	 */
	private NormalizedItem triggerNormalization(Title title, String event) {
		//If we have a normalization event trigger normalization engine and metadata enhancement
		if(event != null && !"".equals(event.trim())) {
			// The third argument is passed as null.
			return getTitleManager().normalizeTitleWithMetadataEnhancement(title, event, null); 
		} else {
			//Empty event so no rules will get triggered just return the asset
			logger.debug("empty event, no rule getting trigger");
			return new NormalizedItem(title);
		}
	}

	/**
	 * Attempts to send content event using the RuleEngineFacade.
	 * @param titleId
	 */
	private void triggerContentProcessing(long titleId, String event) {
		//Only UI updated events send the content event
		if("UIUPDATED".equals(event)) {
			// Only the UIUPDATED event triggers this; any other event, or null, sends nothing.
			RulesEngineFacade.sendUIUpdatedEvent(titleId);
		}
	}
	
	private void addField(File origFile, String path, String value) {
		// A null value or blank path skips the field silently, so a request without a lookup key
		// adds no key field.
		if (value != null && path != null && !path.trim().isEmpty()) {
			origFile.addField(new Field(path, value));
		}
	}	
	
	private ITitleManager getTitleManager() {
		// Resolved lazily and cached; without a synchronized block, concurrent first calls may
		// each look the manager up.
		if (titleManager == null) {
			titleManager = ServiceRegistry.getDefault().lookup(ITitleManager.class);			
		}
		return titleManager;
	}
}
