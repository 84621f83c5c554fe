package com.sysavio.watchpoint.communication.config;

/**
 * Contains information about a single Message handler, such as the Message UID, the class name, and asynchronous mode
 * (in case the handler needs to generate an output message). 
 */
public class MessageConfiguration
{
  private String uid;
  private String handlerClassName;
  /**
   * Handlers are synchronous unless the configuration contains an Async element for them.
   */
  private boolean isSynchronous = true; 
  /**
   * Only meaningful for asynchronous handlers; stays null otherwise.
   */
  private String responseUID = null;
  
  public MessageConfiguration()
  {
    
  }

  public MessageConfiguration (String messageUID)
  {
    this.uid = messageUID;
  }
  
  public String getHandlerClassName()
  {
    return handlerClassName;
  }

  public void setHandlerClassName(String handlerClassName)
  {
    this.handlerClassName = handlerClassName;
  }

  public boolean isSynchronous()
  {
    return isSynchronous;
  }

  public void setSynchronous(boolean isSynchronous)
  {
    this.isSynchronous = isSynchronous;
  }

  public String getUid()
  {
    return uid;
  }

  public void setUid(String uid)
  {
    this.uid = uid;
  }

  public String getResponseUID()
  {
    return responseUID;
  }

  public void setResponseUID(String responseUID)
  {
    this.responseUID = responseUID;
  }
}
