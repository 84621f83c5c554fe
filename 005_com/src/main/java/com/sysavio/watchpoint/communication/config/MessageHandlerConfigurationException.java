/*
 * Checked exception that MessageHandlerFactory throws when a message UID has no configured
 * handler, or when the handler class cannot be instantiated or does not implement MessageHandler.
 */
package com.sysavio.watchpoint.communication.config;

/**
 * An exception which indicates an error in reading/parsing the configuration file.
 */
public class MessageHandlerConfigurationException extends Exception
{
  /**
   * A fixed serialVersionUID keeps serialized instances readable after this class is recompiled.
   */
  private static final long serialVersionUID = -2426886815530225477L;

  public MessageHandlerConfigurationException()
  {
    super();
  }

  public MessageHandlerConfigurationException(String message)
  {
    super(message);
  }

  /**
   * Lets callers keep the underlying failure, such as a reflection error during handler loading,
   * as the cause.
   */
  public MessageHandlerConfigurationException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public MessageHandlerConfigurationException(Throwable cause)
  {
    super(cause);
  }
}
