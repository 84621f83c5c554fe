/*
 * Builds a per-package extraction folder for an archive ingest and stores its path, the archive
 * size and a time limit as process variables. It checks the configured content root and the
 * "providerId" variable, creates the provider folder if it is missing, then creates
 * contentPath/provider/date/original-asset/name_millis. Each failed check or folder creation
 * throws ActionException before any variable is set. "providerId" and "filePath" must already be
 * set in the process.
 */
package com.sysavio.watchpoint.cms.action.content.ingest;

import com.sysavio.watchpoint.cms.action.ActionException;
import com.sysavio.watchpoint.cms.util.DateUtility;
import com.sysavio.watchpoint.cms.util.PathProperties;

import java.io.File;
import java.util.Date;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

public class InitializeProcessVariablesForPackage implements ActionHandler {

	private static final long serialVersionUID = -5476552838428097291L;
	private static final String FOLDER_DATE_FORMAT = "folder.date.format";
	private static final Logger logger = Logger.getLogger(InitializeProcessVariablesForPackage.class);
	
	public void execute(ExecutionContext exeCtx) throws Exception {

		String contentPath = PathProperties.getProperty("contentPath");
		
		if(contentPath == null || contentPath.trim().length() == 0){
			throw new ActionException("The configured content folder does not have a value specified.");
		}
		File contentFile = new File(contentPath);
		
		if(!contentFile.exists()){
			throw new ActionException("The configured content folder: " + contentFile.getAbsolutePath() + " does not exist.");
		}
		
		String providerId = (String) exeCtx.getVariable("providerId");
		if(providerId == null || providerId.trim().length() == 0){
			throw new ActionException("The Provider Id does not have a value specified.");
		}
		
		File providerFolder = new File(contentFile, providerId);
		if( !providerFolder.exists() ){
			// mkdir creates only this last level, so it relies on the content root existing, which
			// was checked above.
			if( !providerFolder.mkdir() ){
				throw new ActionException("The content folder for Provider[" + providerId + "]: " + providerFolder.getAbsolutePath() + " could not be created.");
			}
		}
		// Catches a plain file already sitting where the provider folder should be.
		if( !providerFolder.isDirectory() ){
			throw new ActionException("The content folder for Provider[" + providerId + "]: " + providerFolder.getAbsolutePath() + " is not a folder.");
		}
		
		String date = DateUtility.formatDate(new Date(), FOLDER_DATE_FORMAT);
		String originalAssetPath = date + File.separator + PathProperties.getProperty("provider.original.asset");
		File originalAssetFolder = new File(providerFolder, originalAssetPath);
		
		String archivePath = (String) exeCtx.getVariable("filePath");
		File archiveFile = new File(archivePath);
		String name = archiveFile.getName();
		// Only the last extension is removed: "show.tar" becomes "show", and "a.b.tar" becomes
		// "a.b".
		int index = name.lastIndexOf(".");
		if(index != -1){
			name = name.substring(0, index);
		}
		
		// The millisecond suffix keeps repeated ingests of the same archive in separate folders.
		String packageFolderName = name + "_" + System.currentTimeMillis();
		
		File packageFolder = new File(originalAssetFolder, packageFolderName);
		// mkdirs also returns false when the folder already exists, so a name clash throws too.
		if( !packageFolder.mkdirs() ){
			throw new ActionException("Failed to create new content folder: " + packageFolder.getAbsolutePath() + " for extracting archive file: " + archivePath);
		}
		
		String targetFolderPath = packageFolder.getAbsolutePath();
		exeCtx.setVariable("extractFilePath", targetFolderPath);
		logger.debug("extractFilePath=" + targetFolderPath);
		
		// File.length gives 0 for a missing file.
		long fileSize = archiveFile.length();
		exeCtx.setVariable("fileSize", fileSize);
		
		// 30 minutes plus a share that grows with the archive size
		long maxUntarTimeInSec = 30 * 60 + (long) ((0.00022 * fileSize)/1024);
		// For a 1 GiB archive, 0.00022 * 1073741824 / 1024 is about 230.69, which the cast
		// truncates to 230, giving 1800 + 230 = 2030 seconds.
		exeCtx.setVariable("maxUntarTimeInSec", maxUntarTimeInSec);
	}
}
