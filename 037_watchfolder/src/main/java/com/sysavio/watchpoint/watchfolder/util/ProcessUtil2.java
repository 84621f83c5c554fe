/*
 * Waits until a local file, a local directory or an FTP file stops changing, and copies, moves and
 * deletes files. Each poll compares the current size and last-modified time with the values saved
 * by the previous poll, so a wait succeeds only after two consecutive polls agree. For local
 * paths, a stable result is followed by reading the whole file, or every file under a directory,
 * to the end, so a read error counts as not ready. Polling state lives in instance fields, so each
 * wait should use its own instance, as newInstance provides.
 */
package com.sysavio.watchpoint.watchfolder.util;

import com.sysavio.watchpoint.watchfolder.core.FTPClientWrapper;
import com.sysavio.watchpoint.watchfolder.core.FTPUrl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.log4j.Logger;

/*
 * Class: ProcessUtil2
 * Provides file processing utilities: waiting for copy completion, copying and moving files.
 */

public class ProcessUtil2 {
	
	private static final Logger logger = Logger.getLogger(ProcessUtil2.class);
	

	private static final String FTP_PATH_PREFIX = "ftp://";

	/**
	 * Both start at -1, so the first poll of every wait counts as an update, because a real length
	 * or timestamp never equals -1.
	 */
	private long size;
	private long lastModified;
	/**
	 * Keyed by the child's absolute path. The wait methods reset size and lastModified but never
	 * these maps, so entries persist across waits on the same instance.
	 */
	private final Map<String, Long> directoryContentsSize = new HashMap<String, Long>();
	private final Map<String, Long> directoryContentsLastModified = new HashMap<String, Long>();

	public ProcessUtil2() { 
		size = -1L;
		lastModified = -1L;
	}
	public static ProcessUtil2 newInstance() {
		return new ProcessUtil2();
	}

	/** 
	 * Brief: This method wait for the file copying completes by checking file size periodically
	 * @param filePath: absolute path for the file
	 * @param threadSleepTime: the sleep time between the 'iterations' for file checking
	 * @param maxCopyTime: the max time allowed for file copying time
	 * @return boolean: true: file copy completed; false: otherwise
	 */
	public boolean waitTillFileCopyComplete(String filePath, int threadSleepTime, int maxCopyTime) {
		if (filePath.toLowerCase().startsWith(FTP_PATH_PREFIX)) {
			return waitTillFTPFileCopyComplete(filePath, threadSleepTime, maxCopyTime);
		}
		else {
			return waitTillRegularFileCopyComplete(filePath, threadSleepTime, maxCopyTime);
		}
	}

	/**
	 * Example with sleep 5 and max 20: poll one always reports an update, and the thread sleeps 5
	 * s; if poll two sees the same values and the full read succeeds, it returns true after about
	 * 5 s. The timeout is checked only after a poll, so with max 0 the single poll reports an
	 * update and the method returns false.
	 */
	public boolean waitTillRegularFileCopyComplete(String filePath, int threadSleepTime, int maxCopyTime) {
		size = -1L;
		lastModified = -1L;
		long endTime = System.currentTimeMillis() + (maxCopyTime * 1000);
		while(true) {
			try {
				if(!isUpdated(filePath)) {
					logger.debug("No Update. Checking if file is intact...");
					isFileIntact(filePath);
					logger.debug("File is intact...");
					return true;
				}
				else {
					logger.debug("File is being updated");
				}
			}
			catch (IOException e) {
				logger.debug("IOException caught: " + e.getMessage(), e);
				File file = new File(filePath);
				if(!file.exists()) {
					logger.error("File does not exist");
					return false;
				}
				else {
					logger.debug("File exists");
				}
			}
			if (System.currentTimeMillis() >= endTime) {
				break;
			}
			logger.debug("Sleeping for "+ threadSleepTime +" seconds");
			try {
				Thread.sleep(threadSleepTime*1000);
			}
			catch (InterruptedException e) {
				logger.error("Interrupted exception caught while sleeping", e);
				// Restores the interrupt flag so callers further up can still see it.
				Thread.currentThread().interrupt();
				return false;
			}
		}
		logger.debug("Timeout");
		return false;
	}
	
	
	/**
	 * Unlike the local wait, the time is checked before each poll, so max 0 polls nothing. Any
	 * exception ends the wait at once with false, and no full read is done.
	 */
	public boolean waitTillFTPFileCopyComplete(String ftpFilePath, int threadSleepTime, int maxCopyTime) {
		size = -1L;
		lastModified = -1L;
		long endTime = System.currentTimeMillis() + (maxCopyTime * 1000);	
		while (System.currentTimeMillis() < endTime) {
			try {
				if (!isFTPFileUpdated(ftpFilePath)) {
					return true;
				}
			}
			catch(Exception e) {
				logger.error("Exception while trying to get ftp file info | " + ftpFilePath, e);
				return false;
			}
			logger.debug("Sleeping for "+ threadSleepTime +" seconds");
			try {
				Thread.sleep(threadSleepTime*1000);
			}
			catch (InterruptedException e) {
				logger.error("Interrupted exception caught while sleeping", e);
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Opens a fresh connection for each poll, using the credentials in the URL, and compares only
	 * the first listing entry. The finally block logs out whenever the client is connected,
	 * including after the exceptions thrown here.
	 */
	private boolean isFTPFileUpdated(String ftpFilePath) throws Exception {
		FTPUrl ftpUrl = new FTPUrl(ftpFilePath);
		FTPClientWrapper ftpClient = new FTPClientWrapper();
		try {
			if (!ftpClient.connLogin(ftpUrl.getHost(), ftpUrl.getUsername(), ftpUrl.getPassword())) {
				throw new RuntimeException("Connection/Login failed to ftp server: " + ftpUrl.getHost() + " | Username: " + ftpUrl.getUsername());
			}
			FTPFile ftpFiles[] = ftpClient.listFiles(ftpUrl.getFilePath());
			if (ftpFiles == null || ftpFiles.length == 0) {
				throw new RuntimeException("Empty listing for " + ftpFilePath);
			}
			logger.debug("FTP LIST: " + ftpFiles[0].getRawListing());
			long currentSize = ftpFiles[0].getSize();
			long currentLastModified = ftpFiles[0].getTimestamp().getTimeInMillis();	
			if ((currentSize != size) || ( currentLastModified!= lastModified)) {
				logger.debug("File " + ftpFilePath + " is getting updated");
				size = currentSize;
				lastModified = currentLastModified;
				return true; // intermediate result. not enough to conclude that the copy/upload is complete.
			}
			logger.debug("File " + ftpFilePath + " is not getting updated");
			return false; // final result. proof that the copy/upload is complete.
		}
		finally {
			if (ftpClient.isConnected()) {
				try {
					ftpClient.logout();
					ftpClient.disconnect();
				}
				catch(Exception e) {
					logger.error("Exception while logout/disconnection | " + ftpFilePath, e);
				}
			}
		}
		
	}



	private boolean isUpdated(String filePath) throws FileNotFoundException {
		File file = new File(filePath);
		if(!file.exists()) {
			throw new FileNotFoundException("File: "+filePath+" does not exist");
		}
		long currentSize = file.length();
		long currentLastModified = file.lastModified();
		// The entry's own size or timestamp changed, so its saved values are replaced and the
		// directory children are not examined this round.
		if(currentSize != size || currentLastModified != lastModified) {
			size = currentSize;
			lastModified = currentLastModified;
			return true;
		}
		else {
			// A newly seen child is recorded, and the loop keeps going so every new child is
			// stored in the same pass. A changed known child returns immediately, leaving later
			// children for the next poll.
			boolean hasNew = false;
			if(file.isDirectory()) {
				for(File child : file.listFiles()) {
					String childPath = child.getAbsolutePath();
					Long childSize = directoryContentsSize.get(childPath);
					// check if this is a new file in the watch folder
					if (childSize == null) {
						hasNew = true;
						directoryContentsSize.put(childPath, child.length());
						directoryContentsLastModified.put(childPath, child.lastModified());
					}
					else { // this is an existing file..check if its size and lastModified fields are updated
						Long childLastModified = directoryContentsLastModified.get(childPath);
						// check if any data of this subfolder is updated.
						if (!childSize.equals(child.length()) || (!childLastModified.equals(child.lastModified()))) {
							directoryContentsSize.put(childPath, child.length());
							directoryContentsLastModified.put(childPath, child.lastModified());
							return true;
						}
					}
				}
			}
			if(hasNew) {
				return true;
			}
			else {
				return false;
			}
		}
	}

	/**
	 * For a directory, recurses into each child. For a file, skips what is available and then
	 * reads to EOF in 512 KiB chunks. Any open or read failure propagates, and the caller treats
	 * it as not yet ready.
	 */
	private void isFileIntact(String filePath) throws IOException {
		File file = new File(filePath);
		if (file.isDirectory()) {
			for (File child : file.listFiles()) {
				isFileIntact(child.getAbsolutePath());
			}
			return;
		}
		// Opened before the try, so the finally block only ever closes a stream that exists.
		FileInputStream fis = new FileInputStream(file);
		logger.debug("FileInputStream obtained");
		try {
			file = new File(filePath);
			logger.debug("File Size: " + file.length());
			logger.debug("Available Data: " + fis.available());
			logger.debug("Skipping...");
			while(fis.available() > 0) {
				if(fis.skip(fis.available()) == 0) {
					break;
				}
			}
			logger.debug("Reading...");
			byte[] buffer = new byte[512*1024];
			while(fis.read(buffer) != -1) {}
			logger.debug("Finished reading till EOF...");
			
		}
		catch (IOException ioe) {
			logger.error("IOException caught while reading FileInputStream" + ioe);
			throw ioe;
		}
		finally {
			try {
				fis.close();
			}
			catch (IOException e) {
				logger.error("IOException caught while closing FileInputStream" + e );
			}
		}
	}
	
	/**
	 * Also throws when the file is already absent, because File.delete then returns false.
	 */
	public void deleteFile(String filePath) throws RuntimeException {
		if (new File(filePath).delete()) {
			logger.debug("File: " + filePath + " is deleted");
		} else {
			throw new RuntimeException("Failed to delete");
		}
	}
	
	/**
	 * The destination is destDirectory and the name joined with no separator, so destDirectory
	 * must end with one: "/out/" and "a.jpg" give "/out/a.jpg". An existing destination is
	 * truncated. A failure can leave a partial destination file behind.
	 */
	public void copyFile(String srcFilePath, String destDirectory) {
		File srcFile = new File(srcFilePath);
		File destFile = new File(destDirectory + srcFile.getName());
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			try { in = new FileInputStream(srcFile); } catch(FileNotFoundException ex) {
				String msg = "Failed to open file: " + srcFile + " for copying.";
				throw new RuntimeException(msg, ex);}
			try { out = new FileOutputStream(destFile); } catch(FileNotFoundException ex) {
				String msg = "Cannot open destination file: " + destFile + " for copying.";
				throw new RuntimeException(msg, ex);
			}
		    FileChannel inputChannel = in.getChannel();
		    FileChannel outputChannel = out.getChannel();
		    // 67108864 - 32768 = 67076096 bytes per call. transferTo may move fewer bytes than
		    // requested, so the position advances by the actual count.
		    long maxCount = (64L * 1024L * 1024L) - (32L * 1024L);
		    long position = 0;
		    long inputChannelSize = inputChannel.size();
		    while(position < inputChannelSize) {
		    	position += inputChannel.transferTo(position, maxCount, outputChannel);
		    }
		}
		catch (IOException ioe) {
			String msg = "Failed while copying the contents of file: " + srcFile + " to destination: " + destFile;
			throw new RuntimeException(msg, ioe);
		}
		finally {
			if (in != null) {
				try { in.close(); } catch (IOException ioe) {
					logger.warn("Failed to close input stream for file: " + srcFile + " after reading the file contents.", ioe);
				}
			}
			if (out != null) {
				try { out.close(); } catch (IOException ioe) {
					logger.warn("Failed to close output stream for file: " + destFile + " after writing the copied file contents.", ioe);
				}
			}
		}
		logger.info("Copied File: " + srcFile.getAbsolutePath() + " to: " + destFile.getAbsolutePath());
	}
	
	/**
	 * If the copy throws, the source is kept. If the delete fails, both files remain and a
	 * RuntimeException is raised.
	 */
	public void moveFile(String srcFilePath, String destDirectory) throws RuntimeException{
		//begin copy of file to dest.
		copyFile(srcFilePath, destDirectory);
		//delete the source file
		deleteFile(srcFilePath);
	}
}
