/*
 * Handles files dropped into a watched folder whose names fit a provider/asset pattern, and turns
 * each one into a workflow notification. fileCreated reads the wait settings and waits until the
 * file copy is complete, then checks the name against filePattern. A name that does not match is
 * moved to the failure directory; a matching one is built by prepareMessage and sent with
 * Dispatcher.send. A failure while reading settings, waiting, building or sending produces a nack,
 * which prepareMessage also builds and which carries an error-message value. The constructor's map
 * supplies the pattern, failure directory, message UID, command and prefixed extra parameters,
 * while global settings come from WatchfolderProperties.
 */
package com.sysavio.watchpoint.watchfolder.processes;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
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
import com.sysavio.workflow.message.util.MarshalException;
import com.sysavio.workflow.message.util.Marshaller;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * This process will be invoked for any new file created; This class looks for file name with pattern - PID-AID.xxx
 * then create a workflow message and send message to WatchPoint. 
 * 
 */
public class LooseContentWatchfolderProcess implements IProcess{

	private static final Logger logger = new TitleWoContextLogger(Logger
			.getLogger(LooseContentWatchfolderProcess.class));
	
	private static final String SOURCE_URL                 = "SourceURL";
	
	private static final String DPS_MESSAGE_UID            =  "DefaultProcess.MessageUID";
	private static final String THREAD_SLEEP_TIME          =  "ThreadSleepTime";
	private static final String MAX_COPY_WAIT_TIME         =  "MaxCopyWaitTime";
		
	private static final String COMMAND_PARAMETER_PREFIX     = "commandParameter.";
	private static final String MESSAGE_PARAMETER_PREFIX     = "messageParameter.";
	private static final String COMMAND_NAME_PARAMETER       = "command";
	private static final String MESSAGE_UID_PARAMETER        = "messageUID";
		
	private static final String MESSAGE_PARAM_PROVIDER_ID         = "providerId";
	private static final String MESSAGE_PARAM_IS_LOOSE_CONTENT    = "isLooseContent";
	private static final String MESSAGE_PARAM_FILE_PATH           = "filePath";
	private static final String MESSAGE_PARAM_FILE_NAME           = "fileName";
	
	// configuration names...
	private static final String INTERNAL_FAILURE_DIR                    	= "failureDir";
	private static final String INTERNAL_DEFAULT_FAILURE_PATH 				= "/content/data/failed";
		
	private static final String LOOSE_FILE_NAME_PATTERN                 	= "looseFileNamePattern";
	/**
	 * The pattern is case-insensitive: group 1 is the provider id, group 2 the asset id and group
	 * 3 the extension (tar, jpg or bmp). For "PID-abc-AID-42.tar", group 1 is "abc" and group 2 is
	 * "42". Because the first .+ is greedy, "pid-a-b-aid-7.jpg" yields provider id "a-b".
	 */
	private static final String DEFAULT_FILE_NAME_PATTERN 					= "(?i)pid-(.+)-(?i)aid-(.+)\\.(tar|jpg|bmp)";
	/**
	 * Compiled once in the constructor and shared by isValidLooseFileName and extractProviderId,
	 * so validation and extraction apply the same rule.
	 */
	private	Pattern filePattern					= null;		
	private String fileNamePatternStr           = "";
		
	private Map<String, String> parameterList;	
	
	/**
	 * Leaves parameterList and filePattern unset; only the map constructor initialises them.
	 */
	public LooseContentWatchfolderProcess() {
		
	}
	
	public LooseContentWatchfolderProcess(Map<String, String> parameterList) {
		this.parameterList = parameterList;
		// A missing or empty value falls back to the default pattern. An invalid expression makes
		// Pattern.compile throw PatternSyntaxException out of the constructor.
		fileNamePatternStr = this.parameterList.get(LOOSE_FILE_NAME_PATTERN);
		
		if (!StringUtils.isEmpty(fileNamePatternStr)) {
			filePattern = Pattern.compile(fileNamePatternStr);
		} else {
			fileNamePatternStr = DEFAULT_FILE_NAME_PATTERN;
			logger.warn("There is no \"" + LOOSE_FILE_NAME_PATTERN + "\" property or porperty value is blank in parameter list, default file name pattern: \"" + fileNamePatternStr + "\" will be taken into use.");
			filePattern = Pattern.compile(fileNamePatternStr);
		}
		
	}
	
	@Override
	public void fileCreated(FileInfo fileInfo) {
		logger.info("File created event called for: " + fileInfo.getAbsolutePath());
		String filePath = fileInfo.getAbsolutePath();
		
		/** Retrieving Process level properties **/
		int threadSleepTime;
		int maxCopyTime;

		try {
			// Both values must parse as integers. A missing property or non-numeric text lands in
			// the catch, which sends a nack and returns before the file is touched.
			threadSleepTime       = Integer.parseInt(getProperty(THREAD_SLEEP_TIME));
			maxCopyTime           = Integer.parseInt(getProperty(MAX_COPY_WAIT_TIME));
		} catch(Exception e) {
			String errorMessage = "Exception in reading the required properties.";
			logger.error(errorMessage, e);
			handleFailure(errorMessage, fileInfo);
			return;
		}
		
		ProcessUtil2 processUtil = ProcessUtil2.newInstance();
		
		// A false result covers a missing file, an access error or the wait timing out. The file
		// is left where it is and only a nack is sent.
		if (! processUtil.waitTillFileCopyComplete(filePath, threadSleepTime, maxCopyTime)) {
			String errorMessage = "File not found or file access exception or timeout exceeded when waiting for file copy completion for: " + filePath;
			logger.error(errorMessage);	
			handleFailure(errorMessage, fileInfo);					
			return;
		}
		
		// An invalid name sends nothing to the workflow; only the error log and the move record
		// it.
		if ( ! isValidLooseFileName(fileInfo) ) {
			logger.error("The loose file name: \"" + fileInfo.getName() +
					     "\" is not valid. Please follow the correct file name pattern " + fileNamePatternStr);
			moveToFailureDir(fileInfo);
		} else {
			sendMessage(fileInfo);
		}		
	}

	/**
	 * Move the source file to the failure directory.
	 * @param fileInfo
	 */
	private void moveToFailureDir(FileInfo fileInfo) {
		String failureDir = parameterList.get(INTERNAL_FAILURE_DIR);
		String originalPath = fileInfo.getAbsolutePath();
		
		if (StringUtils.isEmpty(failureDir)) {
			logger.warn("There is no \"" + INTERNAL_FAILURE_DIR + "\" property or property value is blank in parameter list! Default failure folder \"" + INTERNAL_DEFAULT_FAILURE_PATH + "\" will be taken into use");
			failureDir = INTERNAL_DEFAULT_FAILURE_PATH;
		}
		
		File srcFile = new File(originalPath);
		// The file keeps its own name under the failure directory.
		File destFile = new File(failureDir + File.separator + srcFile.getName());
		try {
			// FileUtils.moveFile refuses to overwrite an existing destination, so an earlier
			// failed file with the same name is deleted first and the newest one replaces it.
			Files.deleteIfExists(destFile.toPath());
			FileUtils.moveFile(srcFile, destFile);
		} catch (IOException e) {
			// A failed move is only logged, and the file then stays in the watched folder.
			logger.error("Moving file: " + fileInfo.getAbsolutePath() + " to failure folder encountered error!", e);
		}
	}

	@Override
	public void fileDeleted(FileInfo fileInfo) {
		logger.info("File deleted event called for: " + fileInfo.getAbsolutePath());

	}

	@Override
	public void fileUpdated(FileInfo fileInfo) {
		logger.info("File updated event called for: " + fileInfo.getAbsolutePath());

	}

	private String getProperty(String propertyName) throws IOException {
		return WatchfolderProperties.getInstance().getProperty(propertyName);
	}
	
	/**
	 * Builds the nack from the same fields as a normal notification, so it carries the file's path
	 * and providerId. For a name that does not match the pattern, providerId is "". Any exception,
	 * including one from prepareMessage, is logged and swallowed.
	 */
	private void handleFailure(String errorMessage, FileInfo fileInfo) {
		logger.debug("Sending Failure message to Workflow");
		WorkflowMessage message;		
		try {
			message = prepareMessage(fileInfo);
			message.setType(WorkflowMessage.MessageType.nack);
			message.putValue("error-message", errorMessage);
			Dispatcher.send(message); 
		} catch (Exception e) {
			logger.error("Exception while sending  Failure messsage to Workflow", e);
		}		
	}
	
	/**
	 * Preparing the WorkFlowMessage to be send to WatchPoint.
	 * 
	 * @param fileInfo
	 * @return
	 * @throws IOException 
	 */
	private WorkflowMessage prepareMessage(FileInfo fileInfo) throws IOException {
		WorkflowMessage message = null;
		
		// A messageUID entry in the parameter map wins over the global DefaultProcess.MessageUID
		// property. Only a missing key falls back; an empty string is used as it is.
		String uidValue = parameterList.get(MESSAGE_UID_PARAMETER);
		if (uidValue == null) {
			//Use default value
			uidValue = getProperty(DPS_MESSAGE_UID);
		}
		
		IMessageUID messageUID = new MessageUIDImpl(uidValue);
		message = new WorkflowMessage(messageUID, WorkflowMessage.MessageType.notification);
		
		String commandName = parameterList.get(COMMAND_NAME_PARAMETER);
		
		// The command is optional, and a blank or whitespace-only name leaves the message without
		// one. Its parameters are the map keys starting with "commandParameter.", with that prefix
		// removed.
		if (commandName != null && commandName.trim().length() > 0) {
			WPCLCommand command = new WPCLCommand(commandName);
			command.setParameters(getMessageParameters(COMMAND_PARAMETER_PREFIX));
			message.setCommand(command);
		}
		
		message.setPayload(new WorkflowPayload());
		
		/** Adding Message Parameters along with values**/
		Map<String, String> parameters = getMessageParameters(MESSAGE_PARAMETER_PREFIX);
		
		// Configured message parameters are put in first, and the four fixed values below are
		// written after them.
		for(Map.Entry<String, String> entry: parameters.entrySet())
		{
			message.putValue(entry.getKey(), parameters.get(entry.getKey()));
		}
		
		// Returns an empty string when the name does not match; on the success path the name has
		// already passed isValidLooseFileName.
		String providerId = extractProviderId(fileInfo.getName());
		
		message.putValue(MESSAGE_PARAM_PROVIDER_ID, providerId);
		message.putValue(MESSAGE_PARAM_IS_LOOSE_CONTENT, "true");
		message.putValue(MESSAGE_PARAM_FILE_PATH, fileInfo.getAbsolutePath());
		message.putValue(MESSAGE_PARAM_FILE_NAME, fileInfo.getName());
		
		// SourceURL comes from the global WatchfolderProperties, not from the parameter map.
		message.setSource(new HTTPDevice(getProperty(SOURCE_URL)));
		return message;
	}
	
	/**
	 * Copies each map entry whose key starts with prefix, cutting the prefix off, so
	 * "messageParameter.region"="eu" becomes "region"="eu". A key equal to the prefix gives an
	 * empty name, and the result is an empty map when nothing matches.
	 */
	private Map<String, String> getMessageParameters(String prefix){		
		Map<String, String> parameters = new HashMap<String, String>();
		
		for(Map.Entry<String, String> parameter: parameterList.entrySet())
		{
			String key=parameter.getKey();
			if(key.startsWith(prefix))
			{
				String name=key.substring(prefix.length());
				String value=parameterList.get(key);
				parameters.put(name, value);
			}
		}
		
		return parameters;		
	}

	/**
	 * Prepare the WPCL message and send the same to Work Flow.
	 * 
	 * @param fileInfo
	 */
	private void sendMessage(FileInfo fileInfo) {
		
		WorkflowMessage message = null;
		
		try {
			message = prepareMessage(fileInfo);			
		} catch (Exception e) {
			String errorMessage = "Exception while preparing WPCL message to send to Workflow System for file: "+ fileInfo.getAbsolutePath();
			logger.error(errorMessage, e);
			handleFailure(errorMessage + ", failure reason: " + e.getMessage(), fileInfo);
			return;
		} 
		// Serialising the message is extra work, so it happens only at debug level. A logging
		// error is caught so that it cannot stop the send below.
		if (logger.isDebugEnabled()) {
			try {
				logMessage(message);
			} catch(Exception e) {
				logger.error("Tried to log down the message, but error occurred.", e);
			}
		}
		
		try {
			Dispatcher.send(message);
		} catch (Exception e) {
			String errorMessage = "Unable to send message to WatchPoint for file: " + fileInfo.getAbsolutePath();
			logger.error(errorMessage, e);
			handleFailure(errorMessage + ", failure reason: " + e.getMessage(), fileInfo);
		}
	}
	
	/**
	 * Log down the WatchFolder message into log file.
	 * 
	 * @param message
	 * @throws SOAPException
	 * @throws MarshalException
	 * @throws IOException
	 */
	private void logMessage(WorkflowMessage message) throws SOAPException, MarshalException, IOException {
		// Marshals the message to a DOM document, places it in a SOAP body and writes the whole
		// envelope into an in-memory stream whose text is then logged; the WorkflowMessage itself
		// is not changed.
		Document doc = Marshaller.newMarshaller().marshal(message);
		
		SOAPMessage soapMsg = MessageFactory.newInstance().createMessage();
		MimeHeaders headers = soapMsg.getMimeHeaders();
		headers.addHeader("SOAPAction", "");

		SOAPBody requestBody = soapMsg.getSOAPBody();
	    requestBody.addDocument(doc);		
	    
		// collect the serialized message as text
		OutputStream msgContent = new OutputStream(){
			private StringBuilder string = new StringBuilder();
			
			@Override
			public void write(int b) throws IOException {
				// Each written byte is appended as one char.
				this.string.append((char) b );
			}
			
			@Override
			public String toString(){
				return this.string.toString();
			}
		};
		soapMsg.writeTo(msgContent);
		
		logger.debug("=== Message content: " + msgContent.toString());
	}
	
	/**
	 * Returns true only when the whole name matches and both groups are non-empty. A configured
	 * pattern needs at least two groups, or group(2) throws IndexOutOfBoundsException; an optional
	 * group that did not take part returns null, which isNotEmpty treats as empty.
	 */
	private boolean isValidLooseFileName(FileInfo fileInfo) {
		Matcher matcher = filePattern.matcher(fileInfo.getName());
		
		String providerId     = "";
		String assetId        = "";

		if (matcher.matches()) {
			providerId     = matcher.group(1);
			assetId        = matcher.group(2);
		}
		
		return StringUtils.isNotEmpty(providerId) &&
			   StringUtils.isNotEmpty(assetId);
	}
	
	/**
	 * Return providerId by parsing the loose file name base on defined pattern - PID-AID.xxx .
	 * Return empty string if the file name is not valid.
	 * 
	 * @param fileName
	 * @return
	 */
	private String extractProviderId(String fileName) {
		String result = "";
		
		Matcher m = filePattern.matcher(fileName);
		if (m.matches()) {
			result = m.group(1);
		}
		
		return result;
	}

}
