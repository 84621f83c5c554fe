/*
 * Turns each tar file that lands in the watched folder into a workflow message. fileCreated hands
 * off to processFileCreate, which unpacks the tar into a timestamped directory, finds the ADI
 * file, builds an Asset Arrival Success message from the injected ADI11Parser, dispatches it, then
 * deletes the tar. Errors while unpacking, finding the ADI file or building the message go to
 * handleFailure, which sends an Asset Arrival Failure message and moves the tar to the failed
 * folder. A failed dispatch is only logged, and the tar stays where it was.
 */
package com.sysavio.watchpoint.watchfolder.processes;

import com.sysavio.watchpoint.watchfolder.core.FileInfo;
import com.sysavio.watchpoint.watchfolder.util.Dispatcher;
import com.sysavio.watchpoint.watchfolder.util.ProcessUtil;
import com.sysavio.watchpoint.watchfolder.util.TarUtil;
import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.util.adi.ADI11Parser;

import java.io.File;
import java.io.IOException;

import javax.xml.xpath.XPathExpressionException;

import org.apache.log4j.Logger;

/**
 * 
 * This class is responsible for processing files that arrive in the ROWAD
 * Submission directory.
 * 
 */
public class RowAdProcess extends ADIAbstractProcess {

	private static final Logger logger = Logger.getLogger(RowAdProcess.class);

	private static final String UNTAR_DIRPATH_PREFIX = "RowAdProcess.UntarDirPathPrefix";
	private static final String AAS_MESSAGE_UID = "RowAdProcess.AASMessageUID";
	/**
	 * Read through getWatchfolderProperty like the AAS key, but without the class prefix, so it
	 * looks up the plain "AAFMessageUID" entry.
	 */
	private static final String AAF_MESSAGE_UID = "AAFMessageUID";
	private static final String CONTENT_TYPE_CLOSED = "closed";
	private static final String CONTENT_TYPE_OPEN = "open";
	/**
	 * Set once in the constructor and read by both the success and the failure message. No code in
	 * this class calls load on it, so the IDs and content names it returns are whatever state the
	 * caller gave it.
	 */
	private ADI11Parser adiParser;

	public RowAdProcess(ADI11Parser adiParser) {
		this.adiParser = adiParser;
	}
	
	@Override
	public void fileCreated(FileInfo fileInfo) {
		logger.debug("File created event called for: " + fileInfo.getAbsolutePath());
		// Every exception is caught and logged here, so one bad file does not propagate to the
		// caller of fileCreated.
		try {
			processFileCreate(fileInfo);

		} catch (Exception e) {
			logger.error("Exception while processing fileCreated event for: " + fileInfo.getAbsolutePath(), e);
		}
	}

	/**
	 * This method untars the downloaded file, prepares AASMessage and sends it
	 * to Workflow.
	 * 
	 * @param fileInfo
	 *            file object with file details
	 * @throws IOException
	 *             if an error occurs
	 */
	private void processFileCreate(FileInfo fileInfo) throws IOException {

		String failedFolder = getFailedFolder();

		// Each arrival gets its own directory: prefix "/untar/" and file "pkg.tar" at millis 12345
		// give "/untar/pkg.tar_12345/". The trailing separator lets the ADI file name be appended
		// directly later.
		String explodedDirPath = getWatchfolderProperty(UNTAR_DIRPATH_PREFIX) + fileInfo.getName() + "_"
				+ System.currentTimeMillis() + File.separator;

		String adiFileName;
		WorkflowMessage message;

		// Unpacking and finding the ADI file share one try, so a failure in either sends the
		// failure message and stops before any message is built.
		try {
			logger.debug("trying to untar...");
			TarUtil.getInstance().unpack(fileInfo.getAbsolutePath(), explodedDirPath);

			adiFileName = getADIFileName(explodedDirPath);

		} catch (Exception e) {
			// failedFolder appears only in this text; the actual move happens in handleFailure.
			String errorMessage = "Exception while untarring file: " + failedFolder + fileInfo.getName();
			logger.error(errorMessage, e);
			handleFailure(errorMessage + " | " + e.getMessage(), fileInfo.getAbsolutePath());
			return;
		}

		try {
			message = prepareAASMessage(explodedDirPath, adiFileName);
		} catch (Exception e) {
			String errorMessage = "Exception while preparing AASMessage: " + failedFolder + fileInfo.getName();
			logger.error(errorMessage, e);
			handleFailure(errorMessage + " | " + e.getMessage(), fileInfo.getAbsolutePath());
			return;
		}

		try {
			// If dispatch fails, the method returns without deleting or moving the tar, so the
			// file stays in the watched folder.
			Dispatcher.send(message);
		} catch (Exception e) {
			logger.error("Unable to send Asset Arrival Success message to Workflow", e);
			return;
		}

		try {
			// The tar is deleted only after the success message was sent. A delete error is only
			// logged, and the exploded directory is kept in either case.
			ProcessUtil.newInstance().deleteFile(fileInfo.getAbsolutePath());
		} catch (Exception e) {
			logger.error("Exception in deleting the tar file: " + fileInfo.getAbsolutePath(), e);
		}

	}

	/**
	 * Prepares the Asset Arrival Success message for further processing.
	 * 
	 * @param explodedDirPath
	 *            exploded directory path
	 * @param adiFileName
	 *            adi file name
	 * @return AASMessage
	 * @throws XPathExpressionException
	 *             on parsing the ADI file
	 * @throws IOException
	 *             if an error occurs
	 */
	private WorkflowMessage prepareAASMessage(String explodedDirPath, String adiFileName)
			throws XPathExpressionException, IOException {
		logger.debug("Preparing AAS message");

		String packageAssetID = adiParser.getPackageAssetID();
		String providerID = adiParser.getProviderID();

		String titleBrief = adiParser.getPackageDescription();

		// explodedDirPath ends with a separator, so this is a full path such as
		// "/untar/pkg.tar_12345/adi.xml".
		String metadataFilePath = explodedDirPath + adiFileName;

		String closedImageAssetID = getAssetID(CONTENT_TYPE_CLOSED, adiParser);
		String closedImageInputPath = getContentFileName(CONTENT_TYPE_CLOSED, adiParser);

		// A null content name stays null instead of becoming a path ending in "null", so a missing
		// closed image carries no path in the message.
		closedImageInputPath = closedImageInputPath == null ? null : explodedDirPath + closedImageInputPath;

		String openImageAssetID = getAssetID(CONTENT_TYPE_OPEN, adiParser);
		String openImageInputPath = getContentFileName(CONTENT_TYPE_OPEN, adiParser);
		openImageInputPath = openImageInputPath == null ? null : explodedDirPath + openImageInputPath;

		WorkflowMessage message = new WorkflowMessage(new MessageUIDImpl(getWatchfolderProperty(AAS_MESSAGE_UID)),
				WorkflowMessage.MessageType.control);

		message.setSource(new HTTPDevice(getWatchfolderProperty("SourceURL")));

		message.putValue("providerId", providerID);

		message.putValue("packageAssetId", packageAssetID);

		message.putValue("metadataFilePath", metadataFilePath);

		message.putValue("titleBrief", titleBrief);

		message.putValue("closedImageAssetId", closedImageAssetID);
		message.putValue("closedImageInputPath", closedImageInputPath);

		message.putValue("openImageAssetId", openImageAssetID);
		message.putValue("openImageInputPath", openImageInputPath);

		message.setCommand(new WPCLCommand("Create"));

		return message;
	}

	/**
	 * Send Asset Arrival Failure message to workflow and move the file to
	 * failed folder.
	 * 
	 * @param errorMessage
	 *            message to be sent to the workflow
	 * @param filePath
	 *            path of the file to be moved to failed folder
	 */
	private void handleFailure(String errorMessage, String filePath) {
		logger.debug("Sending Asset Arrival Failure message to Workflow");

		String providerID = null;
		String packageAssetID = null;

		// The parser may hold no usable data when the failure came early. Any exception or null
		// result falls back to "Unknown" below, so the message can still be sent.
		try {
			providerID = adiParser.getProviderID();
			packageAssetID = adiParser.getPackageAssetID();
		} catch (Exception e) {
			logger.debug("Exception while reading adi file", e);
		}

		providerID = (providerID == null) ? "Unknown" : providerID;
		packageAssetID = (packageAssetID == null) ? "Unknown" : packageAssetID;

		try {
			WorkflowMessage message = new WorkflowMessage(new MessageUIDImpl(getWatchfolderProperty(AAF_MESSAGE_UID)),
					WorkflowMessage.MessageType.control);
			message.setSource(new HTTPDevice(getWatchfolderProperty("SourceURL")));
			message.putValue("providerId", providerID);
			message.putValue("packageAssetId", packageAssetID);
			message.putValue("error-message", errorMessage);

			message.setCommand(new WPCLCommand("Create"));

			Dispatcher.send(message);
		} catch (Exception e) {
			logger.error("Exception while sending Asset Arrival Failure messsage to Workflow", e);
		}

		// The move is attempted even when sending the message failed.
		moveFileToFailedFolder(filePath);
	}

}
