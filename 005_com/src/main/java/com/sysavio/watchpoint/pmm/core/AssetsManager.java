package com.sysavio.watchpoint.pmm.core;

import com.ericsson.cms.content.util.ContentServerException;
import com.ericsson.cms.content.util.ContentServerUtil;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.mirovio.neptune.common.util.BlobContentUtility;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.title.TitleUtil;
import com.sysavio.watchpoint.pmm.util.PMMProperties;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Manages CMDS assets located in the unmapped, mapped and derived folders. The behavior of this manager
 * is 2 phases. First the movement of assets are recorded. No change is applied on actual files yet. When the
 * commit method is called, all the recorded actions are committed. When the operations are complete,
 * {@link #beginTransaction()} should be called to start a new transaction.
 */
public class AssetsManager {

	private final static Logger logger = new TitleWoContextLogger(Logger.getLogger(AssetsManager.class));

	private static final String SEPARATOR = "/";

	private static final String UNMAPPED_FILES_DIR = "unmappedAssets";
	private static final String MAPPED_FILES_DIR = "mappedAssets";
	private static final String DERIVED_FILES_DIR = "derivedAssets";

	// Thread local instances. A new transaction is created for the instance
	// Items in this transaction will not be committed until the commit method is called.
	private static ThreadLocal<AssetsManager> instances = new ThreadLocal<AssetsManager>();

	// map from destination file to source file.
	private Map<String, String> mappedFiles = new HashMap<String, String>();
	// Records to do move operation
	private Queue<Record> records = new LinkedList<Record>();

	/**
	 * This is a data structure for a record which tells a source file should be moved to a destination
	 */
	private static class Record {

		private String src;
		private String dest;

		/**
		 * Initializes a record
		 * @param src The source file.
		 * @param dest The destination file.
		 */
		Record(String src, String dest) {
			this.src = src;
			this.dest = dest;
		}

		@Override
		public String toString() {
			return "Source: " + src + " | Destination: " + dest;
		}

	}

	/**
	 * Instances are created only through getThreadLocalInstance.
	 */
	private AssetsManager() {

	}

	/**
	 * Gets the thread local instance of the manager.
	 * Note that each thread will get its own instance.
	 *
	 * @return The instance of the current thread.
	 */
	public static AssetsManager getThreadLocalInstance() {
		// Each thread keeps one instance, which is never removed from the ThreadLocal. Recorded
		// moves and mappedFiles carry over between tasks on the same thread until beginTransaction
		// or rollbackTransaction clears them.
		AssetsManager instance = instances.get();
		if (instance == null) {
			instance = new AssetsManager();
			instances.set(instance);
		}

		return instance;
	}

	/**
	 * Gets the unmapped folder in CMDS.
	 * @return The path of the unmapped folder.
	 */
	public String getUnmappedFilesDirectory() {
		String unmappedFilesDirectory = PMMProperties.getInstance().getProperty(UNMAPPED_FILES_DIR);

		// Validation only logs. The configured value is returned even when the folder is missing,
		// the check throws, or the property is null.
		validateConfigurationDirectory(unmappedFilesDirectory, UNMAPPED_FILES_DIR);
		return unmappedFilesDirectory;
	}

	/**
	 *
	 * @return mapped folder in CMDS.
	 */
	public String getMappedFilesDirectory() {
		String mappedFilesDirectory = PMMProperties.getInstance().getProperty(MAPPED_FILES_DIR);

		validateConfigurationDirectory(mappedFilesDirectory, MAPPED_FILES_DIR);
		return mappedFilesDirectory;
	}

	/**
	 * Gets the derived folder in CMDS. The folder is not validated when it is a blob location.
	 * @return The derived folder in CMDS.
	 */
	public String getDerivedFilesDirectory() {
		String derivedFilesDirectory = PMMProperties.getInstance().getProperty(DERIVED_FILES_DIR);
		// Blob locations skip the directory check because they are not checked as folders.
		if (!BlobContentUtility.isBlob(derivedFilesDirectory)) {
			validateConfigurationDirectory(derivedFilesDirectory, DERIVED_FILES_DIR);
		}
		return derivedFilesDirectory;
	}

	/**
	 * Gets the list of unmapped files.
	 * @return List of files
	 * @throws IOException An exception if error occurs.
	 */
	public List<String> getUnmappedFiles() throws IOException {
		return getAllFiles(getUnmappedFilesDirectory());
	}

	/**
	 * Gets the list of unmapped files.
	 *
	 * @param fileName File name to match
	 * @param pathFilter Path filter
	 * @return List of files
	 * @throws IOException An exception if error occurs.
	 */
	public List<String> getUnmappedFiles(String fileName, String pathFilter) throws IOException {
		return getFiles(getUnmappedFilesDirectory(), fileName, pathFilter);
	}

	/**
	 * Checks if the file is an unmapped file.
	 * @param filePath Path of the file.
	 * @return Whether the file path is a valid unmapped path.
	 */
	public boolean isUnmappedFile(String filePath) {
		return isValidFile(filePath, getUnmappedFilesDirectory());
	}

	/**
	 * Checks if the file path is a potential unmapped file path.
	 * @param filePath Path of the file.
	 * @return Whether the file path is a potential unmapped file path.
	 */
	public boolean isUnmappedFilePath(String filePath) {

		String unmappedPath = getUnmappedFilesDirectory();
		// This is a prefix check only. Unlike isValidFile, it does not reject directories or query
		// the content server.
		return filePath != null && filePath.startsWith(unmappedPath);
	}

	/**
	 * Checks if the file is an mapped file.
	 * @param filePath Path of the file.
	 * @return Whether the file path is a valid mapped path.
	 */
	public boolean isMappedFile(String filePath) {
		return isValidFile(filePath, getMappedFilesDirectory());
	}

	/**
	 * checks whether the file path is a valid file in a mapped/unmapped assets folder.
	 * @param filePath The file.
	 * @param parentFolder The parent folder.
	 * @return Whether the file is a valid file within the mapped/unmapped assets folder.
	 */
	private boolean isValidFile(String filePath, String parentFolder) {
		// A plain string prefix is used, so a sibling such as "/x/unmappedAssets2/f" also matches
		// a parent of "/x/unmappedAssets".
		if (filePath != null && filePath.startsWith(parentFolder)) {
			return !ContentServerUtil.isDirectory(filePath);
		}
		return false;
	}

	/**
	 * Moves a file into a mapped assets folder. Note this API will record the actions and must be followed by
	 * a {@link #commitTransaction()} call to actually do the operations.
	 *
	 * @param filePath The file path
	 * @return The destination file path which the filePath will be moved to.
	 */
	public String moveToMappedFilesDirectory(String filePath) throws IOException {
		// construct the unique dest path/names
		String fileName = Paths.get(filePath).getFileName().toString();
		// The timestamp makes a per-call folder, e.g. "movie.xml" at 1234 becomes
		// mappedDir/movie.xml_1234/movie.xml. The same name moved in the same millisecond gets the
		// same destination.
		String targetDirName = fileName + "_" + System.currentTimeMillis();
		// One trailing separator is stripped from the configured folder so the join does not
		// produce "//".
		String targetFilePath = StringUtils.joinWith(SEPARATOR, StringUtils.removeEnd(getMappedFilesDirectory(), SEPARATOR), targetDirName, fileName);

		recordMove(filePath, targetFilePath);
		return targetFilePath;
	}

	/**
	 * Moves an assets file to a unique sub folder within the unmapped assets folder. Note this API will record the actions and must be followed by
	 * a {@link #commitTransaction()} call to actually do the operations.
	 *
	 * @param filePath The file path
	 * @param dirName The sub folder name
	 * @return The destination file path which the filePath will be moved to.
	 */
	public String moveToUnmappedFilesDirectory(String filePath, String dirName) throws IOException {
		String fileName = Paths.get(filePath).getFileName().toString();
		// For example, dirName "abc" and "movie.xml" at 1234 give
		// unmappedDir/abc/movie.xml_1234/movie.xml. A trailing "/" on dirName is not doubled.
		String targetDirName = StringUtils.appendIfMissing(dirName,SEPARATOR) + fileName + "_" + System.currentTimeMillis();
		String targetFile = StringUtils.joinWith(SEPARATOR, StringUtils.removeEnd(getUnmappedFilesDirectory(), SEPARATOR), targetDirName, fileName);

		recordMove(filePath, targetFile);
		return targetFile;
	}

	/**
	 * Begin a new transaction.
	 */
	public void beginTransaction() {
		logger.debug("Begining transaction");
		// simply clear the maps.
		records.clear();
		mappedFiles.clear();
	}

	/**
	 * Commit all the recorded actions and start doing the file movements.
	 */
	public void commitTransaction() {
		logger.debug("Committing transaction.");
		List<String> srcs = new ArrayList<String>();
		List<String> dests = new ArrayList<String>();
		// The queue is drained in recording order into two lists aligned by index, so srcs[i]
		// pairs with dests[i].
		Record r = records.poll();
		while (r != null) {
			srcs.add(r.src);
			dests.add(r.dest);

			r = records.poll();
		}

		try {
			// All recorded moves are sent as one batch. With nothing recorded, empty lists are
			// passed.
			ContentServerUtil.createFoldersAndMoveFiles(srcs, dests);
		} catch (Exception e) {
			// Any failure is rethrown unchecked, with every source and destination in the message.
			throw new RuntimeException("File batch move failed with source : " + srcs +
					" and destinations : " + dests + " : " + e.getLocalizedMessage(), e);
		} finally {
			// The queue is emptied even on failure, so a retry has nothing to commit. mappedFiles
			// is kept, so getSourceFile still answers after commit until the next beginTransaction
			// or rollbackTransaction.
			records.clear();
		}

	}

	/**
	 * Rollback the current transaction and discard all the action records.
	 */
	public void rollbackTransaction() {
		logger.debug("Rolling back transaction.");
		records.clear();
		mappedFiles.clear();
	}

	/**
	 * Gets the source file of a destination file. This is to indicate an assets file was moved from a source path to
	 * a destination path.
	 *
	 * @param destFile The destination file path
	 * @return The source file path which recorded with the destination file path..
	 */
	public String getSourceFile(String destFile) {
		// Returns null for a destination not recorded since the maps were last cleared.
		return mappedFiles.get(destFile);
	}

	/**
	 * Records the moving file from src to dest.
	 * @param src Source file path.
	 * @param dest Destination file path.
	 */
	private void recordMove(String src, String dest) {
		// The map is keyed by destination, so a second move to the same destination replaces the
		// stored source. Both records stay queued.
		mappedFiles.put(dest, src);
		records.add(new Record(src, dest));
	}

	/**
	 * Gets the list of all the files that belong to a directory.
	 * @param folder The directory.
	 * @return Returns the list of files which belong to a folder.
	 */
	private List<String> getAllFiles( String folder) throws IOException{
		try {
			return ContentServerUtil.getFilePaths(folder, "true");
		} catch (ContentServerException e) {
			logger.error("fail to get the list of files for directory : " + folder, e);
			throw new IOException("fail to get the list of files for directory : " + folder);
		}

	}

	private List<String> getFiles( String dirFile, String fileName, String pathFilter) throws IOException{
		List<String> rootPaths = ContentServerUtil.getFilePaths(dirFile, "false");
		List<String> paths = new ArrayList<String>();
		for (String path : rootPaths) {
			// A null pathFilter collects no folders, so the result is always empty.
			if (pathFilter != null) {
				if (TitleUtil.checkContainsWithNeptuneSetting(path, pathFilter)) {
					paths.addAll(getAllFiles(path));
				}
			}
		}
		List<String> fileList = new ArrayList<String>();
		for (String path : paths) {
			String name = Paths.get(path).getFileName().toString();
			// Files are matched by name only, and only within folders that passed the path filter.
			if (TitleUtil.compareFileNames(name, fileName)) {
				fileList.add(path);
			}
		}
		return fileList;
	}

	/**
	 * Return the file path to the derived assets folder for the title. This method is only valid for CMDS assets.
	 *
	 * @param title The persisted title
	 * @return The derived folder path of the title
	 */
	public String getDerivedFilesDirectory(Title title) {
		// The title id is part of the folder path, so an unsaved title has no derived folder.
		if (title.getId() == null) {
			throw new RuntimeException("The title cannot have a derived folder location since it is not persisted.");
		}

		ServiceRegistry registry = ServiceRegistry.getDefault();
		IPartnerManagement partnerManager = registry.lookup(IPartnerManagement.class);

		String providerId = partnerManager.getPartner(title.getPartnerId()).getProviderId();

		// For example, a derived folder "/d/", provider "P1" and title id 42 give "/d/P1/42".
		return StringUtils.joinWith(SEPARATOR, StringUtils.removeEnd(getDerivedFilesDirectory(), SEPARATOR), providerId, title.getId());
	}

	/**
	 * Validates the existence of the folders used by the PMM.
	 * @param path Path of the file.
	 * @param configName Name of the configuration.
	 */
	private static void validateConfigurationDirectory(String path, String configName) {
		try {
			boolean exist = ContentServerUtil.isDirectory(path);
			if (!exist) {
				logErrorConfiguration(path, configName, null);
			}
		} catch (ContentServerException e) {
			logErrorConfiguration(path, configName, e);
		}
	}


	/**
	 * Logs an error related to misconfiguration of directories in the properties.
	 * @param path The path.
	 * @param configName The name of the diretory configuration.
	 * @param e An exception if any.
	 */
	private static void logErrorConfiguration(String path, String configName, Exception e) {
		// The same "does not exist" message is logged when the existence check itself throws.
		logger.error("[Configuration Error] " + configName + " " + path + " does not exist", e);
	}
}
