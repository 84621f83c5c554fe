/*
 * Handles the creation and update of titles from the user interface. It validates and normalizes
 * title metadata, saves it through the title manager, and moves each title's files between the
 * mapped and unmapped file directories. It then sends status messages and rules-engine events.
 * Each public entry point opens an AssetsManager thread-local transaction and sets a success flag
 * as its last step, so the finally block commits on success and rolls back on any exception. The
 * private updateTitle opens no transaction of its own and relies on its callers for one. start()
 * must run before any other method, because it fills the collaborator fields, which are null until
 * then.
 */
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

public class PMMUIService implements IPMMUIService {
	/**
	 * Key in the action response map whose value lists the asset types that had no original file.
	 */
	private static final String UNMAPPED_ASSETS = "unmappedAssets";

	private static final Logger logger = Logger.getLogger(PMMUIService.class);
	
	/**
	 * Filled by start() from the service registry and used for every load, validate, normalize,
	 * create and update.
	 */
	private ITitleManager titleManager;
	private ITitleStatusService statusService;
	private ITitleSearchService titleSearchService;
	
	/**
	 * Action name that, together with a non-null request key, triggers the workflow notification
	 * branch in updateTitleMetadata.
	 */
	private static final String ACTION_MAP_ASSET = "MAP_ASSET";

	@Override
	public String getServiceName() {
		return "PMM UI Service";
	}

	@Override
	public void start() {
		// The title manager and search service come from the default registry, while the status
		// service is constructed directly.
		ServiceRegistry registry = ServiceRegistry.getDefault();
		titleManager = registry.lookup(ITitleManager.class);
		titleSearchService = registry
				.lookup(ITitleSearchService.class);
		statusService = new TitleStatusService();
	}

	@Override
	public void stop() {
		// Nothing todo
	}

	/**
	 * Create a {@link Title} on the user interface. This first runs the validation, if there are
	 * errors then the title is not saved. Next, the metadata of the title is normalized and the
	 * title is saved, which validates it again. After saving, the normalized status and the
	 * received status of every newly added file are sent.
	 * 
	 * @param title
	 * @throws TitleValidationException
	 */
	@Transactional
	public SaveResult createTitle(Title title, String sourceComponentName,
			String sourceEntityName, String sourceId, String meRequestKey)
			throws TitleValidationException {
		// Runs before the AssetsManager transaction begins, so no transaction is open while the
		// license is checked.
		checkLicense(title.getContentClassId());

		// Set to true only after the last step, so an exception from any step leaves it false and
		// the finally block rolls back.
		boolean success = false;
		AssetsManager.getThreadLocalInstance().beginTransaction();
		try {

			// Validates first; an error here propagates unchanged as a TitleValidationException,
			// because the input itself was invalid.
			NormalizedItem normalizedItem = nationalizeTitle(title,
					NormalizationContextEvent.UICREATED, meRequestKey);
			Title normedTitle = normalizedItem.getTitle();

			// Moving files first rewrites their URLs to the mapped directory. With a null existing
			// asset, every file in the tree counts as newly added, because getAssets(null) yields
			// an empty tree and nothing can match.
			moveFilesToMappedFilesDir(normedTitle);
			Map<File, Asset> fileToAssetMap = getNewlyAddedFiles(
					normedTitle.getAsset(), null);

			ITitleActionSource source = new TitleActionSource(sourceComponentName,
					sourceEntityName, sourceId);

			ISavedTitle savedTitle = null;
			try {
				// The title already passed validation before normalization, so a failure here
				// means normalization made it invalid. It is reported as the fatal PMMUI-001
				// error.
				savedTitle = titleManager.create(normedTitle, false,
						source);
				normedTitle = savedTitle.getTitle();
			} catch (TitleValidationException e) {
				logger.error("Exception: ", e);
				String code = "PMMUI-001";
				String message = "Title made invalid after applying nationalization rules.";
				throw new FatalTitleValidationException(code, message, e.getMessages());
			}

			// Sent after the save so that the status refers to the saved title returned by the
			// manager.
			statusService.sendStatus(normedTitle, "NORMALIZED",
					normalizedItem.getNormalizationChangeInfo(), true, sourceComponentName,
					sourceEntityName, sourceId);

			sendProgressStatusForManuallyMappedFiles(fileToAssetMap, normedTitle,
					sourceComponentName, sourceEntityName, sourceId);

			RulesEngineFacade.sendUICreatedEvent(normedTitle);
			success = true;
			return new SaveResult(normedTitle, savedTitle.getValidationMessages());

		} finally {
			if (success) {
				AssetsManager.getThreadLocalInstance().commitTransaction();
			} else {
				AssetsManager.getThreadLocalInstance().rollbackTransaction();
			}
		}
	}

	/**
	 * Keeps the incoming asset, reloads the stored title, and puts the incoming asset on it, so
	 * every title property other than the asset comes from the stored copy. The stored asset stays
	 * the basis for the version check and the file differences.
	 */
	private SaveResult updateTitle(Title title, boolean draft,
			String sourceComponentName, String sourceEntityName,
			String sourceId, String meRequestId) throws TitleValidationException {
		Asset assetForSave = title.getAsset();
		title = titleManager.get(title.getId());
		Asset existingAsset = title.getAsset();

		// check version mismatch
		if (!assetForSave.getVersion().equals(existingAsset.getVersion())) {
			List<TitleValidationMessage> messages = new ArrayList<TitleValidationMessage>();

			String msg = "Unable to update the title. The revision you are trying to "
					+ "update is not the latest. Please refresh the page and try again.";
			String code = "TITLE_COPY_BAD_VERSION_MISMATCH";

			TitleValidationMessage message = TitleValidationMessage
					.createMessage(TitleValidationMessage.Type.Error, code, msg);
			messages.add(message);

			throw new TitleValidationException(messages);
		}
		title.setAsset(assetForSave);

		// Drafts keep the title unnormalized, and their NormalizedItem change info is never used,
		// because the NORMALIZED status is sent only for non-drafts.
		NormalizedItem normalizedItem = new NormalizedItem(title);
		if (!draft) {
			// Apply validation rules
			normalizedItem = nationalizeTitle(title,
					NormalizationContextEvent.UIUPDATED, meRequestId);
			title = normalizedItem.getTitle();
		}

		List<TitleValidationMessage> validationMessages = null;
		try {
			// For non-drafts the title already passed validation inside nationalizeTitle, so a
			// failure now is blamed on normalization and made fatal. Draft failures are rethrown
			// as they are.
			validationMessages = titleManager.validate(title, draft);
		} catch (TitleValidationException e) {
			if (!draft) {
				String code = "PMMUI-001";
				String message = "Title made invalid after applying nationalization rules.";
				throw new FatalTitleValidationException(code, message, e.getMessages());
			} else {
				throw e;
			}
		}

		// Groups the files of the new asset tree by URL. The same map serves both the copy URL
		// check and the decision on which removed files may be unmapped.
		Map<String, List<File>> filePathMap = getFilePathMap(title);

		// Check file paths
		validateFilePaths(title, filePathMap);

		// Unmap the files (possibly removed from the title)
		unmapFiles(title, existingAsset, filePathMap);

		// Computed before the files are moved, so URLs are compared as the client sent them
		// against the stored tree.
		Map<File, Asset> fileToAssetMap = getNewlyAddedFiles(title.getAsset(),
				existingAsset);

		// Map the newly added files
		moveFilesToMappedFilesDir(title);

		ITitleActionSource source = new TitleActionSource(sourceComponentName,
				sourceEntityName, sourceId);

		// The saved title replaces the local one, so the statuses and the result describe what was
		// stored.
		ISavedTitle savedTitle = titleManager.update(title, draft, source);
		title = savedTitle.getTitle();

		if (!draft) {
			statusService.sendStatus(title, "NORMALIZED",
					normalizedItem.getNormalizationChangeInfo(), true,
					sourceComponentName, sourceEntityName, sourceId);
		}

		sendProgressStatusForManuallyMappedFiles(fileToAssetMap, title, sourceComponentName,
				sourceEntityName, sourceId);

		if (!draft) {
			RulesEngineFacade.sendUIUpdatedEvent(title);
		}
		return new SaveResult(title, validationMessages);
	}

	@Transactional
	public SaveResult updateTitleMetadata(Title title, Long requestKey,
			String action, String listOfAssetIds, String sourceComponentName,
			String sourceEntityName, String sourceId, String meRequestKey)
			throws TitleValidationException {
		SaveResult result = null;

		boolean success = false;
		AssetsManager.getThreadLocalInstance().beginTransaction();
		try {
			// Always a non-draft update, so normalization, the NORMALIZED status and the
			// UI-updated event all happen here.
			result = updateTitle(title, false, sourceComponentName, sourceEntityName,
					sourceId, meRequestKey);
			// batchUpdateTitleMetadata passes null for both requestKey and action. The null check
			// comes first, so action.equals is never reached on that path.
			if ((requestKey != null) && (action.equals(ACTION_MAP_ASSET))) {
				// parse the request'ed asset ids
				List<Long> requestedAssetIds = new ArrayList<Long>();
				// Parses a comma-separated id list; for example "12, 15" gives [12, 15]. A
				// non-numeric entry throws NumberFormatException, and the transaction rolls back.
				for (String assetIdStr : listOfAssetIds.split(",")) {
					requestedAssetIds.add(Long.valueOf(assetIdStr.trim()));
				}

				List<Asset> requestedAssetsWithOriginalFile = new ArrayList<Asset>();
				List<Asset> requestedAssetsWithoutOriginalFile = new ArrayList<Asset>();
				List<File> fileAssets = new ArrayList<File>();

				for (Long requestedAssetId : requestedAssetIds) {
					// Searches the title passed in by the caller, not the saved result, in all of
					// its assets.
					Asset requestedAsset = getAssetWithId(title, requestedAssetId);
					File originalFile = getOriginalFile(requestedAsset);
					if (originalFile != null) {
						requestedAssetsWithOriginalFile.add(requestedAsset);
						fileAssets.add(originalFile);
					} else {
						requestedAssetsWithoutOriginalFile.add(requestedAsset);
					}
				}

				// All or nothing: with three ids and three original files, the workflow is
				// notified. If only two have one, no notification is sent and the third asset's
				// type is reported instead.
				if (requestedAssetsWithOriginalFile.size() == requestedAssetIds.size()) {
					// if all the assets from PMM auto workflow have a mapped
					// file, call the workflow early
					WorkflowNotifier wnThread = new WorkflowNotifier(requestKey,
							fileAssets);
					// The notifier starts only once the transaction has committed.
					TransactionalRegister.getInstance().registerCommitCallback(t -> wnThread.start());
				} else {
					// Builds a ", " separated list of asset types, for example "TRAILER, POSTER",
					// using the firstTime flag to skip the leading separator.
					StringBuffer assetTypesSB = new StringBuffer();

					// some assets from pmm auto workflow don't have a mapped
					// file!! send an array of the assets without files
					boolean firstTime = true;
					for (Asset asset : requestedAssetsWithoutOriginalFile) {
						if (firstTime) {
							firstTime = false;
						} else {
							assetTypesSB.append(", ");
						}
						assetTypesSB.append(asset.getAssetType());
					}
					Map<String, String> actionResponseMap = new HashMap<String, String>();
					actionResponseMap.put(UNMAPPED_ASSETS, assetTypesSB.toString());
					// Replaces any action response map already present on the result.
					result.setActionResponseMap(actionResponseMap);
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

	// Returns the nationalized title
	private NormalizedItem nationalizeTitle(Title title,
			NormalizationContextEvent eventType, String meRequestId)
			throws TitleValidationException {
		// Apply validation rules
		titleManager.validate(title, false);

		// Nationalize the title
		return titleManager.normalizeTitleWithMetadataEnhancement(title,
				eventType.getName(), meRequestId);
	}

	/**
	 * Applies only to copied titles. It counts distinct URLs (map keys) under the unmapped
	 * location, not files, so two files sharing one such URL count as 1.
	 */
	private void validateFilePaths(Title title, Map<String, List<File>> filePathMap)
			throws TitleValidationException {

		if (title.isCopy()) {
			int fileCount = 0;
			for (String filePath : filePathMap.keySet())
				if (AssetsManager.getThreadLocalInstance().isUnmappedFilePath(filePath)) {
					fileCount++;
				}

			if (fileCount > 0) {

				List<TitleValidationMessage> messages = new ArrayList<TitleValidationMessage>();

				String msg = "The copied title contains " + fileCount
						+ " file(s) with URLs that " + "refers to the unmapped folder location. "
						+ "Copied title files cannot refer to the unmapped folder location.";
				String code = "TITLE_COPY_BAD_FILE_URL";

				TitleValidationMessage message = TitleValidationMessage
						.createMessage(TitleValidationMessage.Type.Error, code, msg);
				messages.add(message);
				throw new TitleValidationException(messages);
			}
		}
	}

	/**
	 * Starts from the files that are in the stored asset but absent from the new one by id or URL.
	 * It keeps only those whose URL is no longer used by the title, is a mapped file, was not
	 * already queued, and is not shared with another title. The remaining files are moved to a
	 * directory named after the asset's path filter value.
	 */
	private void unmapFiles(Title title, Asset existingAsset,
			Map<String, List<File>> filePathMap) {
		// Copied titles do not affect existing titles.
		if (title.isCopy()) {
			return;
		}

		List<String> unmappedFileURLs = new ArrayList<String>();
		List<File> filesToUnmap = getDifferenceInFiles(existingAsset, title.getAsset());

		Iterator<File> filesToUnmapIterator = filesToUnmap.iterator();

		while (filesToUnmapIterator.hasNext()) {
			File fileToUnmap = filesToUnmapIterator.next();
			String fileURL = fileToUnmap.getURL();
			boolean unmapFile = true;
			// The checks run from the cheapest to the costliest, so the search service is queried
			// only for URLs that passed the local tests.
			List<File> matchingURLFiles = filePathMap.get(fileURL);
			// the URL is still used by a file of the title
			if ((matchingURLFiles != null) && (!matchingURLFiles.isEmpty())) {
				unmapFile = false;
			} else if (!AssetsManager.getThreadLocalInstance().isMappedFile(fileURL)) {
				unmapFile = false;
			} else if (unmappedFileURLs.contains(fileURL)) {
				// The URL list prevents the same URL from being moved twice when several removed
				// files point to it.
				unmapFile = false;
			} else if (isSharedFilePath(title, fileURL)) {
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

	private Map<String, List<File>> getFilePathMap(Title title) {
		// A file with a null URL is grouped under the null key, which HashMap allows.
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

	// Checks whether the file URL is also used by another title or its copies
	private boolean isSharedFilePath(Title title, String fileURL) {
		// Delegates to the search service with the title's id, so the title's own use of the URL
		// is excluded.
		return titleSearchService.isSharedFilePathAllcopies(fileURL, title.getId(), null);
	}

	private Asset getAssetWithId(Title title, long id) {
		return findMatchingAsset(id, title.getAllAssets(false));
	}

	/**
	 * Looks at direct descendant files only and returns the first one marked original, or null
	 * when there is none.
	 */
	private File getOriginalFile(Asset asset) {
		for (File file : asset.getDirectDescendantFiles()) {
			if (file.isOriginal()) {
				return file;
			}
		}
		return null;
	}

	/**
	 * Creates a title as a draft (non-nationalized)
	 * 
	 * @param title
	 * @throws TitleValidationException
	 */
	@Transactional
	public Title createTitleAsDraft(Title title, String sourceComponentName,
			String sourceEntityName, String sourceId)
			throws TitleValidationException {
		// Unlike createTitle, this path does no normalization, sends no NORMALIZED status and
		// fires no rules event. It returns the incoming object, whose file URLs the move step may
		// have rewritten, rather than the saved title.
		checkLicense(title.getContentClassId());

		boolean success = false;
		AssetsManager.getThreadLocalInstance().beginTransaction();
		try {
			moveFilesToMappedFilesDir(title);
			Map<File, Asset> fileToAssetMap = getNewlyAddedFiles(title.getAsset(), null);

			ITitleActionSource source = new TitleActionSource(sourceComponentName,
					sourceEntityName, sourceId);

			titleManager.create(title, true, source);

			sendProgressStatusForManuallyMappedFiles(fileToAssetMap, title,
					sourceComponentName, sourceEntityName, sourceId);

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

	@Transactional
	public void batchUpdateTitleMetadata(Title updates, List<Long> titleIds,
			boolean currentState, String sourceComponentName,
			String sourceEntityName, String sourceId)
			throws TitleValidationException {
		// Each title is updated through a public method that opens and commits its own
		// AssetsManager transaction. An exception on one title stops the loop, after the titles
		// before it have already been committed.
		for (Long titleId : titleIds) {
			Title title = this.titleManager.getForUpdate(titleId);

			Asset gotAsset = title.getAsset();
			// Merges the updates into the asset loaded for update. The later version check in
			// updateTitle compares this merged asset's version with a fresh load, so it fails only
			// if the title changed in between.
			batchMerge(updates.getAsset(), gotAsset);
			boolean draft;
			if (currentState) {
				// With currentState, each title keeps its stored draft status. Otherwise the
				// status of the updates decides for all of them; for example, DRAFT updates every
				// title as a draft.
				draft = TitleStatus.DRAFT.equals(title.getStatus());
			} else {
				draft = TitleStatus.DRAFT.equals(updates.getStatus());
			}

			if (draft) {
				updateTitleMetadataAsDraft(title, sourceComponentName, sourceEntityName,
						sourceId);
			} else {
				updateTitleMetadata(title, null, null, null, sourceComponentName,
						sourceEntityName, sourceId, null);
			}
		}
	}

	/*
	 * This method will undergo the following scenarios: 1. If gotAsset does not
	 * contain a field that updateAsset does, it will copy over the field.
	 * <ul>
	 * <li>if the field of updateAsset is marked to be nullified, its xpath will
	 * be searched and removed from gotAsset</li>
	 * <li>if the field of updateAsset has a corresponding field in gotAsset,
	 * the type of updateAsset is used since the data types may be edited</li>
	 * </ul>
	 * 
	 * After the fields are processed, if updateAsset is a package, then if a
	 * corresponding TITLE exists in both updateAsset and gotAsset, then this
	 * scenarios will repeat from point #1 again with the TITLE found.
	 */
	public static void batchMerge(Asset updates, Asset asset) {
		// Field updates are applied in order; a nullify entry removes every asset field with the
		// same xpath.
		for (Field fieldUpdate : updates.getFields()) {
			boolean nullify = fieldUpdate.isNullify();
			String xpath = fieldUpdate.getTtvXPath();

			if (nullify) {
				// Removes through the iterator so that the field list can shrink while it is being
				// walked.
				for (Iterator<Field> fieldIterator = asset.getFields()
						.iterator(); fieldIterator.hasNext();) {
					Field assetField = fieldIterator.next();
					if (assetField.getTtvXPath().equals(xpath)) {
						fieldIterator.remove();
					}
				}
			} else {
				Field assetField = asset.getField(xpath);
				if (assetField == null) { // the asset does't have the field
											// yet!
					int indexCount = xpath.replaceAll("[^/]", "").length(); // gets
																			// the
																			// count
																			// of
																			// the
																			// forward
																			// slashes
					if (xpath.contains("/@")) {
						indexCount--;
					}
					Field f = new Field(xpath, fieldUpdate.getValue());
					List<Integer> indices = f.getIndices();
					for (int i = 0; i < indexCount; i++) {
						indices.add(1);
					}
					asset.addField(f);
				} else {
					// An existing field takes the update's typed value, so a changed data type
					// comes along with the value.
					assetField.setTypedValue(fieldUpdate.getTypedValue()); // if
																			// the
																			// asset
																			// already
																			// has
																			// the
																			// field,
																			// just
																			// update
																			// the
																			// value
				}
			}
		}

		// Recursion applies only when the update is a package: its first TITLE relation is merged
		// into the first TITLE relation of the target asset.
		if ("PACKAGE".equals(updates.getAssetType())) {
			Asset target = null;

			List<Relation> relations = updates.getRelations();
			if (relations != null) {
				for (Relation relation : relations) {
					if ("TITLE".equals(relation.getTargetAsset().getAssetType())) {
						target = relation.getTargetAsset();
						break;
					}
				}
			}
			// start a sub-trial if we found that we have a title in the update
			// asset that is of type package
			if (target != null) {
				for (Relation assetRelation : asset.getRelations()) {
					Asset targetAsset = assetRelation.getTargetAsset();
					if (targetAsset.getAssetType().equals("TITLE")) {
						batchMerge(target, targetAsset);
						break;
					}
				}
			}
		}
	}

	@Transactional
	public Title updateTitleMetadataAsDraft(Title title,
			String sourceComponentName, String sourceEntityName, String sourceId)
			throws TitleValidationException {
		// Draft updates skip normalization, the NORMALIZED status and the rules event, and pass no
		// request id.
		SaveResult result = null;

		boolean success = false;
		AssetsManager.getThreadLocalInstance().beginTransaction();
		try {
			result = updateTitle(title, true, sourceComponentName, sourceEntityName,
					sourceId, null);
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

	/**
	 * Returns the list of files that are in firstAsset but not secondAsset
	 * 
	 * @param firstAsset
	 * @param secondAsset
	 * @return
	 */
	private List<File> getDifferenceInFiles(Asset firstAsset, Asset secondAsset) {
		// An asset of the first tree with no id match in the second contributes all its direct
		// files. A matched asset contributes only the files that are missing or have changed URL.
		// For example, stored asset 5 with files 10 (X) and 11 (Y), against incoming file 10 (Z),
		// returns both 10 and 11.
		List<File> resultFiles = new ArrayList<File>();

		List<Asset> firstTree = getAssets(firstAsset);
		List<Asset> secondTree = getAssets(secondAsset);

		for (Asset firstTreeAsset : firstTree) {
			Asset secondTreeAsset = findMatchingAsset(firstTreeAsset.getId(),
					secondTree);
			if (secondTreeAsset != null) {
				resultFiles.addAll(getDifferenceInChildFiles(firstTreeAsset,
						secondTreeAsset));
			} else {
				resultFiles.addAll(firstTreeAsset.getDirectDescendantFiles());
			}
		}

		return resultFiles;
	}

	private List<Asset> getAssets(Asset root) {
		// A null root gives an empty tree, so nothing can match it.
		return root != null ? (root.getAllAssets(false)) : new ArrayList<Asset>();
	}

	private List<File> getDifferenceInChildFiles(Asset firstAsset, Asset secondAsset) {
		List<File> resultFiles = new ArrayList<File>();

		List<File> firstAssetFiles = firstAsset.getDirectDescendantFiles();
		// A null second asset means no file can match, so every file of the first asset is
		// returned.
		List<File> secondAssetFiles = secondAsset == null ? null : secondAsset
				.getDirectDescendantFiles();

		for (File firstAssetFile : firstAssetFiles) {
			File secondAssetFile = findMatchingAsset(firstAssetFile.getId(),
					secondAssetFiles);

			boolean match = false;
			if (secondAssetFile != null) {
				String firstURL = firstAssetFile.getURL();
				String secondURL = secondAssetFile.getURL();
				// A file matches only on the same id and an equal URL; two null URLs also count as
				// equal.
				match = (firstURL == secondURL)
						|| ((firstURL != null) && firstURL.equals(secondURL));
			}
			if (!match) {
				resultFiles.add(firstAssetFile);
			}

		}
		return resultFiles;
	}

	/**
	 * Linear search returning the first element with the given id. Because it is also called with
	 * File collections, File must be a subtype of Asset. A null collection gives null.
	 */
	private <T extends Asset> T findMatchingAsset(long assetID, Collection<T> assets) {
		if (assets != null) {
			for (T asset : assets) {
				if (asset.getId() == assetID) {
					return asset;
				}
			}
		}
		return null;
	}

	/**
	 * Skips files with no URL field, a null URL, no presence on the content server, or a location
	 * outside the mapped directory. A failed move throws RuntimeException, which makes the caller
	 * roll back. Unlike the move to the mapped directory, the URL field is not rewritten here.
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
				logger.debug("Attempting to move file [" + url
						+ "] to unmapped files dircetory.");

				String movedFile = null;
				try {
					movedFile = assetsManager.moveToUnmappedFilesDirectory(url, dirName);
				} catch (Exception e) {
					throw new RuntimeException("Unable to move file [" + url
							+ "] from mapped files directory to unmapped files directory ["
							+ assetsManager.getUnmappedFilesDirectory() + "]. ", e);
				}

				logger.debug("Moved file [" + url + "] to [" + movedFile + "]");
			}
		}

	}

	private boolean fileExist(String path) {

		// Checks existence by listing the parent directory on the content server and looking for
		// the exact path string.
		String parentPath = Paths.get(path).getParent().toString();

		try {
			List<String> paths = ContentServerUtil.listSubFilePaths(parentPath);

			return paths.contains(path);
		} catch (ContentServerException e) {
			logger.error("fail to list all the files in " + parentPath, e);
			// A listing failure is logged and treated as "not present", so the move skips that
			// file rather than failing.
			return false;
		}
	}

	/**
	 * Moves files located in the unmapped files directory to the mapped files
	 * directory and updates their URLs.
	 * 
	 * @param title
	 *            Incoming title transaction
	 */
	private void moveFilesToMappedFilesDir(Title title) {
		// Only files under the unmapped directory are moved. Each moved file's URL field is
		// rewritten to the returned path, so the following save stores the new location.
		AssetsManager assetsManager = AssetsManager.getThreadLocalInstance();

		Asset asset = title.getAsset();
		List<File> files = asset.getAllDescendantFiles();

		if (files != null) {
			for (File file : files) {
				logger.debug("File: " + file);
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
						logger.debug("Attempting to move file [" + url
								+ "] to mapped files dircetory.");
						movedFile = assetsManager.moveToMappedFilesDirectory(url);
					} catch (Exception e) {
						throw new RuntimeException(
								"Unable to move file ["
										+ url
										+ "] from unmapped files directory to mapped files directory ["
										+ assetsManager.getMappedFilesDirectory()
										+ "]. ", e);
					}

					// A null result leaves the URL unchanged.
					if (movedFile != null) {
						logger.debug("Moved file [" + url + "] to [" + movedFile + "]");
						urlField.setValue(movedFile);
					}
				}
			}
		}
	}

	private void sendProgressStatusForManuallyMappedFiles(
			Map<File, Asset> fileToAssetMap, Title title,
			String sourceComponentName, String sourceEntityName, String sourceId) {

		// Sends one status per new file, so an asset with two new files produces two statuses.
		// HashMap order leaves the send order unspecified.
		for (File file : fileToAssetMap.keySet()) {
			Asset asset = fileToAssetMap.get(file);

			// A file on the root asset produces a metadata-received status; a file on any other
			// asset produces an asset-received status carrying that asset's type.
			if (asset.getRoot() == null) {
				statusService.sendMetadataReceivedStatus(title,
						sourceComponentName, sourceEntityName, sourceId);
			} else {
				String titleName = asset.getAssetType();
				statusService.sendAssetReceivedStatus(title, titleName,
						sourceComponentName, sourceEntityName, sourceId);
			}
		}
	}

	private Map<File, Asset> getNewlyAddedFiles(Asset incomingAsset,
			Asset existingAsset) {

		// Maps each new or URL-changed file to the incoming asset that holds it directly, which is
		// what the status messages need.
		Map<File, Asset> fileToAssetMap = new HashMap<File, Asset>();

		List<Asset> incomingTree = getAssets(incomingAsset);
		List<Asset> existingTree = getAssets(existingAsset);

		for (Asset incomingTreeAsset : incomingTree) {
			Asset existingTreeAsset = findMatchingAsset(incomingTreeAsset.getId(),
					existingTree);

			List<File> files = getDifferenceInChildFiles(incomingTreeAsset,
					existingTreeAsset);

			for (File file : files) {
				fileToAssetMap.put(file, incomingTreeAsset);
			}
		}
		return fileToAssetMap;
	}

	/**
	 * Runs after commit on its own thread, so errors can only be logged: the request has already
	 * returned.
	 */
	private static final class WorkflowNotifier extends Thread {
		private static final Logger logger = Logger
				.getLogger(WorkflowNotifier.class);
		private Long requestKey;
		private List<File> mappedFiles;

		WorkflowNotifier(Long requestKey, List<File> mappedFiles) {
			this.requestKey = requestKey;
			this.mappedFiles = mappedFiles;
		}

		@Override
		public void run() {
			try {
				WorkflowMessage message = WorkflowMessageFactory
						.createControlMessage("CM0109");
				// Builds a CM0109 control message with the task-complete command, keyed by the
				// workflow request key.
				WPCLCommand command = new WPCLCommand("task-complete");
				message.setCommand(command);

				IMessageKey key = new MessageKeyImpl(requestKey);
				message.setKey(key);

				// comma-separated ids of the mapped files
				StringBuilder fileIds = new StringBuilder();
				for (File file : mappedFiles) {
					if (fileIds.length() != 0) {
						fileIds.append(",");
					}
					fileIds.append(file.getId());
				}
				message.putValue("fileAssetIds", fileIds);

				IRoutingService router = new SoapRouter();
				router.send(new WPCLConverter().convert(message));
			} catch (Exception e) {
				logger.error("Failed to send task completion notification(CM0109) message, error: "
						+ e.getLocalizedMessage(), e);
			}
		}
	}

	/**
	 * Asks the LicenseManager singleton whether a master title of the given content class may be
	 * created, using a filter built from that id.
	 */
	private void checkLicense(Long contentClassId) {
		LicenseManager.getInstance().canCreateMasterTitle(
				LicenseFilter.newBuilder().setContentClassId(contentClassId)
						.build());
	}
}
