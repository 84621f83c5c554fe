/*
 * Turns a finished batch directory in the watch folder into one workflow notification for each
 * entry in that directory. fileCreated reads the poll interval and copy timeout from
 * WatchfolderProperties and ignores paths that are not directories. It then waits for the copy to
 * settle, lists the directory and sends a message for each entry through Dispatcher.
 * prepareMessage builds each message from the shared parameterList and properties, and fileCreated
 * adds the licence window end date taken from the directory name plus the batch flag. A failure
 * stops the loop, and handleFailure sends a nack that describes the directory itself; delete and
 * update events are only logged.
 */
package com.sysavio.watchpoint.watchfolder.processes;

import com.sysavio.watchpoint.watchfolder.core.FileInfo;
import com.sysavio.watchpoint.watchfolder.core.IProcess;
import com.sysavio.watchpoint.watchfolder.util.Dispatcher;
import com.sysavio.watchpoint.watchfolder.util.ProcessUtil2;
import com.sysavio.watchpoint.watchfolder.util.WatchfolderProperties;
import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowPayload;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.InvalidPropertiesFormatException;
import java.util.Map;

import org.apache.log4j.Logger;

public class BatchContentWatchfolderProcess implements IProcess{
	
	private static final Logger logger = Logger.getLogger(BatchContentWatchfolderProcess.class);
	//All the properties needed for the process will be the static constants.
	private static final String SOURCE_URL = "SourceURL";
	private static final String DPS_MESSAGE_UID = "DefaultProcess.MessageUID";
	private static final String THREAD_SLEEP_TIME = "ThreadSleepTime";
	private static final String MAX_COPY_WAIT_TIME = "MaxCopyWaitTime";
	/**
	 * The four names from here on are keys or key prefixes in parameterList, while the four above
	 * are property names passed to getProperty.
	 */
	private static final String COMMAND_PARAMETER_PREFIX = "commandParameter.";
	private static final String MESSAGE_PARAMETER_PREFIX = "messageParameter.";
	private static final String COMMAND_NAME_PARAMETER = "command";
	private static final String MESSAGE_UID_PARAMETER = "messageUID";
	private static final String CONTENT_LICENSE_WINDOW_END = "contentLicenseWindowEnd";
	private static final String INGEST_BY_BATCH = "ingestByBatch";
	/**
	 * String.matches needs the whole string to match, so the leading .* lets any path through as
	 * long as it ends in exactly eight digits.
	 */
	private static final String FOLDER_DATE_MATCHER_PARTTERN = ".*\\d{8}$";
	private static final String FOLDER_DATE_FORMAT = "yyyyMMdd";
	private static final String FOLDER_DATE_DEFAULT = "";
	private static final int FOLDER_DATE_LENGTH = 8;

	/**
	 * Only the map constructor sets this, and every message build reads it, so it must be supplied
	 * before any event arrives.
	 */
	private Map<String, String> parameterList;

	public BatchContentWatchfolderProcess(){
	}

	public BatchContentWatchfolderProcess(Map<String, String> parameterList){
		this.parameterList = parameterList;
	}
	// This method is implemented to respond to a change in the source directory.
	@Override
	public void fileCreated(FileInfo fileInfo) {
		logger.info("File created event called for: " +fileInfo.getAbsolutePath());
		int threadSleepTime;
		int maxCopyTime;
		
		//Used for waiting until the file copy is complete.
		try{
			
			// Both values are parsed before the path is checked, so a missing or non-numeric
			// property sends a nack even for a path that would later be ignored as a plain file.
			threadSleepTime = Integer.parseInt(getProperty(THREAD_SLEEP_TIME));
			maxCopyTime = Integer.parseInt(getProperty(MAX_COPY_WAIT_TIME));
		}
		catch (Exception e){
			String errorMessage = "Exception in reading the required properties.";
			logger.error(errorMessage, e);
			handleFailure(errorMessage, fileInfo);
			return;
		}
		ProcessUtil2 processUtil = ProcessUtil2.newInstance();
		
		String dirPath = fileInfo.getAbsolutePath();
		File directory = new File(dirPath);
		// Plain files are skipped without a nack; only directories are handled as batches.
		if (!directory.isDirectory()) {
			logger.info(dirPath + " is not a directory.  Ignoring.");
			return;
		}
		if (!processUtil.waitTillFileCopyComplete(dirPath, threadSleepTime, maxCopyTime)) {
			String errorMessage = "File not found or file access exception or timeout exceeded when waiting for file copy completion for: "+ dirPath;
			logger.error(errorMessage);
			handleFailure(errorMessage, fileInfo);
			return;
		}
		// listFiles returns subdirectories as well as files, and each entry gets its own message.
		// An I/O error gives null rather than an exception, which is why the null check is needed.
		// An empty directory sends nothing and reports nothing.
		File[] list = directory.listFiles();
		if (list == null) {
			String errorMessage = "Failed to get list of files for directory " + dirPath;
			logger.error(errorMessage);
			handleFailure(errorMessage, fileInfo);
			return;
		}
		// This is computed once for the whole directory, so every entry in the batch carries the
		// same end date, or the empty default when the name holds no valid date.
		String licenseWindowEnd = getLicenseWindowEndFromFilePath(dirPath);
		//Send the message to Workflow System.
		for (File file : list) {
			WorkflowMessage message = null;
			try{
				logger.info("File created event called for: " +file.getAbsolutePath());
				message = prepareMessage(file.getAbsolutePath(), file.getName());
				message.putValue("contentLicenseWindowEnd", licenseWindowEnd);
				message.putValue("ingestByBatch", "true");
				
			}
			catch(Exception e){
				String errorMessage = "Exception while preparing WPCL message to send to Workflow System for file: "+file.getAbsolutePath();
				logger.error(errorMessage, e);
				//Handle failure with standard text
				handleFailure(errorMessage, fileInfo);
				// Returning here also skips the remaining entries, and messages already sent for
				// earlier entries stay sent.
				return;
			}
			try {
				Dispatcher.send(message);
			} catch (Exception e) {
				String errorMessage = "Unable to send message to WatchPoint for file: "+file.getAbsolutePath();
				logger.error(errorMessage, e);
				// A send failure also ends the loop and nacks the directory, so the rest of
				// the batch is reported as not sent.
				handleFailure(errorMessage, fileInfo);
				return;
			}
		}
		
	}
	
	//Check if the folder name end with time information (* + YYYYMMDD:ex "TestDirc20010101") 
	//return lease window end date if match, otherwise return default
	public String getLicenseWindowEndFromFilePath(String dirName){
		//the dirName's format is "/XXX/XXX/XXX/XXX/XXX/20140502"
		String pattern = FOLDER_DATE_MATCHER_PARTTERN;
		// Example: "/in/show20140502" matches, and its last eight characters "20140502" pass
		// isValidDate. "/in/show20141340" also matches but fails the check, and "/in/show" does
		// not match at all; both of these return the empty default.
		if (dirName.matches(pattern)){
			String licenseEndDate = dirName.substring(dirName.length() - FOLDER_DATE_LENGTH);
			if (isValidDate(licenseEndDate)){
				//contentLicenseWindowEnd correct
				return licenseEndDate;
			}
		}
		return FOLDER_DATE_DEFAULT;		
	}
	
	//Check if content folder ends with a valid date
	private boolean isValidDate(String date){
	    // Parsing is made strict, so an impossible date such as "20141340" is rejected
	    // instead of rolling over into the next year.
	    SimpleDateFormat format = new SimpleDateFormat(FOLDER_DATE_FORMAT); 
	    format.setLenient(false);
	    try {
	        format.parse(date);
	        return true;
	    } catch (ParseException e) {
	        return false;
	    }
	}
	
	// Prepare the WorkflowMessage object.
	public WorkflowMessage prepareMessage(String fileLocation, String fileName) 
			throws InvalidPropertiesFormatException, IOException{
		WorkflowMessage message = null;
		String uidValue = parameterList.get(MESSAGE_UID_PARAMETER);
		if(uidValue == null){
			//If UID is not found in the parameter list, fetch the one from the property.
			uidValue = getProperty(DPS_MESSAGE_UID);
		}
		IMessageUID messageUID = new MessageUIDImpl(uidValue);
		message = new WorkflowMessage(messageUID, WorkflowMessage.MessageType.notification);
		//Set the command.
		String commandName = parameterList.get(COMMAND_NAME_PARAMETER);
		// A null or whitespace-only name leaves the message without a command, and in that case
		// the commandParameter. entries are not used.
		if(commandName != null && commandName.trim().length() > 0){
			WPCLCommand command = new WPCLCommand(commandName);
			command.setParameters(getMessageParameters(COMMAND_PARAMETER_PREFIX));
			message.setCommand(command);
		}
		message.setPayload(new WorkflowPayload());
		Map<String, String> msgParameters = getMessageParameters(MESSAGE_PARAMETER_PREFIX);
		// Each messageParameter. entry becomes a message value under its key with the prefix
		// removed.
		for (String key : msgParameters.keySet()){
			message.putValue(key, msgParameters.get(key));
		}
		//Add one of the message parameter.
		message.putValue("filePath", fileLocation);
		message.putValue("fileName", fileName);
		message.setSource(new HTTPDevice(getProperty(SOURCE_URL)));
		return message;
	}

	/**
	 * Example: with the prefix "commandParameter.", the entry "commandParameter.priority"="high"
	 * becomes "priority"="high". A key equal to the prefix maps to the empty key, and when no key
	 * matches the result is an empty map.
	 */
	private Map<String, String> getMessageParameters(String startsWith){
		Map<String, String> cmdParams = new HashMap<String, String>();
		for(String key : parameterList.keySet()){
			if(key.startsWith(startsWith)){
				String processedParam = key.substring(startsWith.length());
				String parameterValue = parameterList.get(key);
				cmdParams.put(processedParam, parameterValue);
			}
		}
		return cmdParams;
	}

	/**
	 * Deletions are only logged and no message is sent.
	 */
	@Override
	public void fileDeleted(FileInfo fileInfo) {
		logger.info("File deleted event called for: " +fileInfo.getAbsolutePath());
		
	}

	@Override
	public void fileUpdated(FileInfo fileInfo) {
		logger.info("File updated event called for: " +fileInfo.getAbsolutePath());
	}
	/**
	 * Builds an ordinary message for the watched directory, switches its type to nack and adds the
	 * error text. Any exception from prepareMessage or from the send is only logged, so callers
	 * return straight after calling this.
	 */
	private void handleFailure(String errorMessage, FileInfo fileInfo){
		logger.debug("Sending Failure message to Workflow");
		try{
			WorkflowMessage message = prepareMessage(fileInfo.getAbsolutePath(),fileInfo.getName());
			message.setType(WorkflowMessage.MessageType.nack);
			message.putValue("error-message", errorMessage);
			Dispatcher.send(message);
		}
		catch(Exception e){
			logger.error("Exception while sending  Failure messsage to Workflow", e);
		}
	}
	
	/**
	 * Looks the name up in the WatchfolderProperties singleton on each call; nothing is cached
	 * here.
	 */
	private String getProperty(String propertyName) throws InvalidPropertiesFormatException, IOException{
		return WatchfolderProperties.getInstance().getProperty(propertyName);
	}

}
