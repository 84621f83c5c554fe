package com.sysavio.watchpoint.watchfolder.util;

import com.sysavio.watchpoint.watchfolder.core.FileInfo;
import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowPayload;

import java.io.IOException;
import java.util.HashMap;
import java.util.InvalidPropertiesFormatException;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The Class CommonUtils.
 */
public class CommonUtils {

    /**
     * The Constant logger.
     */
    private static final Logger logger = Logger.getLogger(CommonUtils.class);

    /**
     * The Constant THREAD_SLEEP_TIME.
     */
    public static final String THREAD_SLEEP_TIME = "ThreadSleepTime";

    /**
     * The Constant MAX_COPY_WAIT_TIME.
     */
    public static final String MAX_COPY_WAIT_TIME = "MaxCopyWaitTime";
    
    /**
     * The Constant DEFAULT_ROUTING_DIR.
     */
    public static final String DEFAULT_ROUTING_DIR = "DefaultInteralWatchfolder";

    /**
     * The Constant SOURCE_URL.
     */
    private static final String SOURCE_URL = "SourceURL";

    /**
     * The Constant DPS_MESSAGE_UID.
     */
    private static final String DPS_MESSAGE_UID = "DefaultProcess.MessageUID";

    /**
     * The Constant COMMAND_PARAMETER_PREFIX.
     */
    private static final String COMMAND_PARAMETER_PREFIX = "commandParameter.";

    /**
     * The Constant MESSAGE_PARAMETER_PREFIX.
     */
    public static final String MESSAGE_PARAMETER_PREFIX = "messageParameter.";

    /**
     * The Constant COMMAND_NAME_PARAMETER.
     */
    private static final String COMMAND_NAME_PARAMETER = "command";

    /**
     * The Constant MESSAGE_UID_PARAMETER.
     */
    private static final String MESSAGE_UID_PARAMETER = "messageUID";

    /**
     * Creates a new instance of CommonUtils.
     *
     * @return a new instance of CommonUtils
     */
    public static CommonUtils getInstance() {
        return new CommonUtils();
    }

    /**
     * Sendmessage.
     *
     * @param fileInfo the file info
     * @param parameterList the parameter list
     */
    public static void sendmessage(FileInfo fileInfo, Map<String, String> parameterList) {
        WorkflowMessage message = null;
        try {
            // preparing WPCL message.
            message = prepareMessage(fileInfo, parameterList);
        } catch (Exception e) {
            String errorMessage = "Exception while preparing WPCL message to send to Workflow System for file: "
                    + fileInfo.getAbsolutePath();
            logger.error(errorMessage, e);
            // calling the fail handler.
            handleFailure(errorMessage + ", failure reason: " + e.getMessage(), fileInfo, parameterList);
            return;
        }
        // sending message to Workflow
        try {
            // Send failures are logged and nacked; the caller gets no exception.
            Dispatcher.send(message);
        } catch (Exception e) {
            logger.error("Unable to send message to WatchPoint." , e);
            handleFailure("Unable to send message to WatchPoint for file: " + fileInfo.getAbsolutePath()
                    + ", failure reason: " + e.getMessage(), fileInfo, parameterList);
        }
    }

    /**
     * Prepare message.
     *
     * @param fileInfo the file info
     * @param parameterList the parameter list
     * @return the workflow message
     * @throws InvalidPropertiesFormatException the invalid properties format exception
     * @throws IOException Signals that an I/O exception has occurred.
     */
    private static WorkflowMessage prepareMessage(FileInfo fileInfo, Map<String, String> parameterList)
            throws InvalidPropertiesFormatException, IOException {
        WorkflowMessage message = null;

        // reading the message UID from the parameters, falling back to the properties file.
        String uidValue = parameterList.get(MESSAGE_UID_PARAMETER);
        if (uidValue == null) {
            // A messageUID entry in the parameter map takes precedence over the configured
            // DefaultProcess.MessageUID; an explicit null value also falls through to the
            // property.
            uidValue = getProperty(DPS_MESSAGE_UID);
        }
        IMessageUID messageUID = new MessageUIDImpl(uidValue);

        message = new WorkflowMessage(messageUID, WorkflowMessage.MessageType.notification);

        // Reading the command from the parameters and setting it in message.
        String commandName = parameterList.get(COMMAND_NAME_PARAMETER);

        // A blank or whitespace-only command name leaves the message without a command, so
        // commandParameter. entries are then ignored.
        if (commandName != null && commandName.trim().length() > 0) {
            WPCLCommand command = new WPCLCommand(commandName);
            command.setParameters(getMessageParameters(COMMAND_PARAMETER_PREFIX, parameterList));
            message.setCommand(command);
        }

        message.setPayload(new WorkflowPayload());
        Map<String, String> parameters = getMessageParameters(MESSAGE_PARAMETER_PREFIX, parameterList);
        // Entries are written before filePath and fileName, so a messageParameter.filePath or
        // messageParameter.fileName value is overwritten by the file's own path and name.
        for (String key : parameters.keySet()) {
            message.putValue(key, parameters.get(key));
        }
        message.putValue("filePath", fileInfo.getAbsolutePath());
        message.putValue("fileName", fileInfo.getName());
        // The source URL is read from properties each time; a read failure here aborts preparation
        // as an IOException.
        message.setSource(new HTTPDevice(getProperty(SOURCE_URL)));
        return message;
    }

    /**
     * Gets the message parameters.
     *
     * @param prefix the prefix
     * @param parameterList the parameter list
     * @return the message parameters
     */
    public static Map<String, String> getMessageParameters(String prefix, Map<String, String> parameterList) {

        // Collecting the parameters with the prefix, keyed by name without the prefix.
        Map<String, String> parameters = new HashMap<String, String>();
        for (String key : parameterList.keySet()) {
            if (key.startsWith(prefix)) {
                // Strips the prefix, e.g. "commandParameter.priority" with prefix
                // "commandParameter." becomes "priority"; a key equal to the prefix yields the
                // empty name "".
                String name = key.substring(prefix.length());
                String value = parameterList.get(key);
                // Keys not starting with the prefix are skipped; the result is a new map, so
                // changes to it never touch parameterList.
                parameters.put(name, value);
            }

        }
        return parameters;
    }

    /**
     * Handle failure.
     *
     * @param errorMessage the error message
     * @param fileInfo the file info
     * @param parameterList the parameter list
     */
    public static void handleFailure(String errorMessage, FileInfo fileInfo, Map<String, String> parameterList) {
        logger.debug("Sending Failure message to Workflow");
        try {
            // Preparing WPCL message.
            WorkflowMessage message = prepareMessage(fileInfo, parameterList);
            // Reuses the notification message built for the file and only switches its type to
            // nack, so the workflow receives the same UID, command and values plus the error text.
            message.setType(WorkflowMessage.MessageType.nack);
            // Setting errorMessage in variable
            message.putValue("error-message", errorMessage);

            // Sending failure message to Workflow.
            Dispatcher.send(message);
        } catch (Exception e) {
            // All failures, including those from preparing the message, are swallowed here so
            // handleFailure never throws to its caller.
            logger.error("Exception while sending  Failure messsage to Workflow", e);
        }
    }

    /**
     * Gets the property.
     *
     * @param propertyName the property name
     * @return the property
     * @throws InvalidPropertiesFormatException the invalid properties format exception
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public static String getProperty(String propertyName) throws InvalidPropertiesFormatException, IOException {
        // Every lookup goes through the WatchfolderProperties instance; any read error propagates
        // to the caller.
        return WatchfolderProperties.getInstance().getProperty(propertyName);
    }

}
