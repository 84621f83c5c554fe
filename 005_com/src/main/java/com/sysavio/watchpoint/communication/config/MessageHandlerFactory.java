package com.sysavio.watchpoint.communication.config;

import java.io.InputStream;
import java.util.Map;

/**
 * Given a Message UID, it returns the corresponding MessageHandler, as well as other information from the configuration
 * such as the sync/async mode. 
 */
public class MessageHandlerFactory
{
  private Map<String, MessageConfiguration> configurationMap = null;

  /**
   * Constructs the Message Handler Factory using the Message Handler Configuration file contained by the incoming Stream.
   * It reads the configuration file and maps the input Message UIDs to their corresponding Java Class Names, so that it
   * can find and return an appropriate Handler.
   */
  public MessageHandlerFactory(InputStream inStream) throws MessageHandlerConfigurationException
  {
    configurationMap = MessageHandlerConfigReader.readConfiguration(inStream);
  }
  
  /**
   * Returns the Message Handler that can handle the incoming Message UID. 
   */
  public MessageHandler getMessageHandler(String messageUID) throws MessageHandlerConfigurationException
  {
    // Lookup keys were trimmed when read, so the incoming UID is trimmed the same way to match.
    if (messageUID != null)
      messageUID = messageUID.trim();
    MessageConfiguration config = configurationMap.get(messageUID);
    String className = (config != null ? config.getHandlerClassName() : null);
    
    // Both an unknown UID and a configured entry without a class name end up here.
    if (className == null)
    {
      String msg = "The Message UID: " + messageUID + " does not have a Message Handler configured for it.";
      throw new MessageHandlerConfigurationException(msg);
    }
    return loadMessageHandler(className);
  }
  
  /**
   * Returns true if the Message Handler associated with the UID is configured as an asynchronous Handler.
   */
  public boolean isMessageAsynchronous(String messageUID) throws MessageHandlerConfigurationException
  {
    if (messageUID != null)
      messageUID = messageUID.trim();
    MessageConfiguration config = configurationMap.get(messageUID);
    
    if (config == null)
    {
      String msg = "The Message UID: " + messageUID + " is not configured and cannot be handled.";
      throw new MessageHandlerConfigurationException(msg);
    }
    // Throws, rather than returning a default, when the UID is not configured.
    return !config.isSynchronous();
  }
  
  /**
   * Returns the UID of the message that this asynchronous Message Handler should use as the Response UID. 
   */
  public String getResponseUID(String messageUID) throws MessageHandlerConfigurationException
  {
    if (messageUID != null)
      messageUID = messageUID.trim();
    MessageConfiguration config = configurationMap.get(messageUID);
    
    if (config == null)
    {
      String msg = "The Message UID: " + messageUID + " is not configured and cannot be handled.";
      throw new MessageHandlerConfigurationException(msg);
    }
    // Empty string for an Async element without the responseUID attribute, null for synchronous
    // handlers.
    return config.getResponseUID();
  }
  
  private MessageHandler loadMessageHandler(String className) throws MessageHandlerConfigurationException
  {
    Object handler = null;
    try
    {
      // A new handler instance is created for every lookup; handlers need a public no-argument
      // constructor.
      Class<?> refClass = Class.forName(className);
      handler = refClass.newInstance();
    }
    catch (Exception ex)
    {
      String msg = "Failed to create instance of Message Handler class: " + className;
      throw new MessageHandlerConfigurationException(msg, ex);
    }
    
    // Checked after instantiation, so the class's constructor runs even when the type is wrong.
    if (! (handler instanceof MessageHandler))
    {
      String msg = "The configured Message Handler class: " + className + " does not implement: " + MessageHandler.class.getName();
      throw new MessageHandlerConfigurationException(msg);
    }
    return (MessageHandler)handler;
  }
}
