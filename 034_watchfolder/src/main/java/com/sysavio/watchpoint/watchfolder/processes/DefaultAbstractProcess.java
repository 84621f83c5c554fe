package com.sysavio.watchpoint.watchfolder.processes;

import com.sysavio.watchpoint.watchfolder.core.FileInfo;
import com.sysavio.watchpoint.watchfolder.core.IProcess;
import com.sysavio.watchpoint.watchfolder.util.Dispatcher;
import com.sysavio.watchpoint.watchfolder.util.ProcessUtil;
import com.sysavio.watchpoint.watchfolder.util.WatchfolderProperties;
import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowPayload;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.InvalidPropertiesFormatException;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Base of the processes that report a file to Workflow with a message built from the configured
 * parameters (messageUID, command, commandParameter.*, messageParameter.*, dateFormat), and send a
 * nack when the file cannot be handled.
 */
public abstract class DefaultAbstractProcess implements IProcess {
	private static final Logger logger = Logger.getLogger(DefaultAbstractProcess.class);

	private static final String SOURCE_URL = "SourceURL";
	private static final String DPS_MESSAGE_UID = "DefaultProcess.MessageUID";
	protected static final String THREAD_SLEEP_TIME = "ThreadSleepTime";
	protected static final String MAX_COPY_WAIT_TIME = "MaxCopyWaitTime";

	private static final String COMMAND_PARAMETER_PREFIX = "commandParameter.";
	private static final String MESSAGE_PARAMETER_PREFIX = "messageParameter.";

	private static final String COMMAND_NAME_PARAMETER = "command";
	private static final String MESSAGE_UID_PARAMETER = "messageUID";
	private static final String DATE_FORMAT_PARAMETER = "dateFormat";

	protected Map<String, String> parameterList;

	protected DefaultAbstractProcess() {
	}

	protected DefaultAbstractProcess(Map<String, String> parameterList) {
		this.parameterList = parameterList;
	}

	public void fileDeleted(FileInfo fileInfo) {
		logger.info("File deleted event called for: " + fileInfo.getAbsolutePath());
	}

	public void fileUpdated(FileInfo fileInfo) {
		logger.info("File updated event called for: " + fileInfo.getAbsolutePath());
	}

	/** ThreadSleepTime of watchfolder.properties, in seconds. */
	protected int getThreadSleepTime() throws IOException {
		return Integer.parseInt(getProperty(THREAD_SLEEP_TIME));
	}

	/** MaxCopyWaitTime of watchfolder.properties, in seconds. */
	protected int getMaxCopyWaitTime() throws IOException {
		return Integer.parseInt(getProperty(MAX_COPY_WAIT_TIME));
	}

	/**
	 * Waits until the copy of the file is complete. When it is not (missing file, unreadable
	 * settings or timeout), a nack is sent and false returned.
	 */
	protected boolean checkFileCopyComplete(FileInfo fileInfo) {
		String filePath = fileInfo.getAbsolutePath();
		try {
			if (ProcessUtil.newInstance().waitTillFileCopyComplete(filePath, getThreadSleepTime(), getMaxCopyWaitTime())) {
				return true;
			}
		} catch (Exception e) {
			logger.error("Exception while waiting for file copy completion for: " + filePath, e);
		}
		String errorMessage = "File not found or file access exception or timeout exceeded when waiting "
				+ "for file copy completion for: " + filePath;
		logger.error(errorMessage);
		handleFailure(errorMessage, fileInfo);
		return false;
	}

	/**
	 * Sends the notification message for the file; a message that cannot be built or sent is
	 * reported with a nack.
	 */
	protected void prepareAndSendMessage(FileInfo fileInfo) {
		WorkflowMessage message;
		try {
			message = prepareMessage(fileInfo);
		} catch (Exception e) {
			String errorMessage = "Exception while preparing WPCL message to send to Workflow System for file: "
					+ fileInfo.getAbsolutePath();
			logger.error(errorMessage, e);
			handleFailure(errorMessage + ", failure reason: " + e.getMessage(), fileInfo);
			return;
		}
		logger.debug("Message Created is " + message.getPayload());
		try {
			Dispatcher.send(message);
		} catch (Exception e) {
			logger.error("Unable to send message to WatchPoint.", e);
			handleFailure("Unable to send message to WatchPoint for file: " + fileInfo.getAbsolutePath()
					+ ", failure reason: " + e.getMessage(), fileInfo);
		}
	}

	/**
	 * Prepare a Workflow message based on the configured parameters, to be sent to the WatchPoint System when the
	 * file is notified by the watchfolder.
	 * 
	 * @param fileInfo
	 *            The object containing the file information from which file properties are retrieved for adding to the
	 *            message payload.
	 * @return The Workflow message to be sent to the WatchPoint System.
	 * @throws InvalidPropertiesFormatException
	 *             If the watchfolder properties cannot be read.
	 * @throws IOException
	 *             If the watchfolder properties cannot be read.
	 */
	protected WorkflowMessage prepareMessage(FileInfo fileInfo) throws InvalidPropertiesFormatException, IOException {

		WorkflowMessage message = null;

		// Get the message UID, and create the MessageUID and the Workflow message
		IMessageUID messageUID = new MessageUIDImpl(getMessageUIDValue());
		message = new WorkflowMessage(messageUID, WorkflowMessage.MessageType.notification);

		// Add the command parameter to the Workflow message (if any)
		String commandName = parameterList.get(COMMAND_NAME_PARAMETER);
		// A command is attached only when the name is non-blank. Its parameters come from keys
		// such as "commandParameter.x", with the prefix removed.
		if (commandName != null && commandName.trim().length() > 0) {
			WPCLCommand command = new WPCLCommand(commandName);

			command.setParameters(getMessageParameters(COMMAND_PARAMETER_PREFIX));

			message.setCommand(command);
		}

		// Add the message payload
		message.setPayload(new WorkflowPayload());

		Map<String, String> parameters = getMessageParameters(MESSAGE_PARAMETER_PREFIX);
		
		// Prefixed message parameters are written first so the fixed file fields below overwrite
		// any entry with the same key.
		for (String key : parameters.keySet()) {
			message.putValue(key, parameters.get(key));
		}

		// Add the file information to the payload (overriding file information
		// if it is mentioned in the message parameters)
		message.putValue("filePath", fileInfo.getAbsolutePath());
		// getSize() is a long, so the size is written as its decimal string, e.g. "1048576".
		message.putValue("fileSize", new Long(fileInfo.getSize()).toString());
		message.putValue("fileName", fileInfo.getName());
		message.putValue("fileType", fileInfo.getExtension());
		message.putValue("success", "true");
		
		Date modifiedDate = new Date(fileInfo.getLastModified());
		String formatString = parameterList.get(DATE_FORMAT_PARAMETER);
		// A missing "dateFormat" entry gives SimpleDateFormat a null pattern, which throws and
		// fails message preparation.
		SimpleDateFormat dateFormat = new SimpleDateFormat(formatString);
		message.putValue("lastModified", dateFormat.format(modifiedDate));

		// Get the source URL from the watchfolder to be used as source in the
		// message
		message.setSource(new HTTPDevice(getProperty(SOURCE_URL)));

		return message;
	}

	/**
	 * Retrieve the parameters whose names start with the specified prefix, with the prefix removed from the names.
	 * 
	 * @param prefix
	 *            The prefix to use as a filter for which parameters to return.
	 * 
	 * @return Zero or more parameters that match the specified prefix.
	 */
	private Map<String, String> getMessageParameters(String prefix) {
		// Keys are matched exactly on the prefix. For example, "messageParameter.title" → "title",
		// and an empty remainder becomes the key "".
		Map<String, String> parameters = new HashMap<String, String>();

		for (String key : parameterList.keySet()) {
			// Check if the parameter name starts with the specified prefix
			if (key.startsWith(prefix)) {
				// Extract the parameter name and value
				String name = key.substring(prefix.length());
				String value = parameterList.get(key);
				
				// Add the name and value to the list we will be returning
				parameters.put(name, value);
			}
		}

		return parameters;
	}
	
	/**
	 * Handle a failure/error condition by sending an error message to Workflow.
	 * 
	 * @param errorMessage Information about the error that occurred.
	 * @param fileInfo The object containing the file information of the file for which error occurred.
	 */
	protected void handleFailure(String errorMessage, FileInfo fileInfo) {

		logger.debug("Sending Failure message to Workflow");
		try {
			WorkflowMessage message;
			try {
				message = prepareMessage(fileInfo);
			} catch (Exception e) {
				logger.error("Exception while preparing full Failure message, sending a reduced one", e);
				message = prepareFailureMessage(fileInfo);
			}

			// This reuses the full notification (or the reduced one when the full one cannot be
			// built) and switches it to a nack, overwriting "success" and adding the error text.
			message.setType(WorkflowMessage.MessageType.nack);
			message.putValue("success", "false") ;
			message.putValue("error-message", errorMessage);

			Dispatcher.send(message);
		} catch (Exception e) {
			logger.error("Exception while sending  Failure messsage to Workflow", e);
		}
	}

	private WorkflowMessage prepareFailureMessage(FileInfo fileInfo) throws InvalidPropertiesFormatException, IOException {
		WorkflowMessage message = new WorkflowMessage(new MessageUIDImpl(getMessageUIDValue()), WorkflowMessage.MessageType.nack);
		message.setPayload(new WorkflowPayload());
		message.putValue("filePath", fileInfo.getAbsolutePath());
		message.putValue("fileName", fileInfo.getName());
		message.setSource(new HTTPDevice(getProperty(SOURCE_URL)));
		return message;
	}

	/**
	 * A "messageUID" entry in the parameter map takes priority over the watchfolder-wide property.
	 */
	private String getMessageUIDValue() throws InvalidPropertiesFormatException, IOException {
		String uidValue = parameterList.get(MESSAGE_UID_PARAMETER);
		return uidValue != null ? uidValue : getProperty(DPS_MESSAGE_UID);
	}

	protected String getProperty(String propertyName) throws InvalidPropertiesFormatException, IOException {
		return WatchfolderProperties.getInstance().getProperty(propertyName);
	}
}
