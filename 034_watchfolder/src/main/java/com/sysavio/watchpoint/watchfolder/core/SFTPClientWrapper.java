/*
 * Caches one wrapper per distinct set of SFTP credentials and runs each remote operation on a
 * client borrowed from that wrapper's pool. Each single-call operation borrows a client, makes one
 * call and returns the client in a finally block. As a result, the recursive download and delete
 * walks borrow a client per entry rather than holding one. Download and delete first inspect the
 * remote path, then recurse over ls listings, skipping entries that ProcessUtil reports as dot
 * files. get and clean synchronize on the class, so the cache is never swapped while a wrapper is
 * being looked up.
 */
package com.sysavio.watchpoint.watchfolder.core;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;
import com.sysavio.watchpoint.watchfolder.util.ProcessUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class SFTPClientWrapper {
	static final Logger log = Logger.getLogger(SFTPClientWrapper.class);
	private static final String SLASH = "/";

	private SFTPClientPool sftpClientPool;
	private static ConcurrentHashMap<String, SFTPClientWrapper> wrapperCache = new ConcurrentHashMap<>();

	/**
	 * Null becomes "-" and any other value its length, a colon and the value, e.g. host "a" with
	 * user "bc" gives "1:a2:bc" while host "ab" with user "c" gives "2:ab1:c", and a literal "-"
	 * gives "1:-", distinct from null.
	 */
	private static String keyPart(String part) {
		return part == null ? "-" : part.length() + ":" + part;
	}

	public static synchronized SFTPClientWrapper get(String host, String user, String passwd, String privateKeyPath,String passphrase) {
		// The key joins all five values, each length-prefixed so distinct sets never share a key.
		String key = keyPart(host) + keyPart(user) + keyPart(passwd) + keyPart(privateKeyPath) + keyPart(passphrase);
		// The wrapper and its pool are built only for the first request with a key; later callers
		// with the same credentials share them.
		return wrapperCache.computeIfAbsent(key,k -> new SFTPClientWrapper(host, user, passwd,privateKeyPath,passphrase));
	}

	public static synchronized void clean() {
		ConcurrentHashMap<String, SFTPClientWrapper> temp = wrapperCache;
		// The new map is installed before the old wrappers are closed, so the next get after clean
		// builds a new wrapper and pool.
		wrapperCache = new ConcurrentHashMap<>();
		for (SFTPClientWrapper clientWrapper : temp.values()) {
			clientWrapper.close();
		}
		temp.clear();
	}

	private SFTPClientWrapper(String host, String user, String passwd, String privateKeyPath,String passphrase) {
		try {
			// If building the factory or pool throws, the error is only logged and sftpClientPool
			// stays null in the cached wrapper.
			this.sftpClientPool = new SFTPClientPool(new SFTPClientFactory(host, user, passwd,privateKeyPath,passphrase));
		} catch (Exception e) {
			log.error("initial sftp client failed.", e);
		}
	}

	public SFTPClientPool getSftpClientPool() {
		return this.sftpClientPool;
	}

	public void downloadFileOrDirectory(String srcPath, String destPath) throws Exception {
		File path = new File(destPath);
		// The local side is checked before any remote call: a missing destination raises
		// FileNotFoundException and a regular file raises IOException.
		checkDestinationMustBeDirectory(path);
		try {
			if (isDirectory(srcPath)) {
				downloadDirectory(srcPath, destPath);
			} else {
				downloadFile(srcPath, destPath);
			}
		} catch (SftpException e) {
			throw new IOException(e);
		}
	}

	public void downloadFile(String srcFile, String toDir) throws Exception {
		SFTPClient client = sftpClientPool.borrowObject();
		log.info(String.format("Downloading file %s to %s.", srcFile, toDir));
		File src = new File(srcFile);
		// The target is toDir plus the last name segment of srcFile, e.g. "in/a.txt" into "/tmp"
		// gives "/tmp/a.txt"; FileOutputStream truncates an existing file there.
		File dst = new File(toDir + SLASH + src.getName());
		try (FileOutputStream fileOutputStream = new FileOutputStream(dst)) {
			client.get(toLinuxPath(srcFile), fileOutputStream);
		} catch (Exception e) {
			throw new IOException(e);
		} finally {
			// The client returns to the pool even when opening the local file fails, since that
			// also happens inside the try.
			this.sftpClientPool.returnObject(client);
		}
	}

	private String toLinuxPath(String remotePath) {
		return remotePath.replace("\\", SLASH);
	}

	private void downloadDirectory(String srcDir, String toDir) throws Exception {
		log.info(String.format("Downloading directory: %s to folder: %s.", srcDir, toDir));
		// A local folder named after srcDir's last segment is made under toDir; forceMkdir also
		// creates missing parents and accepts an existing folder.
		String toNewDir = toDir + File.separator + new File(srcDir).getName();
		FileUtils.forceMkdir(new File(toNewDir));
		// Only the listing uses the server's absolute form; child paths are still built from
		// srcDir as given.
		String path = getRemoteFilePath(srcDir);
		Collection<?> files = ls(path);
		for (Object o : files) {
			if (ProcessUtil.newInstance().isDotFile((((ChannelSftp.LsEntry) o).getFilename()))) {
				continue;
			}
			if (((ChannelSftp.LsEntry) o).getAttrs().isDir()) {
				downloadDirectory(srcDir + SLASH + ((ChannelSftp.LsEntry) o).getFilename(), toNewDir);
			} else {
				downloadFile(srcDir + SLASH + ((ChannelSftp.LsEntry) o).getFilename(), toNewDir);
			}
		}
	}

	private void checkDestinationMustBeDirectory(File destinationPath) throws IOException {
		if (!destinationPath.exists()) {
			String error = "The dest file or directory doesn't exist" + destinationPath.getName();
			log.error(error);
			throw new FileNotFoundException(error);
		}
		if (!destinationPath.isDirectory()) {
			throw new IOException("DestinationPath must be a directory");
		}
	}

	public boolean isDirectory(String path) throws Exception {
		SFTPClient client = this.sftpClientPool.borrowObject();
		try {
			SftpATTRS attr = client.stat(path);
			return attr.isDir();
		} finally {
			this.sftpClientPool.returnObject(client);
		}
	}

	public void deleteFileOrDirectory(String path) throws Exception {
		try {
			// Existence is checked with lstat first, so a missing path yields a clear IOException
			// before stat is tried.
			if (!isFileOrDirectoryExisting(path)) {
				throw new IOException(String.format("SFTP path %s is not existing", path));
			}

			if (isDirectory(path)) {
				deleteDirectory(path);
			} else {
				deleteFile(path);
			}
		} catch (SftpException e) {
			throw new IOException(e);
		}
	}

	private void deleteDirectory(String deleteDir) throws Exception {
		Collection<?> files;
		// Children are removed depth-first before rmdir runs, so the directory is empty by the
		// time it is removed.
		files = ls(deleteDir);
		for (Object obj : files) {
			if (ProcessUtil.newInstance().isDotFile(((ChannelSftp.LsEntry) obj).getFilename())) {
				continue;
			}
			if (((ChannelSftp.LsEntry) obj).getAttrs().isDir()) {
				deleteDirectory(deleteDir + SLASH + ((ChannelSftp.LsEntry) obj).getFilename());
			} else {
				deleteFile(deleteDir + SLASH + ((ChannelSftp.LsEntry) obj).getFilename());
			}
		}
		rmdir(deleteDir);
		log.debug("deleted directory on Sftp server: " + deleteDir);
	}

	private void deleteFile(String delFileName) throws Exception {
		SFTPClient client = this.sftpClientPool.borrowObject();
		try {
			client.rm(delFileName);
			log.debug("deleted file on Sftp server: " + delFileName);
		} finally {
			this.sftpClientPool.returnObject(client);
		}
	}

	private Boolean isFileOrDirectoryExisting(String lsPath) throws Exception {
		SFTPClient client = this.sftpClientPool.borrowObject();
		try {
			client.lstat(lsPath);
			log.debug("File or Directory is existing on Sftp server: " + lsPath);
			return true;
		} catch (SftpException sftpExp) {
			// Only SSH_FX_NO_SUCH_FILE counts as absent; any other SFTP error is rethrown wrapped
			// in IOException.
			if (sftpExp.id == ChannelSftp.SSH_FX_NO_SUCH_FILE) {
				log.debug("File or Directory is not existing on Sftp server: " + lsPath);
				return false;
			} else {
				throw new IOException(sftpExp);
			}
		} finally {
			this.sftpClientPool.returnObject(client);
		}
	}

	public void close() {
		this.sftpClientPool.close();
	}

	public Collection<ChannelSftp.LsEntry> ls(String filePath) throws Exception {
		SFTPClient client = this.sftpClientPool.borrowObject();
		try {
			return client.ls(filePath);
		} finally {
			this.sftpClientPool.returnObject(client);
		}
	}
	
	public SftpATTRS lstat(String filePath) throws Exception {
		SFTPClient client = this.sftpClientPool.borrowObject();
		try {
			return client.lstat(filePath);
		} finally {
			this.sftpClientPool.returnObject(client);
		}
	}

	/**
	 * cd followed by pwd yields the server's absolute form of filePath. The borrowed client's
	 * working directory is restored afterwards.
	 */
	public String getRemoteFilePath(String filePath) throws Exception {
		SFTPClient client = this.sftpClientPool.borrowObject();
		try {
			String previousDir = client.pwd();
			try {
				client.cd(filePath);
				return client.pwd();
			} finally {
				// Restoring the directory matters because the client goes back to a shared pool,
				// where a later relative path would otherwise resolve against filePath.
				client.cd(previousDir);
			}
		} finally {
			this.sftpClientPool.returnObject(client);
		}
	}

	public void rmdir(String dir) throws Exception {
		SFTPClient client = this.sftpClientPool.borrowObject();
		try {
			client.rmdir(dir);
		} finally {
			this.sftpClientPool.returnObject(client);
		}
	}

}
