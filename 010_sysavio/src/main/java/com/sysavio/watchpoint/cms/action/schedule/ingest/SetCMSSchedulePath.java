package com.sysavio.watchpoint.cms.action.schedule.ingest;

import com.sysavio.watchpoint.cms.util.schedule.ingest.ConversionHelper;
import com.sysavio.watchpoint.cms.util.schedule.ingest.FileType;

import java.io.File;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

/**
 *
 *Action plugin class                                                                                                         
 * 1. Sets the target output path to variable "convertedFilepath". This path is where the adi/xml output will be generated and stored
 * 2. Sets the sourceCommponentName to the WatchPoint. Indicates the source component name of the system that ceated the asset. 
 * 3. Sets the sourceEntityName to the Workflow. Indicates the source entity name in the system that created the asset 
 * 4. Sets the sourceId to combination of processId and tokenId . Indicates the Identifier for the source entity  within the system that
 *  created the asset
 */
public class SetCMSSchedulePath implements ActionHandler{

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(SetCMSSchedulePath.class);
	private static String PROVIDER_ID = "providerId";
	private static String INCOMING_FILE_TYPE = "type";
	private static String FILEPATH = "filePath";
	private static String CONVERTED_FILEPATH = "convertedFilepath";
	private static String PROCESS_ID = "processId";
	private static String FILE_NAME_DELIMITER = "_";
	
	/**
	 * Reads providerId, type and filePath from the process, creates the output folder if needed,
	 * then stores convertedFilepath and the source identity variables.
	 */
	@Override
	public void execute(ExecutionContext context) throws Exception {
		String providerId = (String)context.getVariable(PROVIDER_ID);
		String type = (String)context.getVariable(INCOMING_FILE_TYPE);

		String inputFilepath = (String)context.getVariable(FILEPATH);

		String outputFolder = ConversionHelper.getOutputPath(providerId, FileType.getFileType(type));
		File dirFile = new File(outputFolder);
		if(!dirFile.exists()) {
			dirFile.mkdirs();
		}
		// The process id prefix keeps outputs apart when two runs convert files with the same name
		// into one provider folder, e.g. process 42 and input "a.xml" give "42_a.xml".
		String outputFilename = context.getVariable(PROCESS_ID) + FILE_NAME_DELIMITER + ConversionHelper.getFilename(inputFilepath);
    	String outputPath = ConversionHelper.generateFileName(outputFolder, outputFilename);
		context.setVariable(CONVERTED_FILEPATH, outputPath);
		logger.debug("Set converted file path to: " + outputPath);
		// Unlike processId above, these ids come from the running token and process instance, not
		// from process variables.
		long tokenId = context.getToken().getId();
		long processId = context.getProcessInstance().getId();
		context.setVariable("sourceComponentName", "WatchPoint");
		context.setVariable("sourceEntityName", "Workflow");
		// sourceId joins the two ids with "|", e.g. process 42 and token 7 give "42|7".
		context.setVariable("sourceId", Long.toString(processId) + "|" + Long.toString(tokenId));
	}
}
