package com.sysavio.watchpoint.studio.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import org.apache.log4j.Logger;

/**
 * Utility class for manipulating files.
 */
public final class FileUtil {

	private static final Logger logger = Logger.getLogger(FileUtil.class);

	/** Max number of bytes transferred per channel transfer during a file copy.*/
	private static final long COPY_BUF_MAX_SIZE = 67076096L;	
	
	/**
     * Private constructor to prevent instantiation of this
     * utility class.
     */
	private FileUtil() {
		// nothing to do
	}
	
	/**
	 * Deletes all the contents (files, and if specified, sub-folders) of the
     * specified folder.
	 *  
	 * @param folder the folder
	 * @param deleteSubFolders whether to also delete sub-folders
	 * @return true if successful
	 */
	public static boolean deleteFolderContents(File folder, boolean deleteSubFolders) {
		
		// A non-directory or missing folder returns false without deleting anything.
		if (!folder.isDirectory()) {
			return false;
		}
				
		// listFiles returns null on an I/O error; that case is treated as success with nothing
		// deleted.
		File[] contents = folder.listFiles();
		boolean result = true;
		
		if (contents != null) {
			for (int i = 0; i < contents.length; i++) {
				
				if (contents[i].isDirectory() && deleteSubFolders) {
					// Children must be emptied before delete can remove the sub-folder.
					result &= deleteFolderContents(contents[i], deleteSubFolders);
					result &= contents[i].delete();
				} else {
					// When sub-folders are not deleted, delete on a non-empty sub-folder fails and
					// the result becomes false.
					result &= contents[i].delete();
				}
			}
		}
		
		return result;
	}
	
	/**
     * Copies the given source file to the given target location.
	 * Will support either a single file or a directory. If the
	 * source file is a directory, will recursively copy all 
	 * files and directories under the given source directory
	 * to the target directory. In this case, the target must
     * be a folder if it already exists.
	 * 
	 * @param source the source file
	 * @param target the copy destination
	 * @param copySubFolders whether to also copy sub-folders
	 * @return true if successful
	 */
	public static boolean copyFileOrFolder(File source, File target, boolean copySubFolders) {
				
		boolean result = true;
		
		if (source.isDirectory()) {
			
			// Copying a folder needs a folder target; an existing folder is merged into.
			if (target.exists() && !target.isDirectory()) {
				String msg = "The target location is an existing file, failed to "
					+ "copy folder: " + source.getAbsolutePath()
					+ " to: " + target.getAbsolutePath();
				logger.warn(msg);
				return false;
			}
			
			if (!target.exists() && !target.mkdirs()) {
				String msg = "Failed to create folder: " + target.getAbsolutePath()
					+ " when attempting to copy folder: " + source.getAbsolutePath();
				logger.warn(msg);
				return false;
			}
			
			File[] contents = source.listFiles();
			
			if (contents != null) {
				for (File content : contents) {				
					if (content.isDirectory() && !copySubFolders) {
						continue;
					}
					File targetContent = new File(target, content.getName());
					if (!copyFileOrFolder(content, targetContent, copySubFolders)) {
						result = false;
						// Stops at the first failed item, leaving files already copied in place.
						break;
					}
				}
			}

		} else {
			
			// Files are never overwritten.
			if (target.exists()) {
				String msg = "The target location already exists, failed to "
					+ "copy file: " + source.getAbsolutePath()
					+ " to: " + target.getAbsolutePath();
				logger.warn(msg);
				return false;
			}
			
			try {
				copyFile(source, target);
			} catch (IOException ex) {
				String msg = "Failed when copying file from: " 
					 + source.getAbsolutePath()
					 + " to: " 
					 + target.getAbsolutePath();
				logger.warn(msg, ex);
				result = false;
			}
		}
		
		return result;
	}
	
	/**
	 * Copies the source file to the target.
	 *  
	 * @param source the source file
	 * @param target the copy destination
	 * @throws IOException failure to copy
	 */
	private static void copyFile(File source, File target) throws IOException {

		FileInputStream inStream = null;
		FileOutputStream outStream = null;
		
		try {
			
			inStream = new FileInputStream(source);
			outStream = new FileOutputStream(target);
			
			FileChannel inputChannel = inStream.getChannel();
			FileChannel outputChannel = outStream.getChannel();
			
			long inputChannelSize = inputChannel.size();
			
			long marker = 0;
			while (marker < inputChannelSize) {
				// transferTo may move fewer bytes than asked, so the loop repeats until the whole
				// size is copied.
				marker += inputChannel.transferTo(marker, COPY_BUF_MAX_SIZE, outputChannel);
			}
			
		} finally {
			// Both streams are closed even if opening the output or copying failed; close errors
			// are only logged.
			closeStream(inStream, source.getAbsolutePath());
			closeStream(outStream, target.getAbsolutePath());
		}
	}
	
	/**
     * Closes the given stream, logging and ignoring any failure.
	 * 
     * @param stream the stream to close
     * @param filePath the path to the file
	 */
	private static void closeStream(Closeable stream, String filePath) {
		
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (IOException ex) {
			logger.warn("Failed to close the file stream for file: "
					+ filePath + ", ignoring error.", ex);
		}
	}
}
