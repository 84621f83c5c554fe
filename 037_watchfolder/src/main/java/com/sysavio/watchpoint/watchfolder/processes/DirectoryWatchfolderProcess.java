/*
 * Turns a finished directory in the watch folder into a single workflow notification for the
 * directory itself. fileCreated reads the poll interval and copy timeout, ignores paths that are
 * not directories and waits for the copy to settle. prepareMessage then builds the message from
 * parameterList and properties, and fileCreated sends it through Dispatcher. prepareMessage checks
 * the path again and returns null when it is not a directory, which fileCreated treats as an
 * ignored path. handleFailure reports failures as a nack built for the same path; delete and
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
import java.util.HashMap;
import java.util.InvalidPropertiesFormatException;
import java.util.Map;

import org.apache.log4j.Logger;

public class DirectoryWatchfolderProcess implements IProcess {
	private static final Logger logger = Logger.getLogger(DirectoryWatchfolderProcess.class);
	
	/**
	 * The first four names are property names passed to getProperty; the last four are keys or key
	 * prefixes in parameterList.
	 */
	private static final String SOURCE_URL = "SourceURL";
	private static final String DPS_MESSAGE_UID = "DefaultProcess.MessageUID";
	private static final String THREAD_SLEEP_TIME = "ThreadSleepTime";
	private static final String MAX_COPY_WAIT_TIME = "MaxCopyWaitTime";
	private static final String COMMAND_PARAMETER_PREFIX = "commandParameter.";
	private static final String MESSAGE_PARAMETER_PREFIX = "messageParameter.";
	private static final String COMMAND_NAME_PARAMETER = "command";
	private static final String MESSAGE_UID_PARAMETER = "messageUID";

	/**
	 * Only the map constructor sets this, and every message build reads it, so it must be supplied
	 * before any event arrives.
	 */
	private Map<String, String> parameterList;

	public DirectoryWatchfolderProcess(){
	}

	public DirectoryWatchfolderProcess(Map<String, String> parameterList){
		this.parameterList = parameterList;
	}
	//This method is executed each time a File is created in the source directory.
	@Override
    public void fileCreated(FileInfo fileInfo) {
		logger.info("File created event called for: " +fileInfo.getAbsolutePath());
		int threadSleepTime;
		int maxCopyTime;
		
		//Used for waiting until the file copy is complete.
		try{
			
			// These are parsed before the directory check, so a missing or non-numeric value sends
			// a nack even for a plain file.
			threadSleepTime = Integer.parseInt(getProperty(THREAD_SLEEP_TIME));
			maxCopyTime = Integer.parseInt(getProperty(MAX_COPY_WAIT_TIME));
		}
		catch (Exception e){
			String errorMessage = "Exception in reading the required properties.";
			logger.error(errorMessage, e);
			handleFailure(errorMessage,fileInfo);
			return;
		}
		ProcessUtil2 processUtil = ProcessUtil2.newInstance();
        String filePath = fileInfo.getAbsolutePath();
        File directory = new File(filePath);

        // Plain files end here without a nack.
        if (!directory.isDirectory()) {
        	logger.info(filePath + " is not a directory.  Ignoring.");
            return;
        }
		if(!processUtil.waitTillFileCopyComplete(filePath, threadSleepTime, maxCopyTime)){
            String errorMessage = "File not found or file access exception or timeout exceeded when waiting for file copy completion for: "+filePath;
            logger.error(errorMessage);
            handleFailure(errorMessage,fileInfo);
            return;
        }
        WorkflowMessage message = null;
        try{
        	message = prepareMessage(fileInfo);
        }
        catch(Exception e){
        	String errorMessage = "Exception while preparing WPCL message to send to Workflow System for file: "+filePath;
            logger.error(errorMessage, e);
            // The nack text adds the exception's own message to what is logged.
            handleFailure(errorMessage+", failure reason: "+e.getMessage(),fileInfo);
            return;
        }
        // prepareMessage returns null if the path stopped being a directory after the earlier
        // check; such a path is then ignored like any other non-directory.
        if (message == null) {
        	logger.info(filePath + " is no longer a directory.  Ignoring.");
            return;
        }
        logger.debug("Message Created is "+message.getPayload());
        //Send the message
        try{
        	Dispatcher.send(message);
        }catch(Exception e){
        	String errorMessage = "Unable to send message to WatchPoint for file: "+filePath;
        	logger.error(errorMessage, e);
        	handleFailure(errorMessage+", failure reason: "+e.getMessage(),fileInfo);
        }
	}

	/**
	 * Deleting a directory only logs the event.
	 */
	@Override
	public void fileDeleted(FileInfo fileInfo) {
		logger.info("File deleted event called for: " +fileInfo.getAbsolutePath());
		
	}

	@Override
	public void fileUpdated(FileInfo fileInfo) {
		logger.info("File updated event called for: " +fileInfo.getAbsolutePath());
		
	}

	private WorkflowMessage prepareMessage(FileInfo fileInfo) 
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
		// A null or blank command name leaves the message without a command.
		if(commandName != null && commandName.trim().length() > 0){
			WPCLCommand command = new WPCLCommand(commandName);
			command.setParameters(getMessageParameters(COMMAND_PARAMETER_PREFIX));
			message.setCommand(command);
		}
		message.setPayload(new WorkflowPayload());
		// Each messageParameter. entry is added under its key with the prefix removed, before
		// filePath and fileName are set.
		Map<String, String> msgParameters = getMessageParameters(MESSAGE_PARAMETER_PREFIX);
		for (String key : msgParameters.keySet()){
			message.putValue(key, msgParameters.get(key));
		}
		File f = new File(fileInfo.getAbsolutePath());
		if (f.isDirectory()) {
		    StringBuilder sb = new StringBuilder();
		    for(File file : f.listFiles()) {
		    	sb.append(file.getAbsolutePath());
		    	sb.append(",");
		    }
		    // Drop the trailing separator
		    if (sb.length() > 0) {
		    	sb.setLength(sb.length() - 1);
		    }
            //Add one of the message parameter.
		    message.putValue("filePath", fileInfo.getAbsolutePath());
		    message.putValue("fileName", fileInfo.getName());
		    message.setSource(new HTTPDevice(getProperty(SOURCE_URL)));
            return message;
        }
        else
        {
            logger.debug("Not a directory.  Ignoring.");
        }
        return null;
	}

	/**
	 * Example: with the prefix "messageParameter.", the entry "messageParameter.site"="A" becomes
	 * "site"="A"; keys without the prefix are left out.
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
	 * If the path is no longer a directory, prepareMessage returns null and the setType call then
	 * throws. The catch logs that and no nack goes out, for instance when the copy wait failed
	 * because the directory disappeared.
	 */
	private void handleFailure(String errorMessage, FileInfo fileInfo){
		logger.debug("Sending Failure message to Workflow");
		try{
			WorkflowMessage message = prepareMessage(fileInfo);
			message.setType(WorkflowMessage.MessageType.nack);
			message.putValue("error-message", errorMessage);
			Dispatcher.send(message);
		}
		catch(Exception e){
			logger.error("Exception while sending  Failure messsage to Workflow", e);
		}
	}
	/**
	 * Looks the name up in the WatchfolderProperties singleton on each call.
	 */
	private String getProperty(String propertyName) throws InvalidPropertiesFormatException, IOException{
		return WatchfolderProperties.getInstance().getProperty(propertyName);
	}
}
