package com.sysavio.watchpoint.cms.action.content.ingest;

import com.sysavio.watchpoint.cms.action.ActionException;
import com.sysavio.watchpoint.cms.util.DateUtility;
import com.sysavio.watchpoint.cms.util.FilePermissionUtility;
import com.sysavio.watchpoint.cms.util.PathProperties;

import java.io.File;
import java.util.Date;

import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

/**
 * Creates the dated original-asset folder for one input file and stores its path as
 * "extractFilePath".
 */
public class MakeOriginalFilesDirectory implements ActionHandler{

	private static final String FOLDER_DATE_FORMAT = "folder.date.format";
	
	private static final long serialVersionUID = -5933623971869147450L;

	public void execute(ExecutionContext exeCtx) throws Exception {
		
		String filePath = getStringValue(exeCtx, "filePath");
		File file = new File(filePath);
		String providerId = getStringValue(exeCtx, "providerId");
		String providerPath = PathProperties.getProviderPath(providerId);
		
		
		String date = DateUtility.formatDate(new Date(), FOLDER_DATE_FORMAT);
		String assetPath = PathProperties.getProperty("provider.original.asset");
		String originalAssetDirPath = providerPath + File.separator + date + File.separator + assetPath;
		File originalAssetDir = new File(originalAssetDirPath);
		
		// New folder named after the file plus a timestamp
		String originalFileDirName = file.getName() + "_" + System.currentTimeMillis(); 
				
		File originalFileDir = new File(originalAssetDir, originalFileDirName);
		// mkdirs returns false if the folder already exists or cannot be made. Either case aborts
		// the action.
		if(!originalFileDir.mkdirs()){
			throw new ActionException("Unable to create directory: " + originalFileDir);
		}
		// Permissions are set only on the leaf folder, not on the dated parents that mkdirs may
		// have created.
		FilePermissionUtility.setPermissions(originalFileDir);
		// set property extractFilePath
		exeCtx.setVariable("extractFilePath", originalFileDir.getAbsolutePath());
	}
	
	/**
	 * Utility method to get a (String representation of an) object value from the ExecutionContext
	 * @param ctx - the ExecutionContext
	 * @param key - the variable name
	 * @return - String representation of value (null if null)
	 */
	private String getStringValue(ExecutionContext ctx, String key){
		Object val = ctx.getVariable(key);
		return (val != null ? val.toString() : null);
	}
}
