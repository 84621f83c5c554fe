/*
 * Watch-folder event handler that waits until a new file or folder has finished copying and then
 * prepares multi-metadata packages. A TAR with at least one XML entry is unpacked beside itself
 * and then deleted. A folder with at least one XML file is passed to MultiMetaAndContentHandler,
 * together with a copy of the configured parameters and a routing directory, and that handler
 * splits and reports it. Delete and update events are only logged.
 */
package com.sysavio.watchpoint.watchfolder.processes;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.watchfolder.core.FileInfo;
import com.sysavio.watchpoint.watchfolder.core.IProcess;
import com.sysavio.watchpoint.watchfolder.exception.WatchfolderProcessingException;
import com.sysavio.watchpoint.watchfolder.util.CommonUtils;
import com.sysavio.watchpoint.watchfolder.util.ProcessUtil2;
import com.sysavio.watchpoint.watchfolder.util.TarUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class MultiMetaAndContentProcess implements IProcess {
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(MultiMetaAndContentProcess.class));
	private static final String FILE_EXTENTION_XML = "XML";
	private static final String INTERNAL_ROUTING_DIR = "routingDir";
	private static final String FILE_EXTENTION_TAR = "tar";
	/**
	 * Watch-folder configuration, read for routingDir and passed to failure handling; the
	 * no-argument constructor leaves it null.
	 */
	private Map<String, String> parameterList;

	public MultiMetaAndContentProcess(){};
	
	public MultiMetaAndContentProcess(Map<String, String> parameterList) {
		this.parameterList = parameterList;
	}

	@Override
	public void fileCreated(FileInfo fileInfo) {
		logger.info("File created event called for: " + fileInfo.getAbsolutePath());
		int threadSleepTime;
		int maxCopyTime;

		try {
			// Both values are property strings parsed as integers; a missing or non-numeric value
			// ends handling through CommonUtils.handleFailure before any wait.
			threadSleepTime = Integer.parseInt(CommonUtils.getProperty("ThreadSleepTime"));
			maxCopyTime = Integer.parseInt(CommonUtils.getProperty("MaxCopyWaitTime"));
		} catch (Exception e) {
			String errorMessage = "Exception in reading the required properties.";
			logger.error(errorMessage, e);
			CommonUtils.handleFailure(errorMessage, fileInfo, parameterList);
			return;
		}

		ProcessUtil2 processUtil = ProcessUtil2.newInstance();
		String filePath = fileInfo.getAbsolutePath();
		if (!processUtil.waitTillFileCopyComplete(filePath, threadSleepTime, maxCopyTime)) {
			String errorMessage = "File not found or file access exception or timeout exceeded when waiting for file copy completion for: "
					+ filePath;
			logger.error(errorMessage);
			CommonUtils.handleFailure(errorMessage, fileInfo, parameterList);
			return;
		}
		
		File f = new File(filePath);
		// Checked only after the wait, so a path that is neither a file nor a directory by now
		// falls to the last branch and is only logged.
		if(f.isFile()) {
			try {
				handleFile(fileInfo);
			} catch (IOException | WatchfolderProcessingException e) {
				logger.error("Error to handle file(s) ingestion: " + e.getMessage(), e);
				CommonUtils.handleFailure("Error to handle file(s) ingestion: " + e.getMessage(), fileInfo, parameterList);
			}
		} else if (f.isDirectory()) {
			handleFolder(fileInfo);
		}else {
			logger.error("file \"" + filePath + "\" is unexpected by watchfolder!");
		}
	}

    @Override
	public void fileDeleted(FileInfo fileInfo) {
        logger.info("File Delete event called for: " + fileInfo.getAbsolutePath());
	}

    @Override
	public void fileUpdated(FileInfo fileInfo) {
        logger.info("File Moidify event called for: " + fileInfo.getAbsolutePath());
	}

	private void handleFile(FileInfo fileInfo) throws IOException {
		String fileType = fileInfo.getExtension();
		// The extension is compared case-insensitively, so .TAR is accepted; other plain files are
		// only logged.
		if(!FILE_EXTENTION_TAR.equalsIgnoreCase(fileType)) {
			logger.error("This watchfolder just support TAR or folder format");
			return; 
		}
		
		// Entries are listed without unpacking, so a TAR with no XML metadata is turned away
		// before anything is written.
		String [] fileList = TarUtil.getInstance().list(fileInfo.getAbsolutePath());
		
		//check whether the tar file has metadata or not
		int mdCounter = 0;
		for(String fileName : fileList) {
			if(isXMLFile(fileName))
				mdCounter++;
		}
		
		if(mdCounter < 1){
			logger.warn("The tar package " + fileInfo.getAbsolutePath() + " has no metadata");
			return;
		}
		
		String origiPath = fileInfo.getAbsolutePath();
		// For /watch/pkg.tar this gives /watch/ plus CommonUtils.getName of pkg.tar, an underscore
		// and the current time in milliseconds, so repeated arrivals of the same name unpack to
		// different folders.
		String tempDirectory = new File(origiPath).getParent() + File.separator + CommonUtils.getName(new File(origiPath).getName()) + "_" + System.currentTimeMillis();
		TarUtil.getInstance().unpack(origiPath, tempDirectory);
		
		//delete the original TAR file in the root directory
		File tarFile = new File(origiPath);
		// Reached only after unpack returns; if unpack throws, the TAR stays where it is.
		Files.deleteIfExists(tarFile.toPath());
	}
	
	private void handleFolder(FileInfo fileInfo) {
		String origDir = fileInfo.getAbsolutePath();
		
		File fileFolder = new File(origDir);
		File[] fileList = fileFolder.listFiles();
		int mdCounter = 0;
		for(File f: fileList) {
			if(isXMLFile(f.getName()))
				mdCounter++;
		}	
		
		if(mdCounter < 1){
			logger.warn("The directory " + fileInfo.getAbsolutePath() + " has no metadata");
			return;
		}
		
		String routingDir = getRoutingDir(fileInfo);
		if (routingDir == null) {
			return;
		}

		//New class here to handle the file 
		try {
			// The handler removes and adds keys such as staticDir and the asset contents, so it
			// works on a copy and parameterList stays the same for later events.
			Map<String, String> tempParameterList = new HashMap<String, String>();
			tempParameterList.putAll(parameterList);
			MultiMetaAndContentHandler.newInstance().handle(origDir, routingDir, tempParameterList);
		} catch (Exception e1) {
			logger.error("Exception in handle the multiple metadata folder.", e1);
		}
	}

	private String getRoutingDir(FileInfo fileInfo) {
		// A routingDir entry in the parameters takes precedence; otherwise the
		// DefaultInteralWatchfolder property is used.
		String routingDir = parameterList.get(INTERNAL_ROUTING_DIR);
		
		if(null == routingDir) {
			try {
				routingDir = CommonUtils.getProperty("DefaultInteralWatchfolder");
			} catch (Exception e) {
				String errorMessage = "Exception in reading the required properties.";
				logger.error(errorMessage, e);
				CommonUtils.handleFailure(errorMessage, fileInfo, parameterList);
				return null;		}
		}
		return routingDir;
	}
	
	/**
	 * Matches names whose extension is xml in any case; a null extension counts as not XML.
	 */
	private boolean isXMLFile(String fileName) {
		String extention = CommonUtils.getExtension(fileName);
		if(extention == null)
			return false;
		return FILE_EXTENTION_XML.equalsIgnoreCase(extention);
	}
}
