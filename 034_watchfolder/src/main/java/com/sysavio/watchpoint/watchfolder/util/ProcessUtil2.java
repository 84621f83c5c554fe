package com.sysavio.watchpoint.watchfolder.util;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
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
import java.util.concurrent.TimeUnit;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.log4j.Logger;

/**
 * An utility class to handle the file copy and other I/O operations.
 */
public class ProcessUtil2 {
	/**
	 * Instances keep state between polls. Each wait resets size and lastModified, but the
	 * per-child directory maps persist across calls on the same instance.
	 */
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(ProcessUtil2.class));
	
	private static final String FTP_PATH_PREFIX = "ftp://";
	
	private long size;
	private long lastModified;
	private final Map<String, Long> directoryContentsSize = new HashMap<String, Long>();
	private final Map<String, Long> directoryContentsLastModified = new HashMap<String, Long>();
	
	public ProcessUtil2() {
		// -1 means no reading yet, so the first poll of an existing file always counts as a
		// change.
		size = -1;
		lastModified = -1;
	}
	
	public static ProcessUtil2 newInstance() {
		return new ProcessUtil2();
	}
	
	/**
	 * Checks the file every 'threadSleepTime' seconds until 'maxCopyTime'
	 * seconds have passed. This method returns true as soon as the file
	 * stops changing between two checks, otherwise returns false.
	 * 
	 * @param threadSleepTime
	 * 			Time interval to potentially wait file copy to complete.
	 * @param maxCopyTime
	 * 			Max time to wait till the file copy to get complete.
	 * 
	 * @return boolean Status of the file copy completion within the specified
	 *         wait time.
	 * @see waitTillRegularFileCopyComplete(String,int,int)
	 * @see waitTillFTPFileCopyComplete(String,int,int)
	 */
	public boolean waitTillFileCopyComplete(String filePath, int threadSleepTime, int maxCopyTime) {
		
		if(filePath.toLowerCase().startsWith(FTP_PATH_PREFIX)){
			return waitTillFTPFileCopyComplete(filePath, threadSleepTime, maxCopyTime);
		}else{
			return waitTillRegularFileCopyComplete(filePath, threadSleepTime, maxCopyTime);
		}
		
	}
	
	
	
	/**
	 * Checks the regular file every 'threadSleepTime' seconds until 
	 * 'maxCopyTime' seconds have passed. This method returns true as soon as 
	 * the file stops changing and can be read to the end, otherwise returns false.
	 * @see waitTillFileCopyComplete(String,int,int)
	 */
	public boolean waitTillRegularFileCopyComplete(String filePath, int threadSleepTime, int maxCopyTime) {
		size = -1;
		lastModified = -1;
		// The product is computed in int, so maxCopyTime must stay below about 2,147,483 seconds.
		long endTime = System.currentTimeMillis() + (maxCopyTime * 1000);

		while (true) {
			try {
				// Because the first poll always reports updating, success needs at least one
				// sleep. The file must then stay unchanged for one interval and read to the end
				// without error.
				boolean isFileUpdating = isUpdating(filePath);
				
				if (isFileUpdating) {
					logger.debug("File is being updated");
				} else {
					//File has not been updated for 1 sleep cycle. Maybe copy is complete
					logger.debug("No Update. Checking if file is intact...");
					isFileIntact(filePath);
					logger.debug("File is intact...");
					return true;
				}
			} catch (IOException ioe) {
				// A read failure on a file that still exists is treated as a copy in progress, and
				// the file is retried until the timeout.
				logger.debug("IOException caught: " + ioe.getMessage(), ioe);
				File file = new File(filePath);
				if (!file.exists()) {
					logger.error("File does not exist");
					return false;
				}
				logger.debug("File exists");
			}
			// The timeout is checked only after a poll, so even maxCopyTime 0 polls once.
			if (System.currentTimeMillis() >= endTime) {
				logger.debug("Timeout");
				return false;
			}

			logger.debug("Sleeping for " + threadSleepTime + " seconds");
			try {
				TimeUnit.SECONDS.sleep(threadSleepTime);
			} catch (InterruptedException ex) {
				logger.error("Interrupted exception caught while sleeping", ex);
				// The interrupt flag is restored and the wait ends without success.
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}
	
	/**
	 * Checks the FTP file every 'threadSleepTime' seconds until 
	 * 'maxCopyTime' seconds have passed. This method returns true as soon as 
	 * the file stops changing, otherwise returns false.
	 * 
	 * Unlike the regular file copy, this method will use the FTP LIST command 
	 * to get the files size to check if the file size has changed between 
	 * every sleep cycle 
	 * @see waitTillFileCopyComplete(String,int,int)
	 */
	public boolean waitTillFTPFileCopyComplete(String ftpFilePath, int threadSleepTime, int maxCopyTime) {
		//reset the file size and modified before calling
		size = -1;
		lastModified = -1;
	
		// Here the time is checked before polling. With maxCopyTime 0 the method returns false
		// without contacting the server. A true result needs two polls, so maxCopyTime must exceed
		// one sleep interval.
		long endTime = System.currentTimeMillis() + (maxCopyTime * 1000);
		
		//as stated by maxCopyTime
		while(System.currentTimeMillis() < endTime){
			try {
				boolean isFTPFileUpdated = isFTPFileUpdated(ftpFilePath);
				//if file size has not changed between sleep cycle, it is likely fully copied
				//so return true;
				if(!isFTPFileUpdated ){
					return true;
				}
			} catch(Exception e ){
				logger.error("Exception while trying to get ftp file info | " + ftpFilePath, e);
				return false;
			}
			
			logger.debug("Sleeping for " + threadSleepTime + " seconds");
			//wait for sleep cycle
			try {
				TimeUnit.SECONDS.sleep(threadSleepTime);
			} catch (InterruptedException ex) {
				logger.error("Interrupted exception caught while sleeping", ex);
				Thread.currentThread().interrupt();
				return false;
			}
		}
		
		//if file size continued to change until runtime is exceeded, then return false
		return false;
	}
	
	/**
	 * Uses FTP LIST command to get the file size and checks whether file has 
	 * been updated between sleep cycle. This method will use the FTP connection settings
	 * from the FTP URL. Settings like Host, Username, and password are required 
	 * to establish the FTP connection.
	 * 
	 * For this method to be called, there must an existing 'size' field 
	 * that corresponds to the last recorded size 
	 * 
	 * @param ftpFilePath
	 * @return a boolean indicating whether the file size has changed or not
	 */
	private boolean isFTPFileUpdated(String ftpFilePath) throws Exception {
		// A new connection is opened for every poll and closed in finally.
		FTPUrl ftpUrl = new FTPUrl(ftpFilePath);
		FTPClientWrapper ftpClient = FTPClientWrapper.get(ftpUrl.getHost(), ftpUrl.getUsername(), ftpUrl.getPassword());
		try {
			FTPFile[] ftpFiles = ftpClient.listFiles(ftpUrl.getFilePath());
			if(ftpFiles == null || ftpFiles.length == 0){
				throw new RuntimeException("Empty listing for " + ftpFilePath);
			}
			// Only the first listing entry is compared. Size and timestamp come from the server's
			// LIST output.
			logger.debug("FTP LIST: " + ftpFiles[0].getRawListing());
			
			//get file info from FTPFile object
			long currentSize = ftpFiles[0].getSize();
			long currentLastModified = ftpFiles[0].getTimestamp().getTimeInMillis();
			
			//if last recorded size is different than current size
			//it means that file size is increasing and maybe still being copied
			if(currentSize != size ||
					currentLastModified != lastModified){
				logger.debug("File " + ftpFilePath + " is getting updated");
				size = currentSize;
				lastModified = currentLastModified;
				return true;
			} 
			logger.debug("File " + ftpFilePath + " is not getting updated");
			return false;
		} finally{
			//connection to client must be closed after file is processed
			if(null != ftpClient){
				ftpClient.close();
			}
		}
	}
	
	/**
	 * Checks whether the file existing in the path 'filePath' is being updated.
	 * 
	 * @param filePath
	 * 			The path of the file to be checked for the updation.
	 * @return boolean Indicates whether the file is being updated or not,
	 *         returns true if the file is updating or otherwise returns false.
	 * @throws FileNotFoundException
	 * 			If the file not found in the specified path.
	 */
	private boolean isUpdating(String filePath) throws FileNotFoundException {
		File file = new File(filePath);
		if (!file.exists()) {
			throw new FileNotFoundException("File: " + filePath + " does not exist");
		}
		
		long currentSize = file.length();
		long currentLastModified = file.lastModified();
		boolean status = false;
		// A directory's own length and timestamp track its entries, not its children's contents,
		// so the children are compared separately.
		if (currentSize == size && currentLastModified == lastModified) {
			if (file.isDirectory()) {
				boolean allFilesOk = true;
				// An unreadable folder always counts as updating, so its wait ends only by
				// timeout.
				if (!file.canRead()) {
					logger.debug("folder is not readable");
					return true;
				}
				// Only direct children are compared. A changed child returns at once, so children
				// after it are refreshed on a later poll.
				for (File child : file.listFiles()) {
					String childPath = child.getAbsolutePath();
					Long childSize = directoryContentsSize.get(childPath);
					if (childSize == null) {
						allFilesOk = false;
						directoryContentsSize.put(childPath, child.length());
						directoryContentsLastModified.put(childPath, child.lastModified());
					} else {
						Long childLastModified = directoryContentsLastModified.get(childPath);
						if (!childSize.equals(child.length()) || !childLastModified.equals(child.lastModified())) {
							directoryContentsSize.put(childPath, child.length());
							directoryContentsLastModified.put(childPath, child.lastModified());
							return true;
						}
					}
				}
				// Children seen for the first time count as a change, so a directory needs one
				// more stable poll after its own entry settles.
				status = !allFilesOk;
			}
		} else {
			size = currentSize;
			lastModified = currentLastModified;
			status = true;
		}

		return status;
	}
	
	/**
	 * Checks whether the file exists in the <code>filePath</code> is intact or
	 * not.
	 * 
	 * @param filePath
	 * 			The path of the file to be checked for the intactness.
	 * @throws IOException
	 * 			If an I/O exception occurred while reading the file.
	 */
	private void isFileIntact(String filePath) throws IOException {
		// This returns normally only if every regular file, including those in nested folders,
		// reads to EOF. Otherwise it throws IOException, and the caller treats that as still
		// copying.
		File file = new File(filePath);
		if (file.isDirectory()) {
			for (File child : file.listFiles()) {
				String childPath = child.getAbsolutePath();
				isFileIntact(childPath);
			}
			return;
		}
		
		try (FileInputStream fis = new FileInputStream(file)) {
			logger.debug("FileInputStream obtained");
			file = new File(filePath);
			logger.debug("File Size: " + file.length());
			logger.debug("Available Data: " + fis.available());
			logger.debug("Skipping...");
			// Skipping the reported bytes first keeps the read cheap. The read loop then covers
			// any bytes added since available() was measured.
			while (fis.available() > 0) {
				if (fis.skip(fis.available()) == 0) {
					break;
				}
			}
			logger.debug("Reading...");
			// The buffer is 512 * 1024 = 524,288 bytes.
			final byte[] buffer = new byte[512 * 1024];
			while(fis.read(buffer) != -1);
			logger.debug("Finished reading till EOF...");

		} catch (IOException ioe) {
			logger.error("IOException caught while reading FileInputStream" + ioe);
			throw ioe;
		}
	}
	
	/**
	 * Deletes the file existed at the specified path.
	 * 
	 * @param filePath
	 * 			Path of the file to be deleted.
	 * 
	 * @exception If the file failed to be deleted.
	 */
	public void deleteFile(String filePath) {
		// A missing file also makes delete return false, so it throws too.
		if(new File(filePath).delete()) {
			logger.debug("File: " + filePath + " is deleted");
		}
		else
			throw new RuntimeException("Failed to delete");
	}
	
	/**
	 * Copies the file present in the directory <code>srcFilePath</code> to the
	 * destination directory <code>destDirectory</code>.
	 * 
	 * @param srcFilePath
	 *            Path of the file to be copied.
	 * @param destDirectory
	 *            Path of the directory where the file will be copied.
	 * 
	 * @throws Any
	 *             exceptions thrown during the operation of copying the file.
	 */
	public void copyFile(String srcFilePath, String destDirectory) {
		final File srcFile = new File(srcFilePath);
		// The name is appended directly, so destDirectory must end with a separator. "/out/" +
		// "a.mxf" gives "/out/a.mxf", but "/out" would give "/outa.mxf".
		final File destFile = new File(destDirectory+srcFile.getName());
		FileInputStream in = null;
		FileOutputStream out = null;

		try {
			try {
				in = new FileInputStream(srcFile);
			} catch (FileNotFoundException ex) {
				final String msg = "Failed to open file: " + srcFile
						+ " for copying.";
				throw new RuntimeException(msg, ex);
			}

			try {
				// An existing destination file is truncated.
				out = new FileOutputStream(destFile);
			} catch (FileNotFoundException ex) {
				final String msg = "Cannot open destination file: " + destFile
						+ " for copying.";
				throw new RuntimeException(msg, ex);
			}

			final FileChannel inputChannel = in.getChannel();
			final FileChannel outputChannel = out.getChannel();
			// maxCount = 64 MB minus 32 KB
			long maxCount = (64 * 1024 * 1024) - (32 * 1024);
			long position = 0;
			// The size is read once, so bytes appended to the source after this point are not
			// copied.
			final long inputChannelSize = inputChannel.size();

			while (position < inputChannelSize) {

				// position advances by the bytes actually moved, which may be fewer than maxCount.
				position += inputChannel.transferTo(position, maxCount,
						outputChannel);
			}
		} catch (IOException ioe) {
			final String msg = "Failed while copying the contents of file: "
					+ srcFile + " to destination: " + destFile;
			throw new RuntimeException(msg, ioe);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
					logger.warn(
									"Failed to close input stream for file: "
											+ srcFile
											+ " after reading the file contents.",ioe);
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException ioe) {
					logger.warn(
									"Failed to close output stream for file: "
											+ destFile
											+ " after writing the copied file contents.",ioe);
				}
			}
		}
		logger.info("Copied File: "+srcFile.getAbsolutePath()
				+" to: "+destFile.getAbsolutePath());
	}
	
	/**
	 * Renames/Moves the file present in the directory <code>srcFilePath</code>
	 * to the destination directory <code>destDirectory</code>.
	 * 
	 * @param srcFilePath
	 *            Path of the file to be moved.
	 * @param destDirectory
	 *            Path of the directory where the file will be moved.
	 * 
	 * @throws Any
	 *             exceptions thrown during the operation of moving/copying the file.
	 */
	public void moveFile(String srcFilePath, String destDirectory) {
		// The source is deleted only after a successful copy. If the delete fails, both files
		// remain and a RuntimeException is thrown.
		copyFile(srcFilePath, destDirectory);
		deleteFile(srcFilePath);
	}
}
