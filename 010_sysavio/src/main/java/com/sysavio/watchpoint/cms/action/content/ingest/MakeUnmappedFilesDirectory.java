package com.sysavio.watchpoint.cms.action.content.ingest;

import com.sysavio.watchpoint.cms.action.ActionException;
import com.sysavio.watchpoint.cms.util.FilePermissionUtility;
import com.sysavio.watchpoint.cms.util.PathProperties;

import java.io.File;

import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

/**
 * Creates a per-file folder under the provider's unmapped area and stores the target path for the
 * map file.
 */
public class MakeUnmappedFilesDirectory implements ActionHandler{

	private static final long serialVersionUID = -5933623971869147450L;

	public void execute(ExecutionContext exeCtx) throws Exception {
		
		String filePath = getStringValue(exeCtx, "mapFilePath");
		File file = new File(filePath);

		String providerId = getStringValue(exeCtx, "providerId");
		File providerDir = PathProperties.getUnmappedProviderFolder(providerId);
		
		// New folder named after the file plus a timestamp
		String unmappedFileDirName = file.getName() + "_" + System.currentTimeMillis(); 
				
		File unmappedFileDir = new File(providerDir, unmappedFileDirName);
		if(!unmappedFileDir.mkdirs()){
			// mkdirs returns false when the folder already exists, so a repeat within the same
			// millisecond fails.
			throw new ActionException("Unable to create directory: " + unmappedFileDir);
		}
		FilePermissionUtility.setPermissions(unmappedFileDir);
		
		// Only the target path is computed. Nothing is copied or moved here.
		final File unmappedFile = new File(unmappedFileDir, file.getName());
		exeCtx.setVariable("unmappedMapFilePath", unmappedFile.getAbsolutePath());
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
