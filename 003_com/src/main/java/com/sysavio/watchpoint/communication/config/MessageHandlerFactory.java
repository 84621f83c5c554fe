package com.sysavio.watchpoint.communication.config;

import java.io.InputStream;
import java.util.Map;

/**
 * Message Handler Factory
 *
 */
public class MessageHandlerFactory {

    /**
     * Maps UIDs from the configuration to their settings; lookups trim the UID first, so
     * surrounding whitespace in a UID does not matter.
     */
    private Map<String, MessageConfiguration> configurationMap = null;

    public MessageHandlerFactory(InputStream inStream)
        throws MessageHandlerConfigurationException {

        //Read the configuration and populate the configuration map
        this.configurationMap =
            MessageHandlerConfigReader.readConfiguration(inStream);
    }

    /**
     * Loads the configured Message Handler class for the buss message type
     * dynamically and creates its instance.
     *
     * @param messageUID
     * @return the Message Handler instance
     * @throws MessageHandlerConfigurationException
     */
    public MessageHandler getMessageHandler(String messageUID)
        throws MessageHandlerConfigurationException {

        // A null UID is passed to the map as null; the map lookup then decides whether it matches
        // anything.
        if (messageUID != null) {
            messageUID = messageUID.trim();
        }
        //Step 1: Read the configuration file
        //Read the name of the Java class that implements the
        //Message Handler for the given message UID

        MessageConfiguration config = configurationMap.get(messageUID);

        // A configured UID without a handler class name is treated the same as an unknown UID.
        String className = (config != null) ? config.getHandlerClassName() : null;

        //Step 2: Now, load the Message Handler
        if (className == null) {
            String msg = "The Message UID: " + messageUID
                + " does not have a Message Handler configured for it.";
            throw new MessageHandlerConfigurationException(msg);
        }

        // A new handler instance is created for every call, so handlers need not be shared between
        // messages.
        return loadMessageHandler(className);
    }

    /**
     * Checks if the message type is asynchronous or not
     *
     * @param messageUID
     * @return true if the message is not configured as synchronous
     * @throws MessageHandlerConfigurationException
     */
    public boolean isMessageAsynchronous(String messageUID)
        throws MessageHandlerConfigurationException {

        if (messageUID != null) {
            messageUID = messageUID.trim();
        }
        //Step 1: Read the configuration for the Message
        MessageConfiguration config = configurationMap.get(messageUID);

        // Unknown UIDs throw rather than defaulting, so callers never silently treat an
        // unconfigured message as asynchronous.
        if (config == null) {
            String msg = "The Message UID: " + messageUID
                + " is not configured and cannot be handled.";
            throw new MessageHandlerConfigurationException(msg);
        }

        //Step 2: Data in the configuration holds the value of synchronous
        return !config.isSynchronous();
    }

    /**
     * Reads the configuration to get the Response Message UID
     *
     * @param messageUID
     * @return the configured Response Message UID
     * @throws MessageHandlerConfigurationException
     */
    public String getResponseUID(String messageUID)
        throws MessageHandlerConfigurationException {

        if (messageUID != null) {
            messageUID = messageUID.trim();
        }
        //Step 1: Read the configuration for the Message
        MessageConfiguration config = configurationMap.get(messageUID);

        if (config == null) {
            String msg = "The Message UID: " + messageUID
                + " is not configured and cannot be handled.";
            throw new MessageHandlerConfigurationException(msg);
        }

        //Step 2: Return the configured Response UID
        return config.getResponseUID();
    }

    private MessageHandler loadMessageHandler(String className)
        throws MessageHandlerConfigurationException {

        Object handlerClass = null;

        try {
            Class<?> refClass = Class.forName(className);

            // The handler class needs an accessible no-argument constructor; any reflection
            // failure is wrapped as a configuration error.
            handlerClass = refClass.newInstance();

        } catch (Exception ex) {
            String msg = "Failed to create instance of Message Handler class: " + className;
            throw new MessageHandlerConfigurationException(msg, ex);
        }

        // The type is checked after construction, so the constructor of a wrong class has already
        // run.
        if (!(handlerClass instanceof MessageHandler)) {

            String msg = "The configured Message Handler class: " + className
                + " does not implement: " + MessageHandler.class.getName();
            throw new MessageHandlerConfigurationException(msg);
        }

        return (MessageHandler) handlerClass;
    }
}
