package com.sysavio.watchpoint.communication.config;

import com.sysavio.workflow.message.WorkflowMessage;

/**
 * It defines the method <b>handleMessage</b> for the PMM client to call in order to process an incoming workflow message 
 * according to the client's implementation detail. Every custom handler (i.e. message processor written by an implementation 
 * team) must implement this interface. 
 */
public interface MessageHandler
{
  /**
   * Any exception thrown is caught by the caller and reported back as a NACK message.
   */
  public WorkflowMessage handleMessage(WorkflowMessage message) throws Exception;
}
