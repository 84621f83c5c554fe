/*
 * Works out where the original incoming file will be archived and stores that full path in the
 * process variable archiveFilepath, without copying anything itself. The folder is contentPath,
 * then providerId, then the current date, then a program-list or planner subfolder taken from path
 * properties, and it is created if absent. The file name is the processId variable, an underscore
 * and the input file's own name.
 */
package com.sysavio.watchpoint.cms.action.schedule.ingest;

import com.sysavio.watchpoint.cms.util.DateUtility;
import com.sysavio.watchpoint.cms.util.PathProperties;
import com.sysavio.watchpoint.cms.util.schedule.ingest.FileType;

import java.io.File;
import java.util.Date;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

/**
*
*Action plugin class                                                                                                          
* Sets up the path to copy the original adi file i.e. source file dropped in the ingest folder 
* on to the paths defined in watchpoint application  properties. These paths are created if not present  
*/
public class SetFileArchivalPathAction implements ActionHandler {

	private static final long serialVersionUID = 1L;
	private static final String ARCHIVE_FILE_PATH = "archiveFilepath";
	private static String FILEPATH = "filePath";
	private static String FILE_TYPE = "type";
	private static String SOURCE_PROVIDER_ID = "providerId";
	private static String PROCESS_ID = "processId";
	private static final String FOLDER_DATE_FORMAT = "folder.date.format";
	private static String FILE_NAME_DELIMITER = "_";

	private static final Logger logger = Logger.getLogger(SetFileArchivalPathAction.class);

	@Override
	public void execute(ExecutionContext context) throws Exception {

		String root = PathProperties.getProperty("contentPath");
		String providerId = (String)context.getVariable(SOURCE_PROVIDER_ID);
		String archiveFolder = "";

		String fileType = (String)context.getVariable(FILE_TYPE);
		// The date at run time becomes one folder level, between the provider folder and the type
		// subfolder.
		String date = DateUtility.formatDate(new Date(), FOLDER_DATE_FORMAT);

		// Any type other than the program-list value, including unknown ones, goes to the planner
		// folder; the type variable must be set, since equals is called on it.
		if(fileType.equals(FileType.PROGRAM_LIST.getValue())) {
			String programListPath = PathProperties.getProperty("provider.original.programList");
			archiveFolder = root + File.separator + providerId + File.separator + date + File.separator + programListPath;
		} else {
			String plannerPath = PathProperties.getProperty("provider.original.planner");
			archiveFolder = root + File.separator + providerId + File.separator + date + File.separator + plannerPath;
		}

		File dirFile = new File(archiveFolder);
		if(!dirFile.exists()) {
			dirFile.mkdirs();
		}

		String inputFilepath = (String)context.getVariable(FILEPATH);
		// Only getName is used, so the directory part of the incoming path is dropped; for example
		// filePath /in/a/list.xml with processId 42 gives archiveFolder/42_list.xml.
		File inputFile = new File(inputFilepath);
		
		String archiveFilePath = archiveFolder + File.separator +  context.getVariable(PROCESS_ID) + FILE_NAME_DELIMITER + inputFile.getName();
		context.setVariable(ARCHIVE_FILE_PATH, archiveFilePath);
		logger.debug("Set archivePath to: " + archiveFilePath);
	}	
}
