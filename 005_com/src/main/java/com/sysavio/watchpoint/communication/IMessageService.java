package com.sysavio.watchpoint.communication;

import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.message.IMessage;

/**
 * Simple interface used to receive messages from various sources.
 * 
 */
public interface IMessageService extends Service
{  
  /**
   * Returns the reply for the given message; implementations may return null when no reply could
   * be built.
   */
  IMessage receive(IMessage message);
}
