/*
 * Handles file-created events from a watched folder: it reads the poll interval and maximum wait
 * from the shared watchfolder properties, waits until the file stops changing, checks the name
 * against a pattern that captures a provider id and an asset id, and then dispatches a workflow
 * notification describing the file. Property errors, copy timeouts and message preparation or send
 * errors each become a nack message carrying the error text. A name that fails the pattern instead
 * moves the file to a failure directory, and no message is sent. Messages are built from the
 * constructor's parameter map, whose prefixed keys become command and message parameters. Deleted
 * and updated events are only logged.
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
import com.sysavio.workflow.message.util.Marshaller;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.InvalidPropertiesFormatException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPMessage;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class LooseContentWatchfolderProcess implements IProcess{
	private static final Logger logger = Logger.getLogger(LooseContentWatchfolderProcess.class);
	private static final String SOURCE_URL = "SourceURL";
	private static final String DPS_MESSAGE_UID = "DefaultProcess.MessageUID";
	private static final String THREAD_SLEEP_TIME = "ThreadSleepTime";
	private static final String MAX_COPY_WAIT_TIME = "MaxCopyWaitTime";
	private static final String COMMAND_PARAMETER_PREFIX =  "commandParameter.";
	private static final String MESSAGE_PARAMETER_PREFIX = "messageParameter.";
	private static final String COMMAND_NAME_PARAMETER = "command";
	private static final String MESSAGE_UID_PARAMETER = "messageUID";
	private static final String MESSAGE_PARAM_PROVIDER_ID = "providerId";
	private static final String MESSAGE_PARAM_IS_LOOSE_CONTENT = "isLooseContent";
	private static final String MESSAGE_PARAM_FILE_PATH = "filePath";
	private static final String MESSAGE_PARAM_FILE_NAME = "fileName";
	private static final String INTERNAL_FAILURE_DIR = "failureDir";
	private static final String INTERNAL_DEFAULT_FAILURE_PATH = "/content/data/failed";
	private static final String LOOSE_FILE_NAME_PATTERN = "looseFileNamePattern";
	private static final String DEFAULT_FILE_NAME_PATTERN = "(?i)pid-(.+)-(?i)aid-(.+)\\.(tar|jpg|bmp)";
	/**
	 * Set only by the map constructor; the no-argument constructor leaves this and parameterList
	 * null, and the event-handling methods dereference both.
	 */
	private Pattern filePattern = null;
	private String fileNamePatternStr = "";
	private Map<String, String>  parameterList;

	public LooseContentWatchfolderProcess() {

	}

	/**
	 * The map must be non-null. A configured pattern is compiled as given, so invalid syntax makes
	 * construction throw. With the default, "pid-acme-aid-42.jpg" yields group 1 "acme" and group
	 * 2 "42"; because the groups are greedy, "pid-a-aid-b-aid-c.tar" yields "a-aid-b" and "c".
	 */
	public LooseContentWatchfolderProcess(Map<String, String> parameterList) {
		this.parameterList = parameterList;
		fileNamePatternStr = this.parameterList.get(LOOSE_FILE_NAME_PATTERN);
		if(!StringUtils.isEmpty(fileNamePatternStr)) {
			filePattern = Pattern.compile(fileNamePatternStr);
		}
		else {
			fileNamePatternStr = DEFAULT_FILE_NAME_PATTERN;
			logger.warn("There is no \"" + LOOSE_FILE_NAME_PATTERN + "\" property or porperty value is blank in parameter list, default file name pattern: \"" + fileNamePatternStr + "\" will be taken into use.");
			filePattern = Pattern.compile(fileNamePatternStr);
		}
	}

	@Override
	public void fileCreated(FileInfo fileInfo) {
		logger.info("File created event called for: " + fileInfo.getAbsolutePath());
		String filePath = fileInfo.getAbsolutePath();
		int threadSleepTime;
		int maxCopyTime;
		try {
			// Both values are in seconds, because ProcessUtil2 multiplies them by 1000. A missing
			// property reaches parseInt as null and throws, so it lands here as a nack.
			threadSleepTime = Integer.parseInt(getProperty(THREAD_SLEEP_TIME));
			maxCopyTime = Integer.parseInt(getProperty(MAX_COPY_WAIT_TIME));
		}
		catch(Exception e) {
			String errorMessage = "Exception in reading the required properties.";
			logger.error(errorMessage, e);
			e.printStackTrace();
			handleFailure(errorMessage, fileInfo);
			return;
		}
		ProcessUtil2 processUtil =  ProcessUtil2.newInstance();
		// Blocks this thread for up to about maxCopyTime seconds plus one sleep interval. It
		// returns false for a missing file, a timeout or an interrupt.
		if(!processUtil.waitTillFileCopyComplete(filePath, threadSleepTime, maxCopyTime)) {
			String errorMessage = "File not found or file access exception or timeout exceeded when waiting for file copy completion for: " + filePath;
			logger.error(errorMessage);
			handleFailure(errorMessage, fileInfo);
			return;
		}
		// The name is checked only after the file is stable, and this is the one failure path that
		// moves the file instead of sending a nack.
		if(!this.isValidLooseFileName(fileInfo)) {
			logger.error("The loose file name: \"" + fileInfo.getName() + "\" is not valid. Please follow the correct file name pattern " + this.fileNamePatternStr);
			moveToFailureDir(fileInfo);
			return;
		}
		sendMessage(fileInfo);

	}

	/**
	 * The target is the failure directory plus the file's own name. An existing file there is
	 * deleted first, because Commons IO moveFile refuses an existing destination. A failed move is
	 * only logged, so the file can stay where it was.
	 */
	private void moveToFailureDir(FileInfo fileInfo) {
		String failureDir = this.parameterList.get(INTERNAL_FAILURE_DIR);
		String originalPath = fileInfo.getAbsolutePath();
		if (StringUtils.isEmpty(failureDir)) {
			logger.warn("There is no \"" + INTERNAL_FAILURE_DIR + "\" property or property value is blank in parameter list! Default failure folder \"" + INTERNAL_DEFAULT_FAILURE_PATH + "\" will be taken into use");
			failureDir = INTERNAL_DEFAULT_FAILURE_PATH;
		}
		File srcFile = new File(originalPath);
		File destFile = new File(failureDir + File.separator + srcFile.getName());
		try {
			if(destFile.exists()) {
				destFile.delete();
			}
			FileUtils.moveFile(srcFile, destFile);
		}
		catch (IOException e) {
			logger.error("Moving file: " +  fileInfo.getAbsolutePath() + " to failure folder encountered error!",e);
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

	private String getProperty(String propertyName) throws InvalidPropertiesFormatException, IOException {
		return WatchfolderProperties.getInstance().getProperty(propertyName);
	}

	/**
	 * Builds the same message as a success, switches it to nack and adds the error text. Any
	 * exception, including one from prepareMessage itself, is logged and swallowed, so no nack is
	 * sent in that case and the caller continues.
	 */
	private void handleFailure(String errorMessage, FileInfo fileInfo) {
		logger.debug("Sending Failure message to Workflow");
		try {
			WorkflowMessage message =  prepareMessage(fileInfo);
			message.setType(WorkflowMessage.MessageType.nack);
			message.putValue("error-message", errorMessage);
			Dispatcher.send(message);
		}
		catch (Exception e) {
			logger.error("Exception while sending  Failure messsage to Workflow",e);
		}
	}

	/**
	 * The UID comes from the "messageUID" parameter, or else from the DefaultProcess.MessageUID
	 * property. A command is attached only when "command" is non-blank. The fixed keys are put
	 * after the configured message parameters. On failure paths that run before validation, the
	 * provider id may be "" because the name did not match.
	 */
	private WorkflowMessage prepareMessage(FileInfo fileInfo) throws InvalidPropertiesFormatException, IOException {
		WorkflowMessage message = null;
		String uidValue = parameterList.get(MESSAGE_UID_PARAMETER);
		if (uidValue == null) {
			uidValue = getProperty(DPS_MESSAGE_UID);
		}
		IMessageUID messageUID = new MessageUIDImpl(uidValue);
		message =  new WorkflowMessage(messageUID, WorkflowMessage.MessageType.notification);
		String commandName = parameterList.get(COMMAND_NAME_PARAMETER);
		if ((commandName != null) && (commandName.trim().length() > 0)) {
			WPCLCommand command = new WPCLCommand(commandName);
			command.setParameters(getMessageParameters(COMMAND_PARAMETER_PREFIX));
			message.setCommand(command);
		}
		message.setPayload(new WorkflowPayload());
		Map<String,String> parameters = getMessageParameters(MESSAGE_PARAMETER_PREFIX);
		for (String key : parameters.keySet()) {
			message.putValue(key, parameters.get(key));
		}
		String providerId = this.extractProviderId(fileInfo.getName());
		message.putValue(MESSAGE_PARAM_PROVIDER_ID, providerId);
		message.putValue(MESSAGE_PARAM_IS_LOOSE_CONTENT, "true");
		message.putValue(MESSAGE_PARAM_FILE_PATH, fileInfo.getAbsolutePath());
		message.putValue(MESSAGE_PARAM_FILE_NAME, fileInfo.getName());
		message.setSource(new HTTPDevice(getProperty(SOURCE_URL)));
		return message;
	}

	/**
	 * Strips the prefix from every matching key, for example "messageParameter.region"="eu"
	 * becomes "region"="eu". A key equal to the bare prefix yields an empty name.
	 */
	private Map<String,String> getMessageParameters(String prefix) {
		Map<String,String> parameters = new HashMap<String,String>();
		for (String key : parameterList.keySet()) {
			if (key.startsWith(prefix)) {
				String name = key.substring(prefix.length());
				String value = parameterList.get(key);
				parameters.put(name, value);
			}
		}
		return parameters;
	}

	private void sendMessage(FileInfo fileInfo) {
		WorkflowMessage message = null;
		try {
			message = prepareMessage(fileInfo);
		}
		catch (Exception e) {
			String errorMessage = "Exception while preparing WPCL message to send to Workflow System for file: " + fileInfo.getAbsolutePath();
			logger.error(errorMessage, e);
			handleFailure(errorMessage + ", failure reason: " + e.getMessage(), fileInfo);
			return;
		}

		// A logging error is only reported, so debug output can never stop the send below.
		if (logger.isDebugEnabled()) {
			try {
				logMessage(message);
			}
			catch (Exception e) {
				logger.error("Tried to log down the message, but error occurred.", e);
			}
		}
		try {
			Dispatcher.send(message);
		}
		catch (Exception e) {
			String errorMessage = "Unable to send message to WatchPoint for file: " + fileInfo.getAbsolutePath();
			logger.error(errorMessage, e);
			handleFailure(errorMessage + ", failure reason: " + e.getMessage(), fileInfo);
		}
	}

	/**
	 * Marshals the message to DOM, places it in a SOAP body and writes the envelope into an
	 * in-memory stream for the debug log.
	 */
	private void logMessage(WorkflowMessage message) throws Exception {
		Document doc = Marshaller.newMarshaller().marshal(message);
		SOAPMessage soapMsg = MessageFactory.newInstance().createMessage();
		MimeHeaders headers = soapMsg.getMimeHeaders();
		headers.addHeader("SOAPAction", "");
		SOAPBody requestBody = soapMsg.getSOAPBody();
		requestBody.addDocument(doc);
		OutputStream msgContent = new OutputStream() {
			private StringBuilder string = new StringBuilder();
			@Override
			public void write(int b) throws IOException {
				// Each written byte is appended as one char, so the log shows raw bytes one
				// character each.
				this.string.append((char) b);
			}
			@Override
			public String toString() {
				return this.string.toString();
			}
		};
		soapMsg.writeTo(msgContent);
		logger.debug("=== Message content: " + msgContent.toString());
	}

	/**
	 * Requires a full-name match (matches, not find) and non-empty groups 1 and 2. A configured
	 * pattern with fewer than two groups makes group(2) throw IndexOutOfBoundsException.
	 */
	private boolean isValidLooseFileName(FileInfo fileInfo) {
		Matcher matcher = filePattern.matcher(fileInfo.getName());
		String providerId = "";
		String assetId = "";
		if (matcher.matches()) {
			providerId = matcher.group(1);
			assetId = matcher.group(2);
		}
		if(StringUtils.isEmpty(providerId) || StringUtils.isEmpty(assetId)){
			return false;
		}
		else {
			return true;
		}

	}

	/**
	 * Runs the same pattern again and returns group 1, or "" when the whole name does not match.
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
