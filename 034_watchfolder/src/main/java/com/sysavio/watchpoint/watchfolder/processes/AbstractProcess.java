/*
 * Shared base for the watch-folder processes. It handles delete and update events by logging only,
 * and reads timing, failed-folder and ADI file name settings from the watch-folder properties. It
 * also provides helpers to find the ADI file in a folder or tar archive, move a file to the failed
 * folder, delete files, and select parameters from a map by key prefix.
 */
package com.sysavio.watchpoint.watchfolder.processes;

import com.sysavio.watchpoint.watchfolder.core.FileInfo;
import com.sysavio.watchpoint.watchfolder.core.IProcess;
import com.sysavio.watchpoint.watchfolder.exception.WatchfolderProcessingException;
import com.sysavio.watchpoint.watchfolder.util.ProcessUtil;
import com.sysavio.watchpoint.watchfolder.util.TarUtil;
import com.sysavio.watchpoint.watchfolder.util.WatchfolderProperties;

import java.io.File;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.tools.ant.util.FileUtils;

public abstract class AbstractProcess implements IProcess {

	private static final Logger logger = Logger.getLogger(AbstractProcess.class);

	/**
	 * Keys looked up in the watch-folder properties or in directory parameter maps; the two prefix
	 * constants mark the parameter names that getMessageParameters and getCommandParameters
	 * select.
	 */
	public static final String SOURCE_URL = "SourceURL";
	public static final String DPS_MESSAGE_UID = "DefaultProcess.MessageUID";
	public static final String THREAD_SLEEP_TIME = "ThreadSleepTime";
	public static final String MAX_COPY_WAIT_TIME = "MaxCopyWaitTime";
	public static final String COMMAND_PARAMETER_PREFIX = "commandParameter.";
	public static final String MESSAGE_PARAMETER_PREFIX = "messageParameter.";
	public static final String COMMAND_NAME_PARAMETER = "command";
	public static final String MESSAGE_UID_PARAMETER = "messageUID";
	public static final String DATE_FORMAT_PARAMETER = "dateFormat";
	public static final String UNKNOWN_VALUE = "Unknown";
	public static final String FAILED_FOLDER = "FailedFolder";
	public static final String ADI_FILE_NAME = "ADIFileName";

	@Override
	public void fileDeleted(FileInfo fileInfo) {
		logger.info("File deleted event called for: " + fileInfo.getAbsolutePath());
	}

	@Override
	public void fileUpdated(FileInfo fileInfo) {
		logger.info("File updated event called for: " + fileInfo.getAbsolutePath());

	}

	public String getWatchfolderProperty(final String propertyName) throws IOException {
		return WatchfolderProperties.getInstance().getProperty(propertyName);
	}

	public String getNonMobileFilesProcessProperty(final String propertyName) throws IOException {
		return NonMobileFilesProcessProperties.getInstance().getProperty(propertyName);
	}

	public String getMobileFilesProcessProperty(final String propertyName) throws IOException {
		return MobileProcessProperties.getInstance().getProperty(propertyName);
	}

	/**
	 * The property is read and parsed on each call; a missing or non-numeric value makes parseInt
	 * throw NumberFormatException.
	 */
	public int getThreadSleepTime() throws IOException {
		return Integer.parseInt(getWatchfolderProperty(THREAD_SLEEP_TIME));
	}

	public int getMaxCopyWaitTime() throws IOException {
		return Integer.parseInt(getWatchfolderProperty(MAX_COPY_WAIT_TIME));
	}

	/**
	 * Adds the platform separator only when it is absent, so "/data/failed" becomes
	 * "/data/failed/" on Unix and callers can append a file name directly.
	 */
	public String getFailedFolder() throws IOException {
		return StringUtils.appendIfMissing(getWatchfolderProperty(FAILED_FOLDER), File.separator);
	}

	/**
	 * Matches the configured ADI file name ignoring case and returns the spelling found on disk: a
	 * setting of "adi.xml" finds "ADI.XML" and returns "ADI.XML". Throws when the folder cannot be
	 * listed or holds no such file.
	 */
	public String getADIFileName(final String folder) throws IOException {
		File dir = new File(folder);
		final String[] list = dir.list();
		if(list == null) throw new WatchfolderProcessingException("ADI metadata file disappeared");
		for(final String name : list)
		{
			if(name.equalsIgnoreCase(getWatchfolderProperty(ADI_FILE_NAME))) return name;
		}

		throw new WatchfolderProcessingException("ADI metadata file disappeared");
	}

	/**
	 * Applies the same case-insensitive match to the entry names TarUtil lists for the archive,
	 * and throws when that list is null or has no match.
	 */
	public String getADIFileNameFromTar(final String filePath) throws Exception {
		final String fileNameFromProps = getWatchfolderProperty(ADI_FILE_NAME);
		final String[] files = TarUtil.getInstance().list(filePath);
		if(files != null) {
			for(final String fileName : files) {
				if(fileName != null && fileName.equalsIgnoreCase(fileNameFromProps)) return fileName;
			}
		}

		throw new WatchfolderProcessingException("ADI File could not be found");		
	}

	/**
	 * Returns false instead of throwing when reading the folder setting or moving the file fails;
	 * the error is logged.
	 */
	public boolean moveFileToFailedFolder(final String filePath) {
		try {
			String failedFolder = getFailedFolder();
			ProcessUtil.newInstance().moveFile(filePath, failedFolder);
			logger.info("File: " + filePath + " moved to: " + failedFolder);
			return true;
		} catch (Exception ex) {
			logger.error("Exception while moving the file " + filePath + " to the failed folder", ex);
		}
		return false;
	}

	/**
	 * Keeps only the entries whose key starts with the prefix and strips the prefix, so
	 * "messageParameter.providerId" becomes "providerId". Stripped keys stay distinct, because the
	 * original keys were distinct and all shared the same prefix.
	 */
	public Map<String, String> getParametersWithPrefix(final String prefix, final Map<String, String> parameterList) {
		return parameterList.entrySet().stream()
				.filter(e -> e.getKey().startsWith(prefix))
				.map(e -> new AbstractMap.SimpleEntry<>(e.getKey().substring(prefix.length()), e.getValue()))
				.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
	}

	public Map<String, String> getMessageParameters(final Map<String, String> parameterList) {
		return getParametersWithPrefix(MESSAGE_PARAMETER_PREFIX, parameterList);
	}

	public Map<String, String> getCommandParameters(final Map<String, String> parameterList) {
		return getParametersWithPrefix(COMMAND_PARAMETER_PREFIX, parameterList);
	}

    /**
     * Case-sensitive, so "package.TAR" is not treated as a tar file.
     */
    public boolean isTarFile(final String fileName)
    {
        return fileName.endsWith(".tar");
    }

	public void deleteFile(final String filePath) {
		deleteFile(new File(filePath));
	}

	public void deleteFile(File file) {
		FileUtils.delete(file);
	}
}
