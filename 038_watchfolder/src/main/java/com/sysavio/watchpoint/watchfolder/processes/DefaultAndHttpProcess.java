/*
 * Handles a created-file event: when the entry's type is OTHER, its absolute path holds a URL
 * whose content is downloaded under downloadDir/providerId/rssFeedId, and the same FileInfo is
 * then repointed at the local copy before the inherited prepareAndSendMessage sends it on. Any
 * failure marks the FileInfo as failed and passes it to handleFailure, which lets
 * RssFeedMonitor.detectFailures see it through hasFailed.
 */
package com.sysavio.watchpoint.watchfolder.processes;

import com.sysavio.watchpoint.watchfolder.core.FileInfo;
import com.sysavio.watchpoint.watchfolder.util.ProcessUtil2;

import java.io.File;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * This process handles local files as well as files given by an HTTP URL,
 * which are downloaded first
 */
public class DefaultAndHttpProcess extends DefaultProcess
{
    private static final Logger logger = Logger.getLogger(DefaultAndHttpProcess.class);

    public DefaultAndHttpProcess(Map<String, String> parameterList)
    {
        super(parameterList);
    }

    /**
     * Will download the url content into the configured download directory
     * Then call prepareAndSendMessage method in DefaultProcess.
     */
    @Override
    public void fileCreated(FileInfo fileInfo)
    {
        logger.info("File created event called for " + fileInfo.getName() + " path=" + fileInfo.getAbsolutePath());
        try
        {
            // Only OTHER entries are downloaded; FILE entries such as the ADI xml go straight to
            // prepareAndSendMessage.
            if (fileInfo.getFileType() == FileInfo.FileType.OTHER)
            {
                // Download to local disk as described by the download directory configuration
                // Keep the original FileInfo instance with updated absolute path and file type
                String contentUrl = fileInfo.getAbsolutePath();
                String downloadedFilePath = getDownloadFilePath(fileInfo.getName());
                URL source = new URL(contentUrl);
                File destination = new File(downloadedFilePath);
                // Both settings are treated as seconds here, e.g. a max copy wait of 30 gives a
                // 30000 ms connection timeout.
                int connectionTimeoutMillis = getMaxCopyWaitTime() * 1000;
                int readTimeoutMillis = getThreadSleepTime() * 1000;
                FileUtils.copyURLToFile(source, destination, connectionTimeoutMillis, readTimeoutMillis);

                // The same two settings bound how long to wait for the downloaded file; a false
                // result counts as a failed download.
                if (!ProcessUtil2.newInstance().waitTillFileCopyComplete(downloadedFilePath, getThreadSleepTime(), getMaxCopyWaitTime()))
                {
                    String errorMessage = "File not found or file access exception or " +
                                          "timeout exceeded when waiting for file copy completion for: " +
                                          downloadedFilePath;
                    logger.error(errorMessage);
                    fileInfo.markAsFailed();
                    handleFailure(errorMessage, fileInfo);
                    return;
                }
                else
                {
                    logger.info("HTTP download completed in file " + downloadedFilePath);
                    // The instance is updated in place so its name stays unchanged, which lets
                    // RssFeedMonitor match the returned result to the FileInfo it sent, by name.
                    fileInfo.setFileType(FileInfo.FileType.FILE);
                    fileInfo.setAbsolutePath(downloadedFilePath);
                }
            }
            prepareAndSendMessage(fileInfo);
        }
        catch (Exception ex)
        {
            // The path in the message is still the URL if the download step threw before the path
            // was updated.
            String errorMessage = "DefaultAndHttpProcess.fileCreated(): Exception occurred when processing file for " + fileInfo.getName() + " path=" + fileInfo.getAbsolutePath();
            logger.error(errorMessage, ex);
            fileInfo.markAsFailed();
            handleFailure(errorMessage, fileInfo);
        }
    }

    private String getDownloadDirectory()
    {
        // Returns null when the key is missing, which then appears as the text "null" in the
        // output directory.
        return parameterList.get("downloadDir");
    }

    private String getProviderId()
    {
        return parameterList.get("messageParameter.providerId");
    }

    private String getFeedId()
    {
        return parameterList.get("rssFeedId");
    }

    private String getOutputDirectory()
    {
        // For example downloadDir=/data, providerId=P1 and rssFeedId=F give /data/P1/F.
        return getDownloadDirectory() + File.separator + getProviderId() + File.separator + getFeedId();
    }

    private String getDownloadFilePath(String fileName)
    {
        // Use a configurable download directory path.
        String outputDirectory = getOutputDirectory();
        Path base = Paths.get(outputDirectory).toAbsolutePath().normalize();
        Path target = base.resolve(fileName).normalize();
        // Rejects names that normalize outside the output directory or onto it, such as "../x.mp4"
        // or ".".
        if (!target.startsWith(base) || target.equals(base))
        {
            throw new IllegalArgumentException("Invalid download file name: " + fileName);
        }
        // The returned path is built from the unnormalized directory string, not from the resolved
        // target.
        return outputDirectory + File.separator + fileName;
    }
}
