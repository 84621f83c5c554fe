package com.sysavio.watchpoint.cms.action;

import java.io.File;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

public class DeleteAllFilesAction implements ActionHandler {

	private static final String ERROR_MESSAGE = "error-message";
	private static final String ALL_FILES_DELETED = "allFilesDeleted";
	private static final String UNDELETED_FILES_PATHS = "undeletedFilesPaths";
	
	private static final long serialVersionUID = -7693456999179074230L;
	
	/** A parameter providing the list of files to delete, separated by commas */
    private static final String LIST_OF_FILES = "listOfFiles";
	
    protected final Logger logger = Logger.getLogger(getClass());
    
	@Override
	public void execute(ExecutionContext context) throws Exception {
		String listOfFiles = getStringValue(context, LIST_OF_FILES);
		// An empty or missing list yields a single "" element, which the empty check skips, so the
		// result is reported as all deleted.
		String[] fileArray = listOfFiles.split(",");
		String undeletedFilesPaths = ""; 
		if (fileArray != null) {
			for (String url : fileArray) {
				if (!url.equals("")) {
					String undeletedFile = "";
					File physicalFile = new File(url);
					File physicalDirectory = physicalFile.getParentFile();
					try {
						if (physicalFile.delete() == false) {
							undeletedFile = url;
							logger.error("Could not delete file: " + url);
						} else {
							logger.debug("Successfully deleted file: " + url);
						}
					} catch (Throwable t) {
						undeletedFile = url;
					}
					// Removes the parent folder only once it is empty. Failures here are ignored
					// and never reported as undeleted. A path with no parent gives null, and the
					// resulting exception is swallowed here.
					try {
						if (physicalDirectory.isDirectory()) {
							if (physicalDirectory.listFiles().length == 0) {
								physicalDirectory.delete();
							}
						}
					} catch (Exception e) {
					}
					if (!undeletedFile.equals("")) {
						// Each undeleted path is followed by a comma, including the last one, e.g.
						// "a.txt,b.txt,".
						undeletedFilesPaths += (undeletedFile + ",");
					}
				}
			}
		}
		
		if (undeletedFilesPaths.equals("")) {
			context.setVariable(ALL_FILES_DELETED, true);
		} else {
			context.setVariable(ALL_FILES_DELETED, false);
			context.setVariable(UNDELETED_FILES_PATHS, undeletedFilesPaths);
			context.setVariable(ERROR_MESSAGE, "Some files could not be deleted.");
		}
	}
	
    /**
     * Gets the value of a string-based variable.
     * 
     * @param context
     *        The execution context containing the variables.
     * @param variableName
     *        The variable name for which to retrieve the value.
     * @return The string value of the variable, or an empty string if the
     *         variable was not found in the given context.
     */
    private String getStringValue(ExecutionContext context, String variableName) {
        Object value = context.getVariable(variableName);
        return value == null ? "" : value.toString();
    }

}
