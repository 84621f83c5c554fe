package com.sysavio.watchpoint.communication.config;

/**
 * This class contains the names of standard parameters that are expected to be defined by various messages. The
 * parameter values are stored by a WorkflowMessage using a Name-Value pair.
 */
public final class MessageParameters
{
  /**
   * Parameter names used in NACK messages; they must match what receivers of those messages read.
   */
  public static final String ERROR_MESSAGE = "error-message";
  public static final String ERROR_CODE = "error-code";
  public static final String ERROR_STACK = "error-stack";

  private MessageParameters()
  {
    // Prevents this class from being instantiated.
  }
}
