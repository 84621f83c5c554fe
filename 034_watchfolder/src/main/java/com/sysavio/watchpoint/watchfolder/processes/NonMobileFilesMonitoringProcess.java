package com.sysavio.watchpoint.watchfolder.processes;

import com.sysavio.watchpoint.watchfolder.core.FileInfo;
import com.sysavio.watchpoint.watchfolder.util.Dispatcher;
import com.sysavio.watchpoint.watchfolder.util.ProcessUtil;
import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;

import java.io.File;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * 
 * This class handles the processing of files that arrive in the input directory
 * which are not Mobile files.
 * 
 */
public class NonMobileFilesMonitoringProcess extends AbstractProcess {

	private static final Logger logger = Logger.getLogger(AbstractNonTarFilesMonitoringProcess.class);

	private static final String AAF_MESSAGE_UID = "NonMobileFilesMonitoringProcess.AAFMessageUID";
	private static final String VALID_MOBILE_FILE_EXTENSION = "NonMobileFilesMonitoringProcess.validFileNamePattern";
	private static final String NMP_THREAD_SLEEP_TIME = "NonMobileFilesMonitoringProcess.ThreadSleepTime";
	private static final String NMP_MAX_COPY_WAIT_TIME = "NonMobileFilesMonitoringProcess.MaxCopyWaitTime";

	/**
	 * Send Asset Arrival Failure message to workflow and move the file to
	 * failed folder.
	 */
	public void handleFailure(String errorMessage, String filePath) {
		// The failure message is sent before the move, so it goes out even if the move fails. A
		// move error is only logged.
		sendAssetArrivalFailure(errorMessage);

		try {
			// A trailing separator is added if missing, so "failed" becomes "failed/" on a
			// Unix-style separator.
			String failedFolder = StringUtils.appendIfMissing(getNonMobileFilesProcessProperty("FailedFolder"),
					File.separator);
			ProcessUtil.newInstance().moveFile(filePath, failedFolder);
		} catch (Exception e) {
			logger.error("Exception while moving the non-mobile file to the failed folder", e);
		}
	}

	/**
	 * This method is responsible for sending AAF message to workflow for non
	 * mobile file.
	 * 
	 * @param errorMessage
	 *            Error message
	 */
	private void sendAssetArrivalFailure(String errorMessage) {
		logger.info("Sending Asset Arrival Failure message to Workflow");
		try {
			WorkflowMessage message = new WorkflowMessage(
					new MessageUIDImpl(getNonMobileFilesProcessProperty(AAF_MESSAGE_UID)),
					WorkflowMessage.MessageType.control);
			message.setSource(new HTTPDevice(getNonMobileFilesProcessProperty("SourceURL")));
			message.putValue("providerId", "Unknown");
			message.putValue("packageAssetId", "Unknown");
			message.putValue("error-message", errorMessage);

			message.setCommand(new WPCLCommand("Create"));

			Dispatcher.send(message);
		} catch (Exception e) {
			logger.error("Exception while sending Asset Arrival Failure messsage to Workflow", e);
		}
	}

	/**
	 * This is the generic method to check if the new file is not a Mobile file.
	 * This method ensures that the file is copied completely before processing.
	 */
	@Override
	public void fileCreated(FileInfo fileInfo) {
		logger.info("File created event called for: " + fileInfo.getAbsolutePath());

		String regExpExtension;
		try {
			// The configured pattern is kept as given and matched case-insensitively, so case does
			// not matter when matching.
			regExpExtension = getNonMobileFilesProcessProperty(VALID_MOBILE_FILE_EXTENSION);
			
			// Mobile and XML files are left in place here. Only other files are reported and moved
			// to the failed folder.
			if (!isMobileOrXmlFile(fileInfo.getName(), regExpExtension)) {
				int threadSleepTime = Integer.parseInt(getNonMobileFilesProcessProperty(NMP_THREAD_SLEEP_TIME));
				int maxCopyTime = Integer.parseInt(getNonMobileFilesProcessProperty(NMP_MAX_COPY_WAIT_TIME));
				
				String failedFolder = StringUtils.appendIfMissing(getNonMobileFilesProcessProperty("FailedFolder"),
						File.separator);
					
				// This waits for the copy to finish so a file is not moved while it is still being
				// written. On timeout or a missing file, only the failure message is sent and the
				// file stays where it is.
				if(ProcessUtil.newInstance().waitTillFileCopyComplete(fileInfo.getAbsolutePath(), threadSleepTime, maxCopyTime)){
					// The failed-folder path only goes into the log and message text.
					// handleFailure reads the folder property again to do the move.
					logger.info(failedFolder + fileInfo.getName() + " is not a Mobile or xml file.");
					handleFailure(failedFolder + fileInfo.getName() + " is not a Mobile or xml file.", fileInfo.getAbsolutePath());
				}
				else {
					String errorMessage = "File not found or Max wait time for completion of file copy exceeded for: " + fileInfo.getAbsolutePath();
					logger.error(errorMessage);
					sendAssetArrivalFailure(errorMessage);
				}

			} else {
				logger.debug(fileInfo.getAbsolutePath() + " is a Mobile or xml file");
			}
		} catch (Exception e) {
			// Any exception, such as a missing property or a non-numeric wait time, ends the event
			// here after logging. It is not retried.
			logger.error("Exception while processing fileCreated event for: " + fileInfo.getAbsolutePath(), e);
		}
	}
	
	
	/**
	 * Checks whether the given file is a valid mobile file or xml file.
	 * 
	 * @param fileName
	 *            file name
	 * @param mobileFileNamePattern
	 *            file name pattern for a valid mobile file
	 * @return true if the given file is a valid mobile file or xml file; false otherwise
	 */
	private boolean isMobileOrXmlFile(String fileName,
			String mobileFileNamePattern) {
		
		// The pattern must match the whole name, case-insensitively. The ".*xml" pattern accepts any
		// name ending in "xml", so "dataxml" counts as well as "data.xml".
		return Pattern.compile(mobileFileNamePattern, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE)
				.matcher(fileName.toLowerCase()).matches()
				|| Pattern.matches(".*xml", fileName.toLowerCase());
	}

}
