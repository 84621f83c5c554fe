package com.sysavio.watchpoint.cms.action.content.ingest;

import com.sysavio.watchpoint.cms.util.PathConverter;

import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

/**
 * Get the file extension (suffix)
 */
public class GetFileExtension implements ActionHandler{

	/**
	 * Sets "fileExtension" and "filePathUNC" from "fileURI". A null or non-String "fileURI"
	 * throws.
	 */
	private static final long serialVersionUID = 51643334311370816L;

	@Override
	public void execute(ExecutionContext exeCtx) throws Exception{
		String filePath = (String) exeCtx.getVariable("fileURI");
		
		int lastDotIndex = filePath.lastIndexOf(".");
		int lastSeparatorIndex = Math.max(filePath.lastIndexOf('/'), filePath.lastIndexOf('\\'));
		String fileExtension = "";
		// Only a dot in the file name counts, not one in a folder name. No such dot gives "".
		if(lastDotIndex > lastSeparatorIndex){
			fileExtension = filePath.substring(lastDotIndex).toLowerCase();
		}
		exeCtx.setVariable("fileExtension", fileExtension);
		
		// Convert the unix path to the equivalent UNC path
    	String filePathUNC = PathConverter.getInstance().convertUnixToUNC(filePath);
    	exeCtx.setVariable("filePathUNC", filePathUNC);
    	
	}
	
}
