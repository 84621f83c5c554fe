/*
 * Polls one remote directory named by an sftp URL and reports its entries to the DirectoryMonitor
 * base class as FileInfo values keyed by file name. The constructor parses the URL, requires a
 * password or private key path, and takes the cached SFTPClientWrapper for those credentials, so
 * monitors with equal credentials share one client pool. getFiles lists dirPath through that
 * wrapper, and collectFiles converts each listed LsEntry, skipping dot files, through getFileInfo.
 */
package com.sysavio.watchpoint.watchfolder.core;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpATTRS;
import com.sysavio.watchpoint.watchfolder.exception.ConfigurationException;
import com.sysavio.watchpoint.watchfolder.exception.WatchfolderProcessingException;
import com.sysavio.watchpoint.watchfolder.util.ProcessUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class SFTPDirectoryMonitor extends DirectoryMonitor {
	private static final Logger logger = Logger.getLogger(SFTPDirectoryMonitor.class);
	private static final String SFTP_PATH_PREFIX = "sftp://";
	private static final String SLASH = "/";
	private final String dirPath;
	private final String host;
	private final String username;
	private final String password;
	private final SFTPClientWrapper sftpClientWrapper;
	private final ProcessUtil processUtil;

	public SFTPDirectoryMonitor(String path, Set<WPFileFilter> fileFilters, Processor processor)
			throws ConfigurationException {
		super(fileFilters, processor);
		SFTPUrl sftpUrl = new SFTPUrl(path);
		this.username = sftpUrl.getUsername();
		this.password = sftpUrl.getPassword();
		this.host = sftpUrl.getHost();
		String privateKeyPath = sftpUrl.getPrivateKeyPath();
		String passphrase = sftpUrl.getPassphrase();
		// dirPath always ends in a slash so getFileInfo can append a file name directly, e.g.
		// "/in" becomes "/in/".
		this.dirPath = StringUtils.appendIfMissing(sftpUrl.getFilePath(), SLASH);
		// Both being blank, meaning null, empty or whitespace, is rejected; a passphrase alone
		// does not count.
		if (StringUtils.isAllBlank(password,privateKeyPath)) {
			throw new ConfigurationException("sftp auth params missing for %s", path);
		}
		this.sftpClientWrapper = SFTPClientWrapper.get(this.host, this.username, this.password,privateKeyPath,passphrase);
		this.processUtil = ProcessUtil.newInstance();
	}

	@Override
	protected Map<String, FileInfo> getFiles() {
		Map<String, FileInfo> files = new HashMap<>();
		Collection<?> filesList;
		try {
			filesList = this.sftpClientWrapper.ls(this.dirPath);
		} catch (Exception e) {
			logger.error(e.getClass().getSimpleName() + " Caught: ", e);
			// Rethrown unchecked so a failed listing is not mistaken for an empty directory, which
			// yields an empty map.
			throw new WatchfolderProcessingException(e);
		}
		collectFiles(files, filesList);
		return files;
	}

	@Override
	public boolean cancel() {
		// The wrapper's pool is shared by every monitor with the same credentials and stays cached,
		// so it is left open here; the manager closes it when it reloads or shuts down.
		return super.cancel();
	}

	@Override
	protected String getPathForLog() {
		// The log form leaves out the password.
		return SFTP_PATH_PREFIX + this.username + "@" + this.host + ":" + this.dirPath;
	}

	private void collectFiles(Map<String, FileInfo> files, Collection<?> filesList) {
		if (filesList != null && !filesList.isEmpty()) {
			logger.debug("Files: " + filesList);
			for (Object obj : filesList) {
				// Entries of any other type are logged and left out of the map.
				if (obj instanceof ChannelSftp.LsEntry) {
					ChannelSftp.LsEntry file = (ChannelSftp.LsEntry) obj;
					if (this.processUtil.isDotFile(file.getFilename())) {
						continue;
					}
					logger.debug("File: " + file.getFilename());
					// The bare file name is the key, which is unique within one listed directory.
					files.put(file.getFilename(), getFileInfo(file));
				} else {
					logger.warn("Unrecognized file. File ignored." + this.host + " | path: " + obj + " | user: "
							+ this.username);
				}
			}
		} else {
			logger.debug(this.dirPath + " on server " + this.host + " does not exist or there are no files in directory");
		}
	}

	protected FileInfo getFileInfo(ChannelSftp.LsEntry file) {
		String absolutePath;
		if (StringUtils.isBlank(this.password)) {
			absolutePath = SFTP_PATH_PREFIX + this.username + "@" + this.host + this.dirPath + file.getFilename();
		} else {
			absolutePath =
					SFTP_PATH_PREFIX + this.username + ":" + this.password + "@" + this.host + this.dirPath + file.getFilename();
		}
		SftpATTRS attr = file.getAttrs();
		FileInfo.FileType fileType;
		// Directory is tested before link, so an entry reporting both is DIRECTORY; other links
		// become OTHER and everything else FILE.
		if (attr.isDir()) {
			fileType = FileInfo.FileType.DIRECTORY;
		} else if (attr.isLink()) {
			fileType = FileInfo.FileType.OTHER;
		} else {
			fileType = FileInfo.FileType.FILE;
		}
		return new FileInfo(file.getFilename(), attr.getSize(), attr.getMTime(), absolutePath, fileType);
	}
}
