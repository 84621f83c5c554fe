/*
 * Scans the extracted content folder named by extractFilePath and writes process variables for
 * each file. Because the same variables are written on every pass, after the loop they describe
 * only the last file listed, and File.list gives no guaranteed order. It also sets titleSearchURL
 * and spec, the latter read from a classpath properties file. Finally it builds
 * outputMetadataFilePath from the temp folder and the process instance id, which ReadMetadata
 * later reads.
 */
package com.sysavio.watchpoint.cms.action.content.ingest;

import com.sysavio.watchpoint.cms.util.PathConverter;
import com.sysavio.watchpoint.cms.util.PathProperties;
import com.sysavio.watchpoint.cms.util.TemplateProperties;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

public class SetFilePaths implements ActionHandler{

	private static final long serialVersionUID = -4845781453389373424L;
	
	/**
	 * Matched against the lower-cased name, so ".XML" also counts as metadata.
	 */
	private static final String METADATA_FILE_EXTENSION = ".xml";
	/**
	 * Classpath resource path, loaded with getResourceAsStream further down.
	 */
	public static String ASSET_PROCESSING_PROPERTIES = "/cms-template-actions/contentProcessing.properties";
	
	@Override
	public void execute(ExecutionContext context) throws Exception {
		
		// Must be set; a null value makes new File throw.
		String contentPath = getStringValue(context, "extractFilePath");
		
		File contentFolder = new File(contentPath);
		// list returns null when the path is not a readable directory. An empty folder returns an
		// empty array, so the loop is skipped and no per-file variable is set.
		String[] fileNames = contentFolder.list();
		if(fileNames == null){
			throw new IOException("Unable to get list of files for directory: " + contentFolder);
		}
		
		// The configured base URL has "SELECT" appended directly, with no separator added here.
		String titleSearchURL = TemplateProperties.getString("AssetArrival.TitleSearchURL") + "SELECT";
		
		for(String fileName:fileNames){
			if(isMetadataFile(fileName)){
				String metadataFilePath = contentPath + File.separator + fileName;
				context.setVariable("isMetadataFile", true);
				context.setVariable("metadataFilePath", metadataFilePath );
			}else{
				String assetFilePath = contentPath + File.separator + fileName;
				String assetFilePathUNC = PathConverter.getInstance().convertUnixToUNC(assetFilePath);
				context.setVariable("mapFilePath", assetFilePath);
				context.setVariable("mapFilePathUNC", assetFilePathUNC);
				context.setVariable("isMetadataFile", false);
			}
			context.setVariable("fileName", fileName);
			// Need to set the file extension for validation later
			int lastDotIndex = fileName.lastIndexOf(".");
			// For "Movie.MPG" this gives ".mpg". A name with no dot leaves inputFileExtension at
			// whatever an earlier file set.
			if (lastDotIndex != -1) {
				String fileExtension = fileName.substring(lastDotIndex).toLowerCase();
				context.setVariable("inputFileExtension" , fileExtension);
			}
		}
		
		context.setVariable("titleSearchURL", titleSearchURL);
		
		// Get the name of internal spec being used to process asset
		InputStream stream = getClass().getResourceAsStream(ASSET_PROCESSING_PROPERTIES);
		Properties config  = new Properties();
		try {
			config.load(stream);
		} finally {
			if (stream != null) {
				stream.close();
			}
		}
		
		// Null if the key is absent from the properties file.
		String internalSpec = config.getProperty("spec.internal.format"); 
		context.setVariable("spec" , internalSpec);  
			
		// --------------------------------------------------------------
		// Build the name of the temporary file in which to store the
		// processed data.
		// --------------------------------------------------------------
		String tempFolder = PathProperties.getProperty("tempContentPath");
	    
		// The process instance id keeps the name unique per run; id 42 gives
		// "42_TTV_METADATA.XML".
		long processId = context.getProcessInstance().getId();
 		String outputMetadataFileName = processId + "_TTV_METADATA.XML";  
		String outputMetadataFilePath = tempFolder + File.separator + outputMetadataFileName;
		context.setVariable("outputMetadataFilePath" , outputMetadataFilePath);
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
