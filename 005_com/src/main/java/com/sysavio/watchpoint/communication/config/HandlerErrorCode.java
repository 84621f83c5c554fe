package com.sysavio.watchpoint.communication.config;

/**
 * Contains some error codes returned by some message handlers, these can be useful in error diagnosis as well as by
 * the project teams implementing the custom Message Handlers.
 */
public final class HandlerErrorCode
{
  /**
   * Sent in the error-code parameter of NACK messages when no more specific code is available.
   */
  public static final String RUNTIME_ERROR = "ERR-001";
  public static final String INVALID_INPUT = "ERR-002";
  public static final String OBJECT_NOT_PRESENT = "ERR-003";

  private HandlerErrorCode()
  {
    // Prevents this class from being instantiated.
  }
}
