/*
 * Handles a file-created event for a watch folder whose entries may be remote URLs. For an entry
 * of type OTHER, fileCreated treats its path as a URL and downloads it into the configured
 * download directory, either through ProcessUtil for a blob target or through FileUtils for a
 * local one. It then waits for the copy to finish and rewrites the FileInfo to point at the local
 * copy. Finally it sends the processor message unless the skipProcessorNotification parameter is
 * true. Any failure marks the FileInfo as failed and goes to handleFailure.
 */
package com.sysavio.watchpoint.watchfolder.processes;

import com.mirovio.neptune.common.util.BlobContentUtility;
import com.sysavio.watchpoint.watchfolder.core.FileInfo;
import com.sysavio.watchpoint.watchfolder.core.WatchfolderConfigurationReader;
import com.sysavio.watchpoint.watchfolder.util.ProcessUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * Processing performed: - Downloads HTTP content if needed, then sends a message upon file creation
 */
public class DefaultAndHttpProcess extends DefaultProcess {
    private static final Logger logger = Logger.getLogger(DefaultAndHttpProcess.class);
    /**
     * Blob destinations are joined with "/" instead of File.separator, whatever the local platform
     * uses.
     */
    private static final String CLOUD_DELIMITOR = "/";


    /**
     * Constructor
     *
     * @param parameterList list of parameters
     */
    public DefaultAndHttpProcess(Map<String, String> parameterList) {
        super(parameterList);
    }

    /**
     *  process the file by downloading it, if a http url is given and sending a message 
     *  to the processor queue once it's downloaded or if it's already a file
     */
    @Override
    public void fileCreated(FileInfo fileInfo) {
        logger.info("File created event called for " + fileInfo.getName() + " path=" + fileInfo.getAbsolutePath());
        URLConnection conn = null;
		try {
        	// Only OTHER entries are downloaded; any other type goes straight to the notification
        	// step with its path unchanged.
        	if(fileInfo.getFileType() == FileInfo.FileType.OTHER) {
            	String contentUrl = fileInfo.getAbsolutePath();
            	String downloadDirectory = getDownloadDirectory();
                String downloadFileName = null;
            	URL targetURL = new URL(contentUrl);
            	// The download directory value decides the writer: a blob location is streamed
            	// through ProcessUtil.createFile, and anything else is treated as a local
            	// directory.
            	if(BlobContentUtility.isBlob(downloadDirectory)) {                           		
                    downloadFileName = getDownloadFilePath(downloadDirectory, CLOUD_DELIMITOR, fileInfo.getName());
                    conn = targetURL.openConnection();
                    // The configured waits are in seconds and the timeouts in milliseconds. For
                    // example, a max copy wait of 30 gives a 30000 ms connect timeout, and the
                    // thread sleep time sets the read timeout.
                    conn.setConnectTimeout(getMaxCopyWaitTime()*1000);
                    conn.setReadTimeout(getThreadSleepTime()*1000);
                    try(InputStream inputStream = conn.getInputStream()){
                        ProcessUtil.newInstance().createFile(downloadFileName,inputStream);
                    }
                } else {
                    downloadFileName = getDownloadFilePath(downloadDirectory, File.separator, fileInfo.getName());
                    File targetFile = new File(downloadFileName);            	
                    int connTimeoutInMilli = getMaxCopyWaitTime()*1000;
                    int readTimeoutInMilli = getThreadSleepTime()*1000;
                    FileUtils.copyURLToFile(targetURL, targetFile,connTimeoutInMilli,readTimeoutInMilli);
                }
            	// The method waits for the downloaded file to be complete before any message is
            	// sent, using the same sleep and max-wait values as the timeouts above.
            	boolean isSuccess = ProcessUtil.newInstance().waitTillFileCopyComplete(downloadFileName, getThreadSleepTime(), getMaxCopyWaitTime());
            	if(!isSuccess) {
                	String errorMsg = "File not found or file access exception or timeout exceeded when waiting for file copy completion for: " 
                			+ downloadFileName;
                	logger.error(errorMsg);
                	fileInfo.markAsFailed();
                    handleFailure(errorMsg, fileInfo);
                    return;
                }
            	logger.info("HTTP download completed in file " + downloadFileName);
            	// Switching the type to FILE and the path to the local copy makes the message
            	// below refer to the downloaded file, not the URL.
            	fileInfo.setFileType(FileInfo.FileType.FILE);
            	fileInfo.setAbsolutePath(downloadFileName);
            }
            // skipProcessorNotification returns true only when the parameter is the text "true" in
            // any case; a missing parameter still sends the message.
            if(!skipProcessorNotification()) {
            	prepareAndSendMessage(fileInfo);
            }

        } catch (Exception e) {
            String errMsg = "DefaultAndHttpProcess.fileCreated(): Exception occurred when processing file for " + fileInfo.getName() + " path=" + fileInfo.getAbsolutePath();
            logger.error(errMsg, e);
            fileInfo.markAsFailed();
            handleFailure(errMsg, fileInfo);
        } finally {
			// conn is set only in the blob branch, so in the local branch it stays null and
			// nothing needs closing here.
			if(conn!=null) {
				IOUtils.close(conn);
			}
		}
    }

    /**
     * returns the temporary folder where file is downloaded.
     *
     * @return the download directory
     */
    private String getDownloadDirectory() {
    	return parameterList.get(WatchfolderConfigurationReader.DOWNLOAD_DIR);
    }
    /**
     * Rejects a name that would resolve outside the directory or to the directory itself. For
     * example, "../x.mp4" normalizes to a path outside base, and "" or "." equals base, so both
     * throw IllegalArgumentException. That exception is caught in fileCreated and marks the file
     * as failed.
     */
    private String getDownloadFilePath(String outputDirectory, String separator, String fileName) {
        Path base = Paths.get(outputDirectory).toAbsolutePath().normalize();
        Path target = base.resolve(fileName).normalize();
        if (!target.startsWith(base) || target.equals(base)) {
            throw new IllegalArgumentException("Invalid download file name: " + fileName);
        }
        // The returned path joins the original directory text with the chosen separator, not the
        // normalized absolute base used for the check.
        return outputDirectory + separator + fileName;
    }

    private boolean skipProcessorNotification() {

    	return Boolean.parseBoolean(parameterList.getOrDefault(WatchfolderConfigurationReader.SKIP_PROCESSOR_NOTIFICATION,null));
    }
}
