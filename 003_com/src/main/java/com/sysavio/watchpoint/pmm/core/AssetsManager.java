package com.sysavio.watchpoint.pmm.core;

import com.ericsson.cms.content.util.ContentServerException;
import com.ericsson.cms.content.util.ContentServerUtil;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.title.TitleUtil;
import com.sysavio.watchpoint.pmm.util.PMMProperties;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.apache.log4j.Logger;

public class AssetsManager {

	private static final Logger logger = Logger.getLogger(AssetsManager.class);

	private static final String UNMAPPED_FILES_DIR = "unmappedAssets";
	private static final String MAPPED_FILES_DIR = "mappedAssets";
	private static final String DERIVED_FILES_DIR = "derivedAssets";

	private String unmappedFilesDirectory;
	private String mappedFilesDirectory;
	private String derivedFilesDirectory;

	/**
	 * Each thread gets its own instance, so pending moves and the dest-to-source map are never
	 * shared across threads.
	 */
	private static ThreadLocal<AssetsManager> instances = new ThreadLocal<>();
	private Map<String, String> mappedFiles = new HashMap<>();
	private Queue<Record> records = new LinkedList<>();

	// These are stored on the thread so that more than one files could be moved
	// in a single transaction.
	private static class Record {
		private String src;
		private String dest;

		Record(String src, String dest) {
			this.src = src;
			this.dest = dest;
		}

		@Override
		public String toString() {
			return new StringBuilder().append("Source: ").append(this.src).append(" | Destination: ")
					.append(this.dest).toString();
		}
	}

	private AssetsManager() {
	}

	/**
	 * The instance is created lazily and kept on the thread, so the queued moves persist between
	 * calls until a commit, rollback or new transaction.
	 */
	public static AssetsManager getThreadLocalInstance() {
		AssetsManager instance = instances.get();
		if (instance == null) {
			instance = new AssetsManager();
			instances.set(instance);
		}
		return instance;
	}

	/**
	 * The path is read and checked once per instance; a missing directory is only logged, and the
	 * unchecked value is still cached and returned.
	 */
	public String getUnmappedFilesDirectory() {
		if (this.unmappedFilesDirectory == null) {
			this.unmappedFilesDirectory = PMMProperties.getInstance().getProperty(UNMAPPED_FILES_DIR);
			validateConfigurationDirectory(this.unmappedFilesDirectory, UNMAPPED_FILES_DIR);
		}
		return this.unmappedFilesDirectory;
	}

	public String getMappedFilesDirectory() {
		if (this.mappedFilesDirectory == null) {
			this.mappedFilesDirectory = PMMProperties.getInstance().getProperty(MAPPED_FILES_DIR);
			validateConfigurationDirectory(this.mappedFilesDirectory, MAPPED_FILES_DIR);
		}
		return this.mappedFilesDirectory;
	}

	public String getDerivedFilesDirectory() {
		if (this.derivedFilesDirectory == null) {
			this.derivedFilesDirectory = PMMProperties.getInstance().getProperty(DERIVED_FILES_DIR);
			validateConfigurationDirectory(this.derivedFilesDirectory, DERIVED_FILES_DIR);
		}
		return this.derivedFilesDirectory;
	}

	public List<String> getUnmappedFiles() throws IOException {

		return getAllFiles(getUnmappedFilesDirectory());
	}

	/**
	 * Get the list of unmapped files which match the given filename and path
	 * filter. All files under the unmapped directory are considered for search.
	 * 
	 * @param fileName
	 *            name of file to be searched in unmapped folder
	 * @param pathFilter
	 *            filter the file path must match
	 * @return List of paths of unmapped files which has the given filename
	 * @throws IOException
	 */
	public List<String> getUnmappedFiles(String fileName, String pathFilter) throws IOException {
		return getFiles(getUnmappedFilesDirectory(), fileName, pathFilter);
	}

	/**
	 * Only a prefix match on the path string is done, so a sibling folder whose name starts with
	 * the same text also matches.
	 */
	public boolean isUnmappedFile(String filePath) {

		return isValidFile(filePath, getUnmappedFilesDirectory());
	}

	// Simply check if the given filePath starts with the unmapped assets
	// directory
	public boolean isUnmappedFilePath(String filePath) {
		String unmappedAssets = getUnmappedFilesDirectory();
		if (filePath != null && filePath.startsWith(unmappedAssets)) {
			return true;
		} else {
			return false;
		}

	}

	public boolean isMappedFile(String filePath) {

		return isValidFile(filePath, getMappedFilesDirectory());
	}

	private boolean isValidFile(String filePath, String parentFolder) {

		if (filePath != null && filePath.startsWith(parentFolder)) {
			return !ContentServerUtil.isDirectory(filePath);
		} else {
			return false;
		}
	}

	/**
	 * Move the file to mapped files directory
	 * 
	 * @param unmappedFilePath
	 *            Path of the unmapped file
	 * @throws IOException
	 */
	public String moveToMappedFilesDirectory(String unmappedFilePath) throws IOException {

		// Example: "a/b/movie.ts" becomes mappedDir/movie.ts_1700000000000/movie.ts, a per-file
		// folder keyed by the current millisecond.
		String fileName = Paths.get(unmappedFilePath).getFileName().toString();
		// Add _timentry to file name to make it unique throughout system
		String timeStampfileName = new StringBuilder(fileName).append('_').append(System.currentTimeMillis()).toString();
		String mappedFilePath = Paths.get(getMappedFilesDirectory(), timeStampfileName,
				fileName).toString();

		// Nothing moves on disk yet; the move only takes effect in commitTransaction.
		recordMove(unmappedFilePath, mappedFilePath);
		return mappedFilePath;
	}

	/**
	 * Move the file to Unmapped files directory
	 * 
	 * @param mappedFilePath
	 *            Path of the mapped file
	 * @param dirName
	 *            folder name under the unmapped folder
	 * @throws IOException
	 */
	public String moveToUnmappedFilesDirectory(String mappedFilePath, String dirName) throws IOException {

		String fileName = Paths.get(mappedFilePath).getFileName().toString();

		// Add _timentry to file name to make it unique throughout system
		String timeStampedFolderName = new StringBuilder(String.valueOf(dirName)).append(File.separator).append(fileName).append('_').append(System.currentTimeMillis())
				.toString();
		String unmappedFile = Paths.get(getUnmappedFilesDirectory(), timeStampedFolderName,
				fileName).toString();
		recordMove(mappedFilePath, unmappedFile);
		return unmappedFile;
	}

	/**
	 * Should be called when starting to process metadata XML file. Successive
	 * calls to moveToMappedFilesDirectory or moveToUnmappedFilesDirectory
	 * *should* be included in the same transaction. Call commitTransaction to
	 * commit the file movements. Calling rollbackTransaction will drop all
	 * pending file movements.
	 */
	public void beginTransaction() {
		logger.debug("Begining transaction");
		// Moves left over from a previous uncommitted use on this thread are discarded here.
		records.clear();
		mappedFiles.clear();
	}

	public void commitTransaction() {
		logger.debug("Committing transaction.");

		// Copy the source and destinations onto temporary lists
		List<String> srcs = new ArrayList<>();
		List<String> dests = new ArrayList<>();

		// Polling drains the queue in insertion order, so moves are passed to the batch in the
		// order they were recorded.
		Record r = records.poll();
		while (r != null) {
			srcs.add(r.src);
			dests.add(r.dest);
			r = records.poll();
		}

		try {
			// Try commit the record.
			ContentServerUtil.createFoldersAndMoveFiles(srcs, dests);
		} catch (Exception e) {
			throw new RuntimeException(new StringBuilder("File batch move failed with source : ")
					.append(srcs).append(" and destinations : ").append(dests).append(" : ")
					.append(e.getLocalizedMessage()).toString(),
					e);
		} finally {

			// The queue is emptied even on failure, but mappedFiles is kept, so getSourceFile
			// still answers for this batch until the next begin or rollback.
			records.clear();
		}
	}

	public void rollbackTransaction() {
		logger.debug("Rolling back transaction.");
		// There will be no rollback. Just clear the records
		records.clear();
		mappedFiles.clear();
	}

	public String getSourceFile(String destFile) {
		return mappedFiles.get(destFile);
	}

	private void recordMove(String src, String dest) {
		// A second move to the same destination replaces the earlier source here while both stay
		// queued.
		mappedFiles.put(dest, src);
		records.add(new Record(src, dest));
	}

	private List<String> getAllFiles(String folder) throws IOException {

		try {

			return ContentServerUtil.getFilePaths(folder);

		} catch (ContentServerException e) {

			logger.error(new StringBuilder("fail to get the list of files for directory : ").append(folder).toString(), e);
			throw new IOException(
					new StringBuilder("fail to get the list of files for directory : ").append(folder).toString());
		}
	}

	private List<String> getFiles(String dirFile, String fileName, String pathFilter)
			throws IOException {

		List<String> paths = getAllFiles(dirFile);
		List<String> fileList = new ArrayList<String>();

		for (String path : paths) {

			// A null pathFilter excludes every file, so the result is empty rather than
			// unfiltered.
			if (pathFilter != null && TitleUtil.checkContainsWithNeptuneSetting(path, pathFilter)
					&& TitleUtil.compareFileNames(Paths.get(path).getFileName().toString(),
							fileName)) {

				fileList.add(path);
			}
		}

		return fileList;
	}

	public String getDerivedFilesDirectory(Title title) {

		// The id is part of the folder path, so an unsaved title cannot have one.
		if (title.getId() == null) {
			throw new RuntimeException(
					"The title cannot have a derived folder location since it is not persisted.");
		}

		// Look up the partner's provider id
		ServiceRegistry registry = ServiceRegistry.getDefault();
		IPartnerManagement partnerManager = registry
				.lookup(IPartnerManagement.class);
		String providerId = partnerManager.getPartner(title.getPartnerId()).getProviderId();

		// Example: providerId "P1", title id 42 gives derivedDir/P1/42.
		return Paths.get(getDerivedFilesDirectory(), providerId, title.getId().toString())
				.toString();
	}

	/**
	 * Logs a configuration error if the given directory does not exist.
	 * 
	 * @param dir
	 * @param type
	 */
	private static void validateConfigurationDirectory(String dir, String type) {

		try {
			boolean directoryExists = ContentServerUtil.isDirectory(dir);

			if (!directoryExists) {
				logErrorConfiguration(dir, type, null);
			}
		} catch (ContentServerException e) {
			logErrorConfiguration(dir, type, e);
		}
	}

	private static void logErrorConfiguration(String dir, String type, Exception e) {
		StringBuilder sbErrorMsg = new StringBuilder("[Configuration Error] ").append(type)
				.append(" ").append(dir).append(" does not exist");
		logger.error(sbErrorMsg.toString(), e);
	}
}
