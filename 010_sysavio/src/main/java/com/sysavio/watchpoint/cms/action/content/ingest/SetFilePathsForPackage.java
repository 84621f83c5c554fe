/*
 * Lists the folder named by extractFilePath. The path of a .xml file goes into metadataFilePath,
 * and if there are several, the last one listed wins. The full paths of all other files are joined
 * with commas into assetFileNames.
 */
package com.sysavio.watchpoint.cms.action.content.ingest;

import java.io.File;
import java.io.IOException;

import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

public class SetFilePathsForPackage implements ActionHandler{

	private static final long serialVersionUID = -4845781453389373424L;
	
	private static final String METADATA_FILE_EXTENSION = ".xml";
	
	@Override
	public void execute(ExecutionContext context) throws Exception {
		
		String contentPath = getStringValue(context, "extractFilePath");
		
		File contentFolder = new File(contentPath);
		// Null when the path is not a readable directory, which is turned into an IOException.
		String[] fileNames = contentFolder.list();
		if(fileNames == null){
			throw new IOException("Unable to get list of files for directory: " + contentFolder);
		}
		
		String commaSepListOfFileNames = "";
		for(String fileName:fileNames){
			// Case-insensitive test on the ".xml" suffix.
			if(isMetadataFile(fileName)){
				String metadataFilePath = contentPath + File.separator + fileName;
				context.setVariable("metadataFilePath", metadataFilePath);
			}else{
				// The empty string marks that no path has been added yet, so no leading comma is
				// written.
				if(commaSepListOfFileNames.equals("")){
					commaSepListOfFileNames = contentPath + File.separator + fileName;
				}else{
					commaSepListOfFileNames = commaSepListOfFileNames + "," + contentPath + File.separator + fileName;
				}
			}
		}
		
		// Stays the empty string when the folder holds only metadata files or nothing at all.
		context.setVariable("assetFileNames", commaSepListOfFileNames);
		
	}

	private String getStringValue(ExecutionContext context, String variableName){
		Object value = context.getVariable(variableName);
		return value != null ? value.toString() : null;
	}
	
	private boolean isMetadataFile(String fileName){
		if(fileName == null) {
		  return false;
		}
		return fileName.toLowerCase().endsWith(METADATA_FILE_EXTENSION) ;
	}
}
