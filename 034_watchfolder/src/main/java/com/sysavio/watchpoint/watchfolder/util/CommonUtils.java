/*
 * Builds a workflow notification message for a detected file and sends it through Dispatcher. The
 * caller's parameter map drives the message: "messageUID" picks the UID, "command" names an
 * optional command, and keys with the two prefixes become command parameters or message values. If
 * preparing or sending fails, handleFailure builds the message again, marks it nack with the error
 * text and sends it. Failures there are only logged. The remaining static helpers split file names
 * at their last dot and turn delimited strings into distinct tokens.
 */
package com.sysavio.watchpoint.watchfolder.util;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.watchfolder.core.FileInfo;
import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowPayload;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Common utility methods.
 */
public class CommonUtils {
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(CommonUtils.class));
	
	public static final String THREAD_SLEEP_TIME = "ThreadSleepTime";

	public static final String MAX_COPY_WAIT_TIME = "MaxCopyWaitTime";

	public static final String DEFAULT_ROUTING_DIR = "DefaultInteralWatchfolder";
	
	private static final String SOURCE_URL = "SourceURL";
	
	private static final String DPS_MESSAGE_UID = "DefaultProcess.MessageUID";
	
	/**
	 * A key such as "commandParameter.priority" is passed to the command as "priority";
	 * MESSAGE_PARAMETER_PREFIX works the same way for message values.
	 */
	private static final String COMMAND_PARAMETER_PREFIX = "commandParameter.";
	public static final String MESSAGE_PARAMETER_PREFIX = "messageParameter.";
	
	private static final String COMMAND_NAME_PARAMETER = "command";
	/**
	 * When present in the parameter map, this overrides the UID read from the
	 * DefaultProcess.MessageUID property.
	 */
	private static final String MESSAGE_UID_PARAMETER = "messageUID";


	private static final String COMMA = ",";
	
	private CommonUtils() {}
	
	/**
	 * Sends message to Workflow system.
	 */
	public static void sendmessage(FileInfo fileInfo, Map<String, String> parameterList) {
		WorkflowMessage message = null;
		try {
			// When preparation throws, a nack is attempted and the method returns, so
			// Dispatcher.send is never reached with a null message.
			message = prepareMessage(fileInfo, parameterList);
		}
		catch(Exception e) {
			String errorMessage = "Exception while preparing WPCL message to send to Workflow System for file: " + fileInfo.getAbsolutePath();
			logger.error(errorMessage, e);
			handleFailure(errorMessage+", failure reason: "+ e.getMessage(), fileInfo, parameterList);
			return;
		}
		
		try {
			Dispatcher.send(message);
		}
		catch(Exception e) {
			logger.error("Unable to send message to WatchPoint.", e);
			// The failure text passed on includes the file path and the exception message, and
			// ends up as the nack's "error-message" value.
			handleFailure("Unable to send message to WatchPoint for file: " + fileInfo.getAbsolutePath() + ", failure reason: " + e.getMessage(), fileInfo, parameterList);
		}
	}
	
	/**
	 * Creates WorkflowMessage based on file and parameter list.
	 * 
	 */
	private static WorkflowMessage prepareMessage(FileInfo fileInfo, Map<String, String> parameterList) throws IOException {
		WorkflowMessage message = null;
		String uidValue = parameterList.get(MESSAGE_UID_PARAMETER);
		if(uidValue == null)
			uidValue = getProperty(DPS_MESSAGE_UID);
		
	    // A fixed fallback is only used when the caller gives no "messageUID" entry; otherwise the
	    // caller's value wins.
	    IMessageUID messageUID = new MessageUIDImpl(uidValue);
	    message = new WorkflowMessage(messageUID, WorkflowMessage.MessageType.notification);
	    
		String commandName = parameterList.get(COMMAND_NAME_PARAMETER);
		// A missing, empty or whitespace-only command name leaves the message without a command.
		if(commandName != null && commandName.trim().length() > 0) {
			WPCLCommand command = new WPCLCommand(commandName);
			command.setParameters(getMessageParameters(COMMAND_PARAMETER_PREFIX, parameterList));
			message.setCommand(command);
		}
		
		message.setPayload(new WorkflowPayload());
		Map<String,String> parameters = getMessageParameters(MESSAGE_PARAMETER_PREFIX, parameterList);
		for(Map.Entry<String, String> entry : parameters.entrySet()) {
			String key = entry.getKey();
			message.putValue(key, parameters.get(key));
		}
		
	    // These two values are put after the prefixed message parameters.
	    message.putValue("filePath", fileInfo.getAbsolutePath());
	    message.putValue("fileName", fileInfo.getName());
	    // Reading the SourceURL property can throw IOException, which sendmessage and
	    // handleFailure both catch.
	    message.setSource(new HTTPDevice(getProperty(SOURCE_URL)));
	    
	    return message;
	}
	
	/**
	 * Returns parameters that start with the specified prefix.
	 * 
	 * @param prefix
	 * @param parameterList
	 * @return
	 */
	public static Map<String, String> getMessageParameters(String prefix, Map<String, String> parameterList) {
		Map<String, String> parameters = new HashMap<String, String>();
		for(Map.Entry<String, String> entry : parameterList.entrySet()) {
			String key = entry.getKey();
			// Keys without the prefix are ignored. With prefix "messageParameter.", the key
			// "messageParameter.priority" yields "priority". If nothing matches, the result is an
			// empty map, not null.
			if(key.startsWith(prefix)) {
				String name = key.substring(prefix.length());
				String value = parameterList.get(key);
				parameters.put(name, value);
			}
		}
		return parameters;
	}
	
	/**
	 * Sends failure message to Workflow system.
	 * 
	 */
	public static void handleFailure(String errorMessage, FileInfo fileInfo, Map<String, String> parameterList) {
		logger.debug("Sending Failure message to Workflow");
		try {
			WorkflowMessage message = prepareMessage(fileInfo, parameterList);
			// Apart from this type and the "error-message" value, the nack has the same UID,
			// command, values and source as the normal message would have.
			message.setType(WorkflowMessage.MessageType.nack);
			message.putValue("error-message", errorMessage);
			Dispatcher.send(message);
		} 
		catch (Exception e) {
			// The exception is not rethrown, so a caller of sendmessage never learns that the
			// failure notice was also lost.
			logger.error("Exception while sending  Failure messsage to Workflow", e);
		}
	}
	
	public static String getProperty(String propertyName) throws IOException {
		return WatchfolderProperties.getInstance().getProperty(propertyName);
	}
	
	/**
	 * Returns the extension of the name.
	 * 
	 */
	public static String getExtension(String name) {
		if(name != null) {
			// "clip.v2.mov" gives "mov", "clip." gives "", and a name with no dot gives null.
			int index = name.lastIndexOf('.');
			if(index != -1)
				return name.substring(index+1);
		}
		return null;
	}
	
	/**
	 * Returns the name without extension.
	 * 
	 */
	public static String getName(String name) {
		if(name != null) {
			int index = name.lastIndexOf('.');
			// "clip.v2.mov" gives "clip.v2", and a name with no dot is returned unchanged.
			return (index == -1) ? name : name.substring(0, index);
		}
		return null;
	}

	/**
	 * Splits the input string using delimiter and returns the distinct
	 * non-empty tokens as an array, or null if there are none.
	 * 
	 * @param value	The input string to be tokenized
	 * @param delimiter	The delimiter used to tokenize.
	 * @return
	 */
	public static String[] toArray(String value, String delimiter) {
		if(value != null && value.length()>0) {
			// split treats the delimiter as a regular expression. With "," the input "a, b,,a"
			// gives the tokens a and b, in no fixed order because a HashSet collects them.
			String[] splittedTags = value.split(delimiter);
			Set<String> tags = new HashSet<String>();
			for(int i = 0; i < splittedTags.length; i++) {
				String currentTag = splittedTags[i].trim();
				if(currentTag.length() > 0)
					tags.add(currentTag);
			}
			
			if(tags.size() > 0)
				return tags.toArray(new String[tags.size()]);
		}
		
		return null;
	}
}
