/*
 * Base for processes that treat any non-tar file in their folder as a failed delivery. fileCreated
 * ignores names ending in ".tar" and waits for other files to finish copying. It then reports the
 * failure through the subclass's sendAssetArrivalFailure and moves the file to the failed folder.
 * The sleep time, maximum wait and failed folder come from the watch-folder properties.
 */
package com.sysavio.watchpoint.watchfolder.processes;

import com.sysavio.watchpoint.watchfolder.core.FileInfo;
import com.sysavio.watchpoint.watchfolder.util.ProcessUtil;

import org.apache.log4j.Logger;

public abstract class AbstractNonTarFilesMonitoringProcess extends AbstractProcess {
	private static final Logger logger = Logger.getLogger(AbstractNonTarFilesMonitoringProcess.class);

    /**
     * The message is sent before the move, so a failed move is only logged and cannot stop the
     * report.
     */
    protected void handleFailure(final String errorMessage, final String filePath) {
        sendAssetArrivalFailure(errorMessage);

        try {
            String failedFolder = getFailedFolder();
            ProcessUtil.newInstance().moveFile(filePath, failedFolder);
        } catch(Exception ex) {
            logger.error("Exception while moving the non-tar file to the failed folder", ex);
        }
    }

    protected abstract void sendAssetArrivalFailure(final String errorMessage);

    @Override
    public void fileCreated(FileInfo fileInfo) {
        logger.info("File created event called for: " + fileInfo.getAbsolutePath());
        try {
            if(isTarFile(fileInfo.getName()))
            {
                logger.debug(fileInfo.getAbsolutePath() + " is a tar file");
                return;
            } else {
                int threadSleepTime = getThreadSleepTime();
                int maxCopyTime = getMaxCopyWaitTime();
                String failedFolder = getFailedFolder();
                // Polls with the configured sleep and maximum wait. A false result means the file
                // vanished or the wait ran out; in that case only the message is sent and nothing
                // is moved.
                boolean fileFound = ProcessUtil.newInstance().waitTillFileCopyComplete(fileInfo.getAbsolutePath(), threadSleepTime, maxCopyTime);
                if(fileFound)
                {
                    logger.info(failedFolder + fileInfo.getName() + " is not a tar file.");
                    handleFailure(failedFolder + fileInfo.getName() + " is not a tar file.", fileInfo.getAbsolutePath());
                } else {
                    String errorMessage = "File not found or Max wait time for completion of file copy exceeded for: " + fileInfo.getAbsolutePath();
                    logger.error(errorMessage);
                    sendAssetArrivalFailure(errorMessage);
                }
            }
        } catch(Exception ex) {
            // Any error here, including a missing property, is logged and swallowed so the event
            // caller is not interrupted.
            logger.error("Exception while processing fileCreated event for: " + fileInfo.getAbsolutePath(), ex);
        }
    }
}
