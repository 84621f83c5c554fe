package com.sysavio.watchpoint.cms.action.content.ingest;

import com.sysavio.watchpoint.cms.util.DateUtility;
import com.sysavio.watchpoint.cms.util.PathProperties;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

/**
 * Sets up variables for the demo asset ingest: the request source id, the extraction folder path
 * and the input file paths. No folder is created here.
 */
public class DemoAssetIngestInitializeVariables implements ActionHandler {

	private static final long serialVersionUID = -5476552838428097292L;
	private static final Logger logger = Logger.getLogger(DemoAssetIngestInitializeVariables.class);
	
	private static final String FOLDER_DATE_FORMAT = "folder.date.format";
	private static final String METADATA_FILE_EXTENSION = ".xml";
	
	public void execute(ExecutionContext exeCtx) throws Exception {

		// Set Request ID
		long tokenId = exeCtx.getToken().getId();
		long processId = exeCtx.getProcessInstance().getId();

		// The source id has the form "processId|tokenId", e.g. "42|7".
		exeCtx.setVariable("sourceId", Long.toString(processId) + "|"+ Long.toString(tokenId));
		
		// Setting output folder for extracting archive asset file
		makeOriginalFileDirectory(exeCtx);
		
		// Setting output file information
		setFilePaths(exeCtx);
		
	}
	
	/**
	 * Setting up the metadata file path or asset file path
	 * inside the extraction folder.
	 * 
	 * @param exeCtx
	 * @throws Exception 
	 */
	public void setFilePaths(ExecutionContext exeCtx) throws Exception {
		
		String contentPath = getStringValue(exeCtx, "extractFilePath");	// Got extracted file path
		String inputFilePath = getStringValue(exeCtx, "filePath");
		File inputFile = new File(inputFilePath);
		// A missing input file fails the action before any file variable is set.
		if (!inputFile.exists())
		{
			throw new IOException("Unable to get the input file: " + inputFile);
		}
		
		String fileName = inputFile.getName();
		
		// an xml file is treated as metadata, anything else as an asset
		if (isMetadataFile(fileName))
		{
			// The file is expected under the extraction folder with its own name, e.g.
			// "<extractFilePath>/metadata.xml".
			String metadataFilePath = contentPath + File.separator + fileName;
			exeCtx.setVariable("isMetadataFile", true);
			exeCtx.setVariable("metadataFilePath", metadataFilePath);
		}
		else
		{
			String assetFilePath = contentPath + File.separator + fileName;
			exeCtx.setVariable("mapFilePath", assetFilePath);
			
			exeCtx.setVariable("isMetadataFile", false);
		}
		
		exeCtx.setVariable("filename", fileName);

		// A name without a dot leaves "inputFileExtension" unset rather than empty. "a.MP4" gives
		// ".mp4".
		int lastDotIndex = fileName.lastIndexOf(".");
		if(lastDotIndex != -1){
			String fileExtension = fileName.substring(lastDotIndex).toLowerCase();
			exeCtx.setVariable("inputFileExtension", fileExtension);
		}
	}
	
	private boolean isMetadataFile(String fileName) {
		if (fileName == null)
		{
			return false;
		}
		
		// The match ignores case, so "META.XML" also counts as metadata.
		return fileName.toLowerCase().endsWith(METADATA_FILE_EXTENSION);
	}
	
	/**
	 * Sets the output folder for storing the file
	 *  /asset-ingest/content/Demostore
	 * 
	 * /asset-ingest/content/Demostore/yyyy-mm-dd/original-asset/Demo_Pilot_0000638010_149244414767152/
	 *									   metadata.xml
	 *									   	   asset.xml
	 * 
	 * @param execCtx
	 * @throws Exception
	 */
	private void makeOriginalFileDirectory(ExecutionContext execCtx) throws Exception {
		
		String filePath = getStringValue(execCtx, "filePath");
		File file = new File(filePath);
		
		// content/Demostore
		String providerId = getStringValue(execCtx, "providerId");
		String providerPath = PathProperties.getProviderPath(providerId);
		
		// content/Demostore/yyyy-mm-dd/
		String date = DateUtility.formatDate(new Date(), FOLDER_DATE_FORMAT);
		String assetPath = PathProperties.getProperty("provider.original.asset");
		String originalAssetDirPath = providerPath + File.separator + date + File.separator + assetPath;
		File originalAssetDir = new File(originalAssetDirPath);
		
		// content/Demostore/yyyy-mm-dd/original-asset/mp4 or xml 
		String originalFileDirName = file.getName() + "_" + System.currentTimeMillis();
		File originalFileDir = new File(originalAssetDir, originalFileDirName);
		
		// Set the output folder used by extraction
		execCtx.setVariable("extractFilePath", originalFileDir.getAbsolutePath());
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
