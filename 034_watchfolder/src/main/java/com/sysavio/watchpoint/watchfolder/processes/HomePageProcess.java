/*
 * Handles a tar package created in a watch folder. It unpacks the tar into a timestamped
 * directory, finds the ADI file and builds an Asset Arrival Success message from values read
 * through the ADI11Parser. It sends that message with Dispatcher and then deletes the tar. If
 * unpacking or building the message fails, an Asset Arrival Failure message is sent and the tar is
 * moved to the failed folder. The parser passed to the constructor is shared by every event
 * handled and by the failure path.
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

public class HomePageProcess extends ADIAbstractProcess {

	private static final Logger logger = Logger.getLogger(HomePageProcess.class);

	// Watchfolder properties
	private static final String UNTAR_DIRPATH_PREFIX = "HomePageProcess.UntarDirPathPrefix";
	/**
	 * Property keys read through getWatchfolderProperty; the failure UID key has no
	 * "HomePageProcess." prefix, unlike the other two keys.
	 */
	private static final String AAS_MESSAGE_UID = "HomePageProcess.AASMessageUID";
	private static final String AAF_MESSAGE_UID = "AAFMessageUID";

	private static final String CONTENT_TYPE_COMPLETE = "complete";
	private static final String CONTENT_TYPE_BACKGROUND = "background";

	/**
	 * Read both when building the success message and in handleFailure to name the provider and
	 * asset.
	 */
	private ADI11Parser adiParser;

	// Ctor
	public HomePageProcess(ADI11Parser adiParser) {
		this.adiParser = adiParser;
	}

	/*
	 * Implementation of IProcess interface
	 */

	@Override
	public void fileCreated(FileInfo fileInfo) {
		logger.debug("File created event called for: " + fileInfo.getAbsolutePath());
		try {
			// Every exception is caught here, so the watch folder caller never sees one.
			processFileCreated(fileInfo);
		} catch (Exception e) {
			logger.error("Exception while processing fileCreated event for: " + fileInfo.getAbsolutePath(), e);
		}
	}

	private void processFileCreated(FileInfo fileInfo) throws IOException {

		// Explode the package into directory
		WorkflowMessage message;
		// The prefix is concatenated as-is, so it must end with a separator, e.g. "/work/" +
		// "<name>" + "_" + millis + "/".
		String explodedDirPath = getWatchfolderProperty(UNTAR_DIRPATH_PREFIX) + fileInfo.getName() + "_" + System.currentTimeMillis() + File.separator;
		String adiFileName = null;

		try {
			logger.debug("trying to untar...");
			TarUtil.getInstance().unpack(fileInfo.getAbsolutePath(), explodedDirPath);
			// A failure to find the ADI file is handled by the untar failure branch below.
			adiFileName = getADIFileName(explodedDirPath);
			message = null;
		} catch (Exception e) {
			String errorMessage = "Exception while untarring file: " + fileInfo.getAbsolutePath();
			logger.error(errorMessage, e);
			handleFailure(errorMessage + " | " + e.getMessage(), fileInfo.getAbsolutePath());
			return;
		}

		try {
			message = prepareAASMessage(explodedDirPath, adiFileName);
		} catch (Exception e) {
			String errorMessage = "Exception while preparing AASMessage for file: " + fileInfo.getAbsolutePath();
			logger.error(errorMessage, e);
			handleFailure(errorMessage + " | " + e.getMessage(), fileInfo.getAbsolutePath());
			return;
		}

		try {
			// If sending fails, the method returns without a failure message or a move, so the tar
			// stays in the watch folder.
			Dispatcher.send(message);
		} catch (Exception e) {
			logger.error("Unable to send Asset Arrival Success message to Workflow", e);
			return;
		}

		try {
			// The tar is deleted only after a successful send. The unpacked directory is kept
			// because the message's paths point into it.
			ProcessUtil.newInstance().deleteFile(fileInfo.getAbsolutePath());
		} catch (Exception e) {
			logger.error("Exception in deleting the tar file: " + fileInfo.getAbsolutePath(), e);
		}

	}

	/**
	 * Content paths are made absolute by prefixing the unpacked directory. A content type with no
	 * file keeps null for its input path.
	 */
	private WorkflowMessage prepareAASMessage(String explodedDirPath, String adiFileName) throws XPathExpressionException, IOException {
		logger.debug("Preparing AAS message");
		String packageAssetID = adiParser.getPackageAssetID();
		String providerID = adiParser.getProviderID();
		String titleBrief = adiParser.getPackageDescription();
		String metadataFilePath = explodedDirPath + adiFileName;

		String completeAssetID = getAssetID(CONTENT_TYPE_COMPLETE, adiParser);
		String completeInputPath = getContentFileName(CONTENT_TYPE_COMPLETE, adiParser);
		completeInputPath = completeInputPath == null ? null : explodedDirPath + completeInputPath;

		String backgroundAssetID = getAssetID(CONTENT_TYPE_BACKGROUND, adiParser);
		String backgroundInputPath = getContentFileName(CONTENT_TYPE_BACKGROUND, adiParser);
		backgroundInputPath = backgroundInputPath == null ? null : explodedDirPath + backgroundInputPath;

		// The message UID and the source URL both come from watch folder properties, which are
		// read at send time.
		WorkflowMessage message = new WorkflowMessage(new MessageUIDImpl(getWatchfolderProperty(AAS_MESSAGE_UID)), WorkflowMessage.MessageType.control);
		message.setSource(new HTTPDevice(getWatchfolderProperty("SourceURL")));
		message.putValue("providerId", providerID);
		message.putValue("packageAssetId", packageAssetID);
		message.putValue("metadataFilePath", metadataFilePath);
		message.putValue("titleBrief", titleBrief);
		message.putValue("backgroundAssetId", backgroundAssetID);
		message.putValue("backgroundInputPath", backgroundInputPath);
		message.putValue("completeAssetId", completeAssetID);
		message.putValue("completeInputPath", completeInputPath);
		message.setCommand(new WPCLCommand("Create"));

		return message;
	}

	private void handleFailure(String errorMessage, String filePath) {
		logger.debug("Sending Asset Arrival Failure message to Workflow");
		String providerID = null;
		String packageAssetID = null;
		// The parser may be unable to answer, for example when the ADI file was never read, so its
		// values fall back to "Unknown".
		try {
			providerID = adiParser.getProviderID();
			packageAssetID = adiParser.getPackageAssetID();
		} catch (Exception e) {
			logger.debug("Exception while reading adi file", e);
		}
		providerID = providerID == null ? "Unknown" : providerID;
		packageAssetID = packageAssetID == null ? "Unknown" : packageAssetID;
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

		// This is kept apart from the send, so the tar is still moved when the failure message
		// cannot be dispatched.
		try {
			String failedFolder = getFailedFolder();
			ProcessUtil.newInstance().moveFile(filePath, failedFolder);
		} catch (Exception e) {
			logger.error("Exception while moving the tar file to the failed folder", e);
		}
	}

}
