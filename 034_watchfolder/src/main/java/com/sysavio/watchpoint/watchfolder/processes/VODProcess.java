/*
 * Provisions a dropped tar package to an AMS server. processFileCreate unpacks the tar into a
 * timestamped directory under the FTP root, finds the ADI metadata file by name, fills a
 * ProvisionProfile from settings the subclass supplies through getVODProperty, and calls
 * AMSADIManager. On success the tar and the unpacked directory are deleted. If unpacking or
 * provisioning fails, handleFailure sends an Asset Arrival Failure message and moves the tar to
 * the failed folder.
 */
package com.sysavio.watchpoint.watchfolder.processes;

import com.sysavio.amsadi.AMSADIManager;
import com.sysavio.amsadi.AmsAdiException;
import com.sysavio.amsadi.ProvisionProfile;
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

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * 
 * Abstract class for VOD processes. This class contains
 * common methods for VOD processes.
 */
public abstract class VODProcess extends AbstractProcess {

	private static final Logger logger = Logger.getLogger(VODProcess.class);

	private static final String AAF_MESSAGE_UID = "AAFMessageUID";
	private static final String ADI_VERSION = "ADIVersion";
	private static final String ADI_VOD_SPEC_VERSION = "ADIVODSpecVersion";
	private static final String AMS_SERVER_IP = "AMSServerIP";
	private static final String AMS_PORT = "AMSPort";
	private static final String FTP_SERVER_IP = "FTPServerIP";
	private static final String FTP_USERNAME = "FTPUsername";
	private static final String FTP_PASSWORD = "FTPPassword";
	private static final String FTP_ROOT_DIR = "FTPRootDir";
	private static final String FTP_TEMP_DIR = "TempDir";

	/**
	 * Left null by the no-argument constructor. handleFailure then falls back to "Unknown" for
	 * both IDs, because the null dereference is caught there.
	 */
	private ADI11Parser adiParser;

	public VODProcess() {
	
	}
	
	public VODProcess(ADI11Parser adiParser) {
		this.adiParser = adiParser;
	}

	/**
	 * Supplies the AAF UID, failed folder, ADI versions and AMS/FTP settings; SourceURL and the
	 * ADI file name come from getWatchfolderProperty instead.
	 */
	protected abstract String getVODProperty(String key) throws IOException;

	@Override
	public void fileCreated(FileInfo fileInfo) {
		// Catches everything, so a failure with one file only reaches the log.
		try {
			processFileCreate(fileInfo);
		} catch (Exception e) {
			logger.error("Exception while processing fileCreated event for: " + fileInfo.getAbsolutePath(), e);
		}
	}

	/**
	 * This method untars the file and does the provisioning for the extracted files.
	 * 
	 * @param fileInfo
	 *            file object with file details
	 * @throws IOException
	 *             if a property cannot be read
	 */
	private void processFileCreate(FileInfo fileInfo) throws IOException {
		// packageDir is relative to the FTP root and starts with a separator. TempDir "tmp"
		// becomes "/tmp/", then "/tmp/pkg.tar_12345" for file "pkg.tar" at millis 12345.
		String packageDir = StringUtils.prependIfMissing(getVODProperty(FTP_TEMP_DIR), File.separator);
		packageDir = StringUtils.appendIfMissing(packageDir, File.separator);
		packageDir += fileInfo.getName() + "_" + System.currentTimeMillis();

		// With FTPRootDir "/srv/ftp" this is "/srv/ftp/tmp/pkg.tar_12345", the local unpack
		// target; only the relative packageDir goes into the profile.
		String explodedDirPath = getVODProperty(FTP_ROOT_DIR) + packageDir;

		try {
			logger.info("Untarring " + fileInfo.getAbsolutePath() + " to " + explodedDirPath);
			TarUtil.getInstance().unpack(fileInfo.getAbsolutePath(), explodedDirPath);
		} catch (Exception e) {
			String errorMessage = "Exception while untarring file: " + fileInfo.getAbsolutePath();
			logger.error(errorMessage, e);
			// Returns before provisioning; anything partly unpacked is not removed on this path.
			handleFailure(errorMessage + " | " + e.getMessage(), fileInfo.getAbsolutePath());
			return;
		}
		
		String metadataFileName = "";
		String adiFileNameFromProps = getWatchfolderProperty("ADIFileName");
		// Takes the first unpacked file whose name equals the configured ADI file name, ignoring
		// case. If none matches or the directory cannot be listed, an empty name goes to the
		// profile.
		String[] files = new File(explodedDirPath).list();
		
		if(files != null){
			for(String fileName : files){
				if(fileName != null && fileName.equalsIgnoreCase(adiFileNameFromProps)){
					metadataFileName = fileName;
					break;
				}
			}
		}

		logger.info("Starting package provisioning from: " + explodedDirPath);

		ProvisionProfile profile = new ProvisionProfile();

		profile.setAdiVersion(getVODProperty(ADI_VERSION));
		profile.setAdiVODSpecVersion(getVODProperty(ADI_VOD_SPEC_VERSION));
		profile.setAmsPort(getVODProperty(AMS_PORT));
		profile.setAmsServerIP(getVODProperty(AMS_SERVER_IP));
		profile.setFtpServerIP(getVODProperty(FTP_SERVER_IP));
		profile.setFtpUsername(getVODProperty(FTP_USERNAME));
		profile.setFtpPassword(getVODProperty(FTP_PASSWORD));
		profile.setPackagedir(packageDir);
		profile.setMetadataFileName(metadataFileName);
		
		AMSADIManager manager = new AMSADIManager(profile);

		try {
			// Only AmsAdiException is handled here. Other runtime errors reach fileCreated and
			// skip the cleanup below.
			manager.provisionPackage();
			logger.info("Completed package provisioning for " + explodedDirPath);
		} catch (AmsAdiException e) {
			String errorMessage = "Exception occurred while provisioning package for " + fileInfo.getAbsolutePath() + ": " + e.getMessage();

			logger.error(errorMessage, e);

			// The tar is moved to the failed folder before the unpacked copy is removed. The
			// method then returns, so the tar deletion below is not attempted.
			handleFailure(errorMessage, fileInfo.getAbsolutePath());
			deleteTempFolder(fileInfo, explodedDirPath);
			return;
		}

		try {
			ProcessUtil.newInstance().deleteFile(fileInfo.getAbsolutePath());
		} catch (Exception e) {
			logger.error("Exception in deleting the tar file: " + fileInfo.getAbsolutePath(), e);
		}
		
		// Runs whether or not the tar deletion succeeded.
		deleteTempFolder(fileInfo, explodedDirPath);
	}

	/**
	 * Deletes Temp folder
	 * @param fileInfo file info
	 * @param explodedDirPath exploded directory path
	 */
	private void deleteTempFolder(FileInfo fileInfo, String explodedDirPath) {
		try {
			File dir = new File(explodedDirPath);
			deleteFileOrDirectory(dir);

		} catch (Exception e) {
			logger.error("Exception in deleting the temp folder: " + explodedDirPath
					+ " for tar file: " + fileInfo.getAbsolutePath(), e);
		}

	}
	
	/**
	 * Deletes a file or a directory with its contents
	 * @param dir
	 * 			file or directory to delete
	 */
	private void deleteFileOrDirectory(File dir) {
		// Recursive delete: contents are removed before the directory itself, and a missing path
		// is a no-op. Exceptions from here are caught by deleteTempFolder.
		if (!dir.exists()){
			return;
		}

		if (dir.isDirectory()) {

			File[] files = dir.listFiles();

			for (File file : files) {
				if (file.isFile()) {
					deleteFile(file);
				} else {
					deleteFileOrDirectory(file);
					deleteFile(file);
				}
			}
		}
		deleteFile(dir);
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

		// A null parser, a read error or a null ID all end as "Unknown".
		try {
			providerID = adiParser.getProviderID();
			packageAssetID = adiParser.getPackageAssetID();
		} catch (Exception e) {
			logger.debug("Exception while reading adi file", e);
		}

		providerID = (providerID == null) ? "Unknown" : providerID;
		packageAssetID = (packageAssetID == null) ? "Unknown" : packageAssetID;

		try {
			WorkflowMessage message = new WorkflowMessage(new MessageUIDImpl(getVODProperty(AAF_MESSAGE_UID)),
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

		// The move is attempted even if sending the message failed, and its own errors are only
		// logged.
		try {
			String failedFolder = StringUtils.appendIfMissing(getVODProperty("FailedFolder"), File.separator);
			ProcessUtil.newInstance().moveFile(filePath, failedFolder);
		} catch (Exception e) {
			logger.error("Exception while moving the tar file to the failed folder", e);
		}
	}

}
