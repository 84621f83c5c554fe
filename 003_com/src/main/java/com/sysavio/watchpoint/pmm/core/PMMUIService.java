package com.sysavio.watchpoint.pmm.core;

import com.ericsson.cms.content.util.ContentServerException;
import com.ericsson.cms.content.util.ContentServerUtil;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.portal.util.transaction.TransactionalRegister;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldName;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.model.Relation;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.SaveResult;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.NormalizationContextEvent;
import com.sysavio.watchpoint.pmm.title.TitleStatusService;
import com.sysavio.watchpoint.pmm.title.license.LicenseFilter;
import com.sysavio.watchpoint.pmm.title.license.LicenseManager;
import com.sysavio.watchpoint.pmm.util.NormalizedItem;
import com.sysavio.watchpoint.pmm.util.RulesEngineFacade;
import com.sysavio.watchpoint.routing.SoapRouter;
import com.sysavio.workflow.comm.routing.IRoutingService;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.MessageKeyImpl;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.util.WPCLConverter;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The '{@code PMMUIService}' class serves as the service behind the PMM UI for creating and updating titles.
 */
public class PMMUIService implements IPMMUIService {

	private static final String UNMAPPED_ASSETS = "unmappedAssets";

	private static final Logger logger = Logger.getLogger(PMMUIService.class);
	private ITitleManager titleManager;
	private ITitleStatusService statusService;
	private ITitleSearchService titleSearchService;

	private static final String ACTION_MAP_ASSET = "MAP_ASSET";

	@Override
	public String getServiceName() {
		return "PMM UI Service";
	}

	@Override
	public void start() {
		ServiceRegistry registry = ServiceRegistry.getDefault();
		titleManager = registry.lookup(ITitleManager.class);
		titleSearchService = registry.lookup(ITitleSearchService.class);
		statusService = new TitleStatusService();
	}

	@Override
	public void stop() {
	}

	@Transactional
	public SaveResult createTitle(Title title, String sourceComponentName, String sourceEntityName, String sourceId, String meRequestKey) throws TitleValidationException {
        checkLicense(title.getContentClassId());

		boolean success = false;
		AssetsManager.getThreadLocalInstance().beginTransaction();
		try {
			//first step is to normalize the title
			NormalizedItem normalizedItem = nationalizeTitle(title, NormalizationContextEvent.UICREATED, meRequestKey);
			// From here on, the normalized title is used, not the caller's object.
			title = normalizedItem.getTitle();;
			moveFilesToMappedFilesDir(title);

			Map<File,Asset> fileToAssetMap = getNewlyAddedFiles(title.getAsset(), null);
			
			ITitleActionSource source = new TitleActionSource(sourceComponentName, sourceEntityName, sourceId);
			ISavedTitle savedTitle = null;
			try {
				// Validation already passed before normalization. A failure here means the
				// normalization rules broke the title, so it is reported as fatal.
				savedTitle = titleManager.create(title, false, source);
				title = savedTitle.getTitle();
			} catch (TitleValidationException e) {
                logger.error("Exception: ", e);
                String code = "PMMUI-001";
                String message = "Title made invalid after applying nationalization rules.";
                throw new FatalTitleValidationException(code, message, e.getMessages());
			}
			statusService.sendStatus(title, "NORMALIZED", normalizedItem.getNormalizationChangeInfo(), true,
					sourceComponentName, sourceEntityName, sourceId);
			sendProgressStatusForManuallyMappedFiles(fileToAssetMap, title, sourceComponentName, sourceEntityName, sourceId);
			RulesEngineFacade.sendUICreatedEvent(title);
			
            // The flag is set just before the return, so the finally block commits. Any exception,
            // including a validation exception, leaves it false and rolls back.
            success = true;
            return new SaveResult(title, savedTitle.getValidationMessages());
		} finally {
			if (success) {
				AssetsManager.getThreadLocalInstance().commitTransaction();
			} else {
				AssetsManager.getThreadLocalInstance().rollbackTransaction();
			}
		}
	}

	/**
	 * The caller's asset replaces the freshly loaded one only after the version check. The loaded
	 * asset is kept as the baseline for working out which files were removed and which were added.
	 */
	private SaveResult updateTitle(Title title, boolean draft, String sourceComponentName,
			String sourceEntityName, String sourceId, String meRequestId)	throws TitleValidationException {

		Asset assetForSave = title.getAsset();
		title = titleManager.get(title.getId());
		
		//Modify the title assets which are part of this title save operation
		Asset existingAsset = title.getAsset();
		
		//version check
		if (!assetForSave.getVersion().equals(existingAsset.getVersion())) {
			List<TitleValidationMessage> messages = new ArrayList<>();
			String msg = "Unable to update the title. The revision you are trying to update is not the latest. Please refresh the page and try again.";
			String code = "TITLE_COPY_BAD_VERSION_MISMATCH";
			TitleValidationMessage message = TitleValidationMessage.createMessage(
					TitleValidationMessage.Type.Error, code , msg);
			messages.add(message);
			throw new TitleValidationException(messages);
		}
		
		title.setAsset(assetForSave);
		
		NormalizedItem normalizedItem = new NormalizedItem(title);
		// Drafts skip normalization. They are validated in draft mode, and their validation
		// failures are rethrown unchanged.
		if (!draft) {
			//first step is to normalize the title before right before updating it in DB
			normalizedItem = nationalizeTitle(title, NormalizationContextEvent.UIUPDATED, meRequestId);
			title = normalizedItem.getTitle();
		}

		List<TitleValidationMessage> validationMessages = null;
		try {
			validationMessages = titleManager.validate(title, draft);
		} catch (TitleValidationException e) {
			if (!draft) {
	        	String code = "PMMUI-001";
	        	String message = "Title made invalid after applying nationalization rules.";
	            throw new FatalTitleValidationException(code,message, e.getMessages());
			} else {
				throw e;
			}
		}

		//get all file paths from title
		Map<String, List<File>> filePathMap = getFilePathMap(title);
		//validate the file urls of the title copies. It should not refer to the unmapped files folders
		validateFilePaths(title, filePathMap);
        //move the unmapped files to unmapped files folders.
		unmapFiles(title, existingAsset, filePathMap);
		//find out the newly added files
		Map<File, Asset> fileToAssetMap = getNewlyAddedFiles(title.getAsset(), existingAsset);
		//move the mapped files to mapped files folder
		moveFilesToMappedFilesDir(title);
		ITitleActionSource source = new TitleActionSource(sourceComponentName, sourceEntityName, sourceId);
		//update the title
		ISavedTitle savedTitle = titleManager.update(title, draft, source);
		title = savedTitle.getTitle();
		if (!draft) {
			statusService.sendStatus(title, "NORMALIZED", normalizedItem.getNormalizationChangeInfo(), true,
					sourceComponentName, sourceEntityName, sourceId);
		}
		//send the status for newly mapped files
	    sendProgressStatusForManuallyMappedFiles(fileToAssetMap, title, sourceComponentName, sourceEntityName, sourceId);

        if (!draft) {
        	//notify the rules engine that the title was updated from the UI
            RulesEngineFacade.sendUIUpdatedEvent(title);
        }

		return new SaveResult(title, validationMessages);
	}
	
	/**
	 * Modify the incoming title and save into DB
	 * 
	 * @param title
	 * @return the save result of the updated title
	 */
	@Transactional
	public SaveResult updateTitleMetadata(Title title, Long requestKey, String action, 
			String listOfAssetIds, String sourceComponentName,
			String sourceEntityName, String sourceId, String meRequestKey) throws TitleValidationException {

		boolean success = false;
		SaveResult result = null;
		AssetsManager.getThreadLocalInstance().beginTransaction();
		try {
			//perform update title
			result = updateTitle(title, false, sourceComponentName, sourceEntityName, sourceId, meRequestKey);
			
			//If there is a requestKey for asynchronous handling, send the control key to Workflow once files are mapped to SM
			if(requestKey != null) {
				if(action.equals(ACTION_MAP_ASSET)) {
					List<Long> requestedAssetIds = new ArrayList<Long>();
					// The asset ids are a comma-separated list, for example "12, 15". A
					// non-numeric entry throws NumberFormatException, which rolls back the update.
					for (String assetIdStr: listOfAssetIds.split(",")) {
						requestedAssetIds.add(Long.valueOf(assetIdStr.trim()));
					}
					
					List<Asset> requestedAssetsWithOriginalFile = new ArrayList<Asset>();
					List<Asset> requestedAssetsWithoutOriginalFile = new ArrayList<Asset>();
					List<File> fileAssets = new ArrayList<File>();
					for (Long requestedAssetId: requestedAssetIds) {
						Asset requestedAsset = getAssetWithId(title, requestedAssetId);
						File originalFile = getOriginalFile(requestedAsset);
						if (originalFile != null) {
							requestedAssetsWithOriginalFile.add(requestedAsset);
							fileAssets.add(originalFile);
						} else {
							requestedAssetsWithoutOriginalFile.add(requestedAsset);
						}
					}
					
					 // Return back the missing files for the requested asset IDs.
					
					
					if (requestedAssetsWithOriginalFile.size() == requestedAssetIds.size()) {
						WorkflowNotifier wnThread = new WorkflowNotifier(requestKey, fileAssets);
						// The notifier runs on its own thread, started once the transaction has
						// committed. Its send failures are only logged and never affect this save.
						TransactionalRegister.getInstance().registerCommitCallback(t -> wnThread.start());
						
					} else {
						StringBuffer assetTypesSB = new StringBuffer();
						boolean firstTime = true;
						for (Asset asset: requestedAssetsWithoutOriginalFile) {
							if (firstTime) {
								firstTime = false;
							} else {
								assetTypesSB.append(", ");
							}
							assetTypesSB.append(asset.getAssetType());
						}
						Map<String, String> actionResponseMap = new HashMap<String, String>();
						actionResponseMap.put(UNMAPPED_ASSETS, assetTypesSB.toString());
						result.setActionResponseMap(actionResponseMap);
					}
							

				}
			}
			success = true;
		} finally {
			if (success) {
				AssetsManager.getThreadLocalInstance().commitTransaction();
			} else {
				AssetsManager.getThreadLocalInstance().rollbackTransaction();
			}
		}
		
		return result;
	}

	/**
	 * Validation runs both before normalizing and again afterwards. A failure in the first check
	 * is reported as an ordinary validation error.
	 */
	private NormalizedItem nationalizeTitle(Title title, NormalizationContextEvent eventType, String meRequestId) throws TitleValidationException {
		/*
		 * Validate before normalizing. The title is still rejected if it is invalid after normalizing.
		 */
		titleManager.validate(title, false); //if validation fails, throws an exception
		return  titleManager.normalizeTitleWithMetadataEnhancement(title, eventType.getName(), meRequestId);
	}

	private void validateFilePaths(Title title, Map<String, List<File>> filePathMap) throws TitleValidationException {
		/*
		 * Validation is needed only for title copies.
		 */
		if (!title.isCopy()) {
			return;
		}

		/*
		 * Checks if url refer to the unmapped folder location. If so, throw exception.
		 */
		int fileCount = 0;
		// This counts distinct URLs, not files. Two files with the same unmapped URL add only one
		// to the count.
		for (String filePath : filePathMap.keySet()) {
			if (AssetsManager.getThreadLocalInstance().isUnmappedFilePath(filePath)) {
				fileCount++;
			}
		}

		if (fileCount > 0) {
			List<TitleValidationMessage> messages = new ArrayList<>();
			String msg = new StringBuilder("The copied title contains ").append(fileCount). 
					append(" file(s) with URLs that refers to the unmapped folder location.").
					append(" Copied title files cannot refer to the unmapped folder location.").toString();
			String code = "TITLE_COPY_BAD_FILE_URL";
			TitleValidationMessage message = TitleValidationMessage.createMessage(
					TitleValidationMessage.Type.Error, code , msg);
			messages.add(message);
			throw new TitleValidationException(messages);
		}
	}

	/**
	 * Copies never move files, because copies may share file URLs with their source title.
	 */
	private void unmapFiles(Title title, Asset existingAsset, Map<String, List<File>> filePathMap) {
		if (title.isCopy()) {
			return;
		}
		/*
		 * Now go after the unmapped files. We compare the previous asset tree to the new asset tree.
		 * Any removed assets are determined and their files moved to the unmapped files directory.
		 */
		List<String> unmappedFileURLs = new ArrayList<String>();
		List<File> filesToUnmap = getDifferenceInFiles(existingAsset, title.getAsset());
		Iterator<File> filesToUnmapIterator = filesToUnmap.iterator();
		// A removed file is kept for unmapping only if it passes four checks. No remaining file in
		// the new tree may use its URL. It must still be in the mapped area. It must not already
		// be queued in this pass. It must not be shared with another copy of the title. The shared
		// check queries the search service, so it runs last.
		while(filesToUnmapIterator.hasNext()) {
			File fileToUnmap = filesToUnmapIterator.next();
			String fileURL = fileToUnmap.getURL();
			boolean unmapFile = true;
			List<File> matchingURLFiles = filePathMap.get(fileURL);
			//check if url is already found in the new file url map from the new asset tree 
			if (matchingURLFiles != null && !matchingURLFiles.isEmpty()) {
				unmapFile = false;
			} else if (!AssetsManager.getThreadLocalInstance().isMappedFile(fileURL)) {
				//Also, it should not be unmapped already. If it is already unmapped, we shouldn't move it again.
				unmapFile = false;
			} else if (unmappedFileURLs.contains(fileURL)) {
				//check to see if the file URL has already tagged as unmapped one from the deleted asset tree
				unmapFile = false;
			} else if (isSharedFilePath(title, fileURL)) {
				//It should also not be shared with the other copies of the title
				unmapFile = false;
			}
			
			if (!unmapFile) {
				filesToUnmapIterator.remove();
			} else {
				unmappedFileURLs.add(fileURL);
			}
		}
		String dirName = PMMUtil.getPathFilterFieldValue(title.getAsset());
		moveToUnmappedFilesDir(filesToUnmap, dirName);
	}
	
	/**
	 * Groups files by URL, because several files in one tree can point to the same URL.
	 */
	private Map<String, List<File>> getFilePathMap(Title title) {
		Map<String, List<File>> filePathMap = new HashMap<String, List<File>>();
		List<File> files = title.getAsset().getAllDescendantFiles();
		for (File file : files) {
			String url = file.getURL();
			List<File> filesForURL = filePathMap.get(url);
			if (filesForURL == null) {
				filesForURL = new ArrayList<File>();
				filePathMap.put(url, filesForURL);
			}
			filesForURL.add(file);
		}
		return filePathMap;
	}
	

	private boolean isSharedFilePath (Title title, String fileURL) {
		return titleSearchService.isSharedFilePathAllcopies(fileURL, title.getId(), null);
	}
	
	private Asset getAssetWithId(Title title, long id) {
		List<Asset> assets = title.getAllAssets(false);
		return findMatchingAsset(id, assets);
	}
	
	/**
	 * Only direct files of the asset are searched. The first one marked original is returned.
	 */
	private File getOriginalFile(Asset asset) {
		for (File file: asset.getDirectDescendantFiles()) {
			if (file.isOriginal()) {
				return file;
			}
		}
		return null;
	}

	/**
	 * Create a new Title as a draft
	 * @param title
	 * @return the created title
	 */
	@Transactional
	public Title createTitleAsDraft(Title title, String sourceComponentName, String sourceEntityName,
			String sourceId) throws TitleValidationException {
		
		checkLicense(title.getContentClassId());

		boolean success = false;
		AssetsManager.getThreadLocalInstance().beginTransaction();
		try {
			moveFilesToMappedFilesDir(title);
			Map<File,Asset> fileToAssetMap = getNewlyAddedFiles(title.getAsset(), null);
			ITitleActionSource source = new TitleActionSource(sourceComponentName, sourceEntityName, sourceId);
			titleManager.create(title, true, source);
			sendProgressStatusForManuallyMappedFiles(fileToAssetMap, title, sourceComponentName, sourceEntityName, sourceId);
			success = true;

		} finally {
			if (success) {
				AssetsManager.getThreadLocalInstance().commitTransaction();
			} else {
				AssetsManager.getThreadLocalInstance().rollbackTransaction();
			}
		}
		
		return title;
	}

	/**
	 * Update the metadata of multiple titles.
	 */
	@Transactional
	public void batchUpdateTitleMetadata(Title updates, List<Long> titleIds, boolean currentState, String sourceComponentName, String sourceEntityName, String sourceId) throws TitleValidationException {
		Title title;
		Asset gotAsset;
		boolean draft;
		// Each title is saved through its own transactional call. A failure on a later title does
		// not undo titles that were already saved.
		for (Long titleId: titleIds) {
			title = titleManager.getForUpdate(titleId);
			gotAsset = title.getAsset();
			//update metadata based on incoming asset tree
			batchMerge(updates.getAsset(), gotAsset);	
			// When currentState is true, each title keeps its own draft status. Otherwise the
			// status carried by the updates object decides for every title.
			if (currentState) {
				draft = TitleStatus.DRAFT.equals(title.getStatus());
			} else {
				draft = TitleStatus.DRAFT.equals(updates.getStatus());
			}
			
			if (draft) {
				updateTitleMetadataAsDraft(title, sourceComponentName, sourceEntityName, sourceId);
			} else {
				updateTitleMetadata(title, null, null, null, sourceComponentName, sourceEntityName, sourceId, null);
			}
		}
	}
	
	/**
	 * Copies field values from the update tree onto an existing asset tree. A nullify field
	 * removes every field with that xpath. Any other update field overwrites the typed value of
	 * the existing field, or is added as a new field when none exists. For a PACKAGE update,
	 * recursion happens only once, into the first TITLE child on each side.
	 */
	private void batchMerge(Asset updates, Asset asset) {
		Iterator<Field> fieldIterator;
		Field assetField;
		int indexCount;
		String xpath;
		List<Integer> indices;
		boolean nullify;
		
		for (Field fieldUpdate: updates.getFields()) {
			nullify = fieldUpdate.isNullify();
			xpath = fieldUpdate.getTtvXPath();
			if (nullify) {
				//remove every field with this xpath
				fieldIterator = asset.getFields().iterator();
				while (fieldIterator.hasNext()) {
					assetField = fieldIterator.next();
					if (assetField.getTtvXPath().equals(xpath)) {
						fieldIterator.remove();
					}
				}
			} else {
				assetField = asset.getField(xpath);
				if (assetField == null) {
					// The index count is the number of '/' separators, with one index of 1 per
					// path step. For example, "/a/b/c" gets three indices, [1, 1, 1].
					indexCount = xpath.replaceAll("[^/]", "").length();
					// An attribute step has no index of its own. So "/a/b/@c" has three slashes
					// but gets only two indices.
					if (xpath.contains("/@")) {
						--indexCount;
					}
					// The value is set through getValue here, while existing fields are set
					// through getTypedValue.
					Field f = new Field(xpath, fieldUpdate.getValue());
					indices = f.getIndices();
					for (int i = 0; i < indexCount; i++) {
						indices.add(1);
					}
					asset.addField(f);
				} else {
					assetField.setTypedValue(fieldUpdate.getTypedValue());
				}
			}
		}
		
		
		if ("PACKAGE".equals(updates.getAssetType())) {
			Asset update = null;
			List<Relation> updateRelations = updates.getRelations();
			if (updateRelations != null) {
				for (Relation r: updateRelations) {
					// Only the first TITLE child of the update package is merged. Any later TITLE
					// relations are ignored.
					if ("TITLE".equals(r.getTargetAsset().getAssetType())) {
						update = r.getTargetAsset();
						break;
					}
				}
			}
			
			if (update != null) {
				Asset childAsset;
				for (Relation assetRelation: asset.getRelations()) {
					childAsset = assetRelation.getTargetAsset();
					if (childAsset.getAssetType().equals("TITLE")) {
						batchMerge(update, childAsset);
						break;
					}
				}
			}
		}
	}
	
	
	/**
	 * Modify the incoming title metadata and save into DB as a draft
	 * 
	 * @param title
	 * @return the updated title
	 */
	@Transactional
	public Title updateTitleMetadataAsDraft(Title title, String sourceComponentName, String sourceEntityName, String sourceId) throws TitleValidationException {
		SaveResult result = null;
		boolean success = false;
		AssetsManager.getThreadLocalInstance().beginTransaction();
		try {
			result = updateTitle(title, true, sourceComponentName, sourceEntityName, sourceId, null);
			success = true;
		} finally {
			if (success) {
				AssetsManager.getThreadLocalInstance().commitTransaction();
			} else {
				AssetsManager.getThreadLocalInstance().rollbackTransaction();
			}
		}
		
		return result.getTitle();
	}

	private List<File> getDifferenceInFiles(Asset firstAsset, Asset secondAsset) {
		List<File> resultFiles = new ArrayList<File>();
		//compare the files for all the assets.
		List<Asset> firstTree = getAssets(firstAsset);
		List<Asset> secondTree = getAssets(secondAsset);
		Asset secondTreeAsset;

		for (Asset firstTreeAsset : firstTree) {
			secondTreeAsset = findMatchingAsset(firstTreeAsset.getId(), secondTree);
			resultFiles.addAll(getDifferenceInChildFiles(firstTreeAsset, secondTreeAsset));
		}
		return resultFiles;
	}
	
	private List<Asset> getAssets(Asset root) {
		return (root != null) ? root.getAllAssets(false) : new ArrayList<Asset>();
	}
	
	/**
	 * Returns files of the first asset that have no counterpart in the second. A counterpart must
	 * have the same id and the same URL. When the second asset is null, every file of the first
	 * asset is returned.
	 */
	private List<File> getDifferenceInChildFiles(Asset firstAsset, Asset secondAsset) {
		List<File> resultFiles = new ArrayList<File>();
		List<File> firstFiles = firstAsset.getDirectDescendantFiles();
		List<File> secondFiles = (secondAsset == null) ? null : secondAsset.getDirectDescendantFiles();
		for (File firstAssetFile : firstFiles) {
			File secondAssetFile = findMatchingAsset(firstAssetFile.getId(), secondFiles);
			boolean match = false;
			if (secondAssetFile != null) {
				String firstURL = firstAssetFile.getURL();
				String secondURL = secondAssetFile.getURL();
				// The reference comparison makes two null URLs count as equal, and avoids calling
				// equals on a null URL.
				match = firstURL == secondURL || (firstURL != null && firstURL.equals(secondURL));
			}
			if (!match) {
				resultFiles.add(firstAssetFile);
			}
		}
		return resultFiles;
	}
	
	/**
	 * This is also used with File lists, so it matches any Asset subtype by id. A null collection
	 * or an id with no match gives null.
	 */
	private <T extends Asset> T findMatchingAsset(long assetID, Collection<T> assets) {
		if (assets != null) {
			for (T a : assets) {
				if (a.getId() == assetID) {
					return a;
				}
			}
		}
		return null;
	}
	
	/**
	 *Move the files to unmapped files directory
	 */
	private void moveToUnmappedFilesDir(List<File> files, String dirName) {
		for (File file : files) {
			Field urlField = file.getFirstField(FieldName.FILE_URL.toString());
			if (urlField == null) {
				continue;
			}
			String url = urlField.getValue();
			if (url == null) {
				continue;
			}

			if (!fileExist(url)) {
				continue;
			}
			
			AssetsManager assetsManager = AssetsManager.getThreadLocalInstance();
			if (url.startsWith(assetsManager.getMappedFilesDirectory())) {
				logger.debug(new StringBuilder().append("Attempting to move file [").append(url).append("] to unmapped files dircetory.").toString());
				String movedFile = null;
				try {
					movedFile = assetsManager.moveToUnmappedFilesDirectory(url, dirName);
				} catch (Exception e) {
					throw new RuntimeException(new StringBuilder().append("Unable to move file [").append(url).append("] from mapped files directory to unmapped files directory [").
							append(assetsManager.getUnmappedFilesDirectory()).append("]. ").toString(), e);
				}
				logger.debug(new StringBuilder().append("Moved file [").append(url).append("] to [").append(movedFile).append("]").toString());
			}
		}
	}
	
	/**
	 * The file counts as present only if its parent directory listing contains the exact path. A
	 * content server error is logged and treated as absent.
	 */
	private boolean fileExist(String path) {
		String parentPath = Paths.get(path).getParent().toString();

		try {
			List<String> paths = ContentServerUtil.listSubFilePaths(parentPath);
			return paths.contains(path);
		} catch (ContentServerException e) {
			logger.error(new StringBuilder().append("fail to list all the files in ").append(parentPath).toString(), e);
			return false;
		}

	}

	/**
	 *Move the files to mapped files directory and adjsut the file url accordingly in the title
	 */
	private void moveFilesToMappedFilesDir(Title title) {
		AssetsManager assetsManager = AssetsManager.getThreadLocalInstance();
		Asset asset = title.getAsset();
		List<File> files = asset.getAllDescendantFiles();
		if (files != null) {
			for (File file : files) {
				logger.debug(new StringBuilder().append("File: ").append(file).toString());
				Field urlField = file.getFirstField(FieldName.FILE_URL.toString());
				if (urlField == null) {
					continue;
				}

				String url = urlField.getValue();
				if (url == null) {
					continue;
				}

				if (url.startsWith(assetsManager.getUnmappedFilesDirectory())) {
					String movedFile = null;
					try {
						logger.debug(new StringBuilder().append("Attempting to move file [").append(url).append("] to mapped files dircetory.").toString());
						movedFile = assetsManager.moveToMappedFilesDirectory(url);
					} catch (Exception e) {
						throw new RuntimeException(new StringBuilder().append("Unable to move file [").append(url).append("] from unmapped files directory to mapped files directory [").
								append(assetsManager.getMappedFilesDirectory()).append("]. ").toString(), e);
					}
					if (movedFile != null) {
						logger.debug(new StringBuilder().append("Moved file [").append(url).append("] to [").append(movedFile).append("]").toString());
						urlField.setValue(movedFile);
					}
				}
			}//for
		}
		
	}

	/**
	 * Publishes a status message for every file that was manually mapped from the UI.
	 */
	private void sendProgressStatusForManuallyMappedFiles(
			Map<File, Asset> fileToAssetMap, Title title,
			String sourceComponentName, String sourceEntityName,
			String sourceId) {
		
		for (File file: fileToAssetMap.keySet()) {
			Asset asset = fileToAssetMap.get(file);
			// A null root means the file belongs to the title's root asset, so a metadata-received
			// status is sent. Child assets instead report an asset-received status under their
			// asset type.
			if (asset.getRoot() == null) {
				//the file is attached to the root asset of the title
				statusService.sendMetadataReceivedStatus(title, sourceComponentName, sourceEntityName, sourceId);
			} else {
	            //the file is attached to a child asset of the title tree
				String titleName = asset.getAssetType();
				statusService.sendAssetReceivedStatus(title, titleName,
						sourceComponentName, sourceEntityName, sourceId);
			}
		}
	}
	
	/**
	 * Find all files that are manually mapped from UI
	 * 
	 * @param incomingAsset
	 * @param existingAsset
	 * @return all new files and their containing assets.
	 */
	private Map<File, Asset> getNewlyAddedFiles(Asset incomingAsset, Asset existingAsset) {
		//get the newly added files for all assets and children
		Map<File, Asset> fileToAssetMap = new HashMap<File, Asset>();
		List<Asset> incomingTree = getAssets(incomingAsset);
		List<Asset> existingTree = getAssets(existingAsset);
		Asset existingTreeAsset;
		for (Asset incomingTreeAsset : incomingTree) {
			//find the matching asset from the existing tree
			existingTreeAsset = findMatchingAsset(incomingTreeAsset.getId(), existingTree);
			List<File> files = getDifferenceInChildFiles(incomingTreeAsset, existingTreeAsset);
			for (File file : files) {
				fileToAssetMap.put(file, incomingTreeAsset);
			}
		}
		return fileToAssetMap;
	}

	private void checkLicense(Long contentClassId) {
		LicenseManager.getInstance().canCreateMasterTitle(
				(LicenseFilter.newBuilder().setContentClassId(contentClassId)).build());
	}

	/*
	 * Sends the task completion control message with the ids of the mapped files.
	 */
	private static final class WorkflowNotifier extends Thread {
		
		private static final Logger logger = Logger.getLogger(WorkflowNotifier.class);
		private Long requestKey;
		private List<File> mappedFiles;
		
		WorkflowNotifier(Long requestKey, List<File> mappedFiles) {
			this.requestKey = requestKey;
			this.mappedFiles = mappedFiles;
		}
		
		@Override
		public void run() {
			try {
				WorkflowMessage message = WorkflowMessageFactory.createControlMessage("CM0109");
				WPCLCommand command = new WPCLCommand("task-complete");
				message.setCommand(command);
				
				IMessageKey key = new MessageKeyImpl(requestKey);
				message.setKey(key);

				StringBuilder fileIds = new StringBuilder();
				// The file ids are sent as one comma-separated value, for example "7,9,11".
				for (File file: mappedFiles) {
					if (fileIds.length() != 0) {
						fileIds.append(",");
					}
					fileIds.append(file.getId());
				}
				message.putValue("fileAssetIds", fileIds);
				
				IRoutingService router = new SoapRouter();
		    	router.send(new WPCLConverter().convert(message));
			} catch (Exception e) {
				logger.error("Failed to send task completion notification(CM0109) message, error: " + 
						e.getLocalizedMessage(), e);
			}
		}
	}
}
