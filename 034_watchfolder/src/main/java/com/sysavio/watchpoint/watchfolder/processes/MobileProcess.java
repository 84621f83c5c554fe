/*
 * Handles a media file dropped into the mobile watch folder together with a metadata XML file of
 * the same base name. fileCreated waits for the media copy to finish, polls the folder for the XML
 * and waits for that copy as well. processFileCreate then parses the XML with ADI11Parser, copies
 * both files to a new time-stamped folder, sends an Asset Arrival Success control message and
 * deletes the originals. Failures send an Asset Arrival Failure message; those after the media
 * copy has finished also move files to the failed folder. The parsed ADI lives in the adiParser
 * field, which fileCreated clears and loadADI sets, so failure messages carry real ids only after
 * a successful load.
 */
package com.sysavio.watchpoint.watchfolder.processes;

import com.sysavio.watchpoint.watchfolder.core.FileInfo;
import com.sysavio.watchpoint.watchfolder.util.Dispatcher;
import com.sysavio.watchpoint.watchfolder.util.ProcessUtil;
import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.util.adi.ADI11Parser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.xpath.XPathExpressionException;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * This class extends the ADIAbstractProcess and invoked whenever a new file
 * drops in the folder that it is monitoring.
 */
public class MobileProcess extends ADIAbstractProcess {
	private static final Logger logger = Logger.getLogger(MobileProcess.class);

	private static final String MOBILE_ORIGINAL_FOLDER    =  "MobileProcess.MobileOriginalFolder";
	private static final String AAS_MESSAGE_UID           =  "MobileProcess.AASMessageUID";
	private static final String AAF_MESSAGE_UID           =  "MobileProcess.AAFMessageUID";
	private static final String MP_THREAD_SLEEP_TIME      =  "MobileProcess.ThreadSleepTime";
	private static final String MP_MAX_COPY_WAIT_TIME     =  "MobileProcess.MaxCopyWaitTime";
	
	private static final String CONTENT_TYPE_CLIP         = "movie";
	private static final String XML_EXTENSION             = ".xml";
	
	private static final String MAX_DROP_WAIT_TIME_FOR_XML = "MobileProcess.MaxDropWaitTimeForXML";
	
	private ADI11Parser adiParser;

	@Override
	public void fileCreated(FileInfo fileInfo) {
		logger.info("File created event called for: " + fileInfo.getAbsolutePath());
		// Clearing the field keeps ids from an earlier file out of this file's failure messages;
		// while it is null, sendAssetArrivalFailure reports "Unknown".
		adiParser = null;

		try {
			int threadSleepTime = Integer.parseInt(getMobileFilesProcessProperty(MP_THREAD_SLEEP_TIME));
			int maxCopyWaitTime = Integer.parseInt(getMobileFilesProcessProperty(MP_MAX_COPY_WAIT_TIME));
			// Guarantees a trailing separator, so that failedFolder + name later forms a valid
			// path.
			String failedFolder = StringUtils.appendIfMissing(getMobileFilesProcessProperty("FailedFolder"),
					File.separator);
            
			// Waitng till File Copy completes
			if (!ProcessUtil.newInstance().waitTillFileCopyComplete(fileInfo.getAbsolutePath(), threadSleepTime,
					maxCopyWaitTime)) {
				String errorMessage = "File not found or Max wait time for completion of file copy exceeded for: "
						+ fileInfo.getAbsolutePath();
				logger.error(errorMessage);
				// The media file is not moved here; only the failure message is sent.
				sendAssetArrivalFailure(errorMessage);
				return;
			}
			
			// For "/watch/in/clip1.mp4", the base name is "clip1" and folderPath is "/watch/in/".
			// A name without a dot makes lastIndexOf return -1, so substring throws and the outer
			// catch only logs it.
			String fileNameNoExtension = fileInfo.getName().substring(0, fileInfo.getName().lastIndexOf('.'));
			String folderPath = fileInfo.getAbsolutePath().substring(0, fileInfo.getAbsolutePath().lastIndexOf(fileNameNoExtension));
			logger.debug("fileNameNoExtension=" + fileNameNoExtension + ", folderPath=" + folderPath);
						
			int maxDropWaitTime = Integer.parseInt(getMobileFilesProcessProperty(MAX_DROP_WAIT_TIME_FOR_XML));
			String metadataFileName = metadataFileArrived(fileNameNoExtension, folderPath, maxDropWaitTime, threadSleepTime);
			
			if(metadataFileName==null)
			{				
				// An interrupted wait (shutdown) leaves the file in the watch folder for the next start.
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
				String errorMessage = "Metadata file not found";
				handleError(fileInfo, failedFolder, errorMessage);		
				return;
			}
			
			// Uses the metadata name as found on disk, which may differ in case from the base name
			// plus ".xml".
			String absoluteAdiFileNamePath = StringUtils.appendIfMissing(folderPath,File.separator) + metadataFileName;
			logger.debug("absoluteAdiFileNamePath="+absoluteAdiFileNamePath);
			
			// Waitng till File Copy completes
			if (!ProcessUtil.newInstance().waitTillFileCopyComplete(absoluteAdiFileNamePath, threadSleepTime,
					maxCopyWaitTime)) {
				String errorMessage = "Max wait time for completion of metadata file copy exceeded";
				handleError(fileInfo, failedFolder, errorMessage);
				return;
			}
			
			processFileCreate(fileInfo, absoluteAdiFileNamePath, failedFolder, metadataFileName);
		} catch (Exception e) {
			// Exceptions that reach this point are only logged; no failure message is sent and no
			// file is moved.
			logger.error("Exception while processing fileCreated event for: " + fileInfo.getAbsolutePath(), e);
		}
	}

	/**
	 * Processes the file create event
	 * 
	 * @param fileInfo
	 * @param absoluteAdiFileNamePath
	 * @param failedFolder
	 * @param metadataFileName
	 * @throws IOException
	 */
	private void processFileCreate(FileInfo fileInfo, String absoluteAdiFileNamePath, String failedFolder,
			String metadataFileName) throws IOException {

		try {
			loadADI(absoluteAdiFileNamePath);
			logger.debug("The corresponding metadata file loaded: " + absoluteAdiFileNamePath);
		} catch (Exception e) {
			String errorMessage = "Unable to load metadata file: "	+ failedFolder + metadataFileName;
			// Both the metadata file and the media file are moved to the failed folder before the
			// failure message is sent.
			handleException(fileInfo, absoluteAdiFileNamePath, failedFolder, errorMessage,  e);
			return;
		} 

		WorkflowMessage message;
		// For base "clip1" this gives <MobileOriginalFolder>clip1_<millis>/. The millisecond
		// suffix gives a repeated drop of the same name a new folder. The property is concatenated
		// directly, so it must end with a separator.
		String copyDirPath = getMobileFilesProcessProperty(MOBILE_ORIGINAL_FOLDER)
				+ fileInfo.getName().substring(0, fileInfo.getName().lastIndexOf('.'))
				+ "_" + System.currentTimeMillis()
				+ File.separator;
		
		try {
			new File(copyDirPath).mkdir();
			// These are copies, not moves: the originals stay in the watch folder until the
			// message has been sent.
			ProcessUtil.newInstance().copyFile(fileInfo.getAbsolutePath(), copyDirPath);
			ProcessUtil.newInstance().copyFile(absoluteAdiFileNamePath, copyDirPath);
			message = null;
		} catch (Exception e) {
			String errorMessage = "Exception while copying file(s) to Mobile Original folder: " + failedFolder + fileInfo.getName();
			handleException(fileInfo, absoluteAdiFileNamePath, failedFolder, errorMessage, e);
			return;
		}

		try {
			message = prepareAASMessage(copyDirPath, metadataFileName);
		} catch (Exception e) {
			String errorMessage = "Exception while while preparing AASMessage: " + failedFolder + fileInfo.getName();
			handleException(fileInfo, absoluteAdiFileNamePath, failedFolder, errorMessage, e);
			return;
		}

		try {
			Dispatcher.send(message);
		} catch (Exception e) {
			// A failed send is only logged. Both originals stay in the watch folder, and no
			// failure message follows.
			logger.error("Unable to send Asset Arrival Success message to Workflow", e);
			return;
		}

		try {
			// The originals are deleted only after a successful dispatch. A delete failure is only
			// logged, because the copies and the message already exist.
			deleteFile(fileInfo.getAbsolutePath());
			deleteFile(absoluteAdiFileNamePath);
		} catch (Exception e) {
			logger.error("Exception in deleting the files: " + fileInfo.getAbsolutePath() + " and " + absoluteAdiFileNamePath, e);
		}

	}
	
	
	/**
	 * Moves the content file and the metadata file to the failed folder and
	 * sends an Asset Arrival Failure message
	 * 
	 * @param fileInfo
	 * @param absoluteAdiFileNamePath
	 * @param failedFolder
	 * @param errorMessage
	 * @param e
	 */
	private void handleException(FileInfo fileInfo, String absoluteAdiFileNamePath, String failedFolder,
			String errorMessage, Exception e) {
		String errorMsg = errorMessage;
		boolean errorMoving = false;
		try {
			// The metadata file is moved first. If that move throws, the media file move is not
			// attempted, and the appended note tells the reader to check the monitored folder.
			ProcessUtil.newInstance().moveFile(absoluteAdiFileNamePath,	failedFolder);
			ProcessUtil.newInstance().moveFile(fileInfo.getAbsolutePath(), failedFolder);
		} catch (Exception moveException) {
			logger.error("Exception while moving the Mobile and XML files to the failed folder", moveException);
            errorMoving = true;
		}
		if (errorMoving) {
			errorMsg += " | Failed moving files to failed folder. Check in monitoed folder as well.";
		}
		logger.error(errorMsg, e);
		// The cause's message is appended after " | ", so the failure message carries both the
		// context and the exception text.
		sendAssetArrivalFailure(errorMsg + " | " + e.getMessage());		
	}

	/**
	 * Handles an error by moving the file to the failed folder
	 * @param fileInfo
	 * @param failedFolder
	 * @param errorMessage
	 */
	private void handleError(FileInfo fileInfo, String failedFolder,
			String errorMessage) {
		// The path reported in the message is the failed-folder location, or the original path
		// when the move fails.
		String filePath = failedFolder + fileInfo.getName();
		try{
			// Only the media file is moved; at this point the metadata file is missing or still
			// incomplete, so it stays where it is.
			ProcessUtil.newInstance().moveFile(fileInfo.getAbsolutePath(),failedFolder);
		}catch(Exception e){
			logger.error(
					"Exception while moving the file to the failed folder", e);
			filePath = fileInfo.getAbsolutePath();
		}		
		logger.error(errorMessage);
		sendAssetArrivalFailure(errorMessage + " for: " + filePath);		
	}
	
	/**
	 * Loops for metadata file
	 * @param fileName
	 * @param folder
	 * @param maxDropWaitTime
	 * @param threadSleepTime
	 * @return
	 */
	private String metadataFileArrived(String fileName, String folder, int maxDropWaitTime, int threadSleepTime){
		// This is the number of directory checks. With maxDropWaitTime 60 and threadSleepTime 5 it
		// is 60/5+1 = 13 checks; integer division makes 7/5+1 = 2. A threadSleepTime of 0 throws
		// ArithmeticException, which fileCreated's catch logs.
		int threshold=maxDropWaitTime / threadSleepTime + 1;
		int cnt=0;
		File dir = new File(folder);
		String[] list;
		
		String fileNameWithExtension=fileName+XML_EXTENSION;
		
		while(cnt++<threshold){
			list=dir.list();
			if (list == null) {
			    logger.error("Could not obtain the directory listing for " +folder);
				return null;
			}else{
				for(String name : list){
					// The comparison ignores case, so "CLIP1.XML" matches base "clip1"; the name
					// is returned exactly as listed.
					if(name.equalsIgnoreCase(fileNameWithExtension))
						return name;
				}
			}
			logger.debug("Metadata file not arrived; Sleeping for "+threadSleepTime+" seconds");
			try {
				// Both wait settings are in seconds and are converted to milliseconds with a long
				// multiply.
				Thread.sleep(threadSleepTime*1000L);
			} catch (InterruptedException ie) {
				// An interrupt ends the wait; the interrupt status is restored for the caller.
				logger.debug("Interrupted exception caught while sleeping",ie);
				Thread.currentThread().interrupt();
				return null;
			}
		}
		
		return null;
	}

	/**
	 * Loads adiFile at the filePath
	 * 
	 * @param filePath
	 * @throws IOException
	 */
	private void loadADI(String filePath) throws IOException {
		// A fresh parser is created for every load. The field is what prepareAASMessage and
		// sendAssetArrivalFailure read afterwards, so this call must succeed before an AAS message
		// can be prepared.
		adiParser = ADI11Parser.newInstance();
		
		try (InputStream in = new FileInputStream(filePath))
		{	
			adiParser.load(in);
		}
		
	}

	/**
	 * Prepare a WorkflowMessage of type "control" for AAS
	 * @param copyDirPath
	 * @param adiFileName
	 * @return
	 * @throws XPathExpressionException
	 * @throws IOException
	 */
	private WorkflowMessage prepareAASMessage(String copyDirPath, String adiFileName) throws XPathExpressionException, IOException {
		logger.debug("Preparing AAS message");

		String packageAssetID = adiParser.getPackageAssetID();
		String providerID = adiParser.getProviderID();
		String titleBrief = adiParser.getPackageDescription();	
		
		String metadataFilePath = copyDirPath + adiFileName;
		String assetID = getAssetID(CONTENT_TYPE_CLIP, adiParser);
		// The content file name for the "movie" asset is joined to the copy folder. inputPath
		// stays null when the lookup returns null.
		String inputPath = getContentFileName(CONTENT_TYPE_CLIP, adiParser);
		inputPath = inputPath == null ? null : (copyDirPath + inputPath);
		
		String contentDuration = adiParser.getRunTime();		
		logger.debug("contentDuration="+contentDuration);
	
		// The UID comes from the mobile process properties, while the source URL comes from the
		// general watchfolder properties.
		WorkflowMessage message = new WorkflowMessage(new MessageUIDImpl(getMobileFilesProcessProperty(AAS_MESSAGE_UID)),
				WorkflowMessage.MessageType.control);
	
		message.setSource(new HTTPDevice(getWatchfolderProperty("SourceURL")));
		message.putValue("providerId", providerID);
		message.putValue("packageAssetId", packageAssetID);		
		message.putValue("metadataFilePath", metadataFilePath);
		message.putValue("titleBrief", titleBrief);
		message.putValue("contentDuration", contentDuration);
		message.putValue("assetId", assetID);
		message.putValue("inputPath", inputPath);
	
		message.setCommand(new WPCLCommand("Create"));
		return message;
	}

	/**
	 * Sends an Asset Arrival Failure Message (Control) to Workflow
	 * @param errorMessage
	 */
	private void sendAssetArrivalFailure(String errorMessage) {
		
		logger.debug("Sending Asset Arrival Failure message to Workflow");
		String providerID = null;
		String packageAssetID = null;
		try {
			// When adiParser is still null, these calls throw NullPointerException. It is caught
			// here, so both ids become "Unknown".
			providerID = adiParser.getProviderID();
			packageAssetID   = adiParser.getPackageAssetID();
		} catch (Exception e) {
			logger.debug("Exception while reading adi file", e);
		}
		providerID = providerID == null? "Unknown": providerID;
		packageAssetID = packageAssetID == null ? "Unknown" : packageAssetID;
		WorkflowMessage message = null;
		try {
			message = new WorkflowMessage(new MessageUIDImpl(getMobileFilesProcessProperty(AAF_MESSAGE_UID)),
					WorkflowMessage.MessageType.control);
			
			message.setSource(new HTTPDevice(getWatchfolderProperty("SourceURL")));
			message.putValue("providerId", providerID);
			message.putValue("packageAssetId", packageAssetID);			
			message.putValue("error-message", errorMessage);
		
			message.setCommand(new WPCLCommand("Create"));
			// A send failure is only logged below, and nothing retries it.
			Dispatcher.send(message);
		} catch (Exception e) {
			logger.error("Exception while sending Asset Arrival Failure messsage to Workflow", e);
		}	
	}
	
	
}
