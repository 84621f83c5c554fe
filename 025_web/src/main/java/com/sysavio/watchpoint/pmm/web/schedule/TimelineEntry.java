package com.sysavio.watchpoint.pmm.web.schedule;

import com.sysavio.watchpoint.pmm.entities.TitleListType;

/**
 * Holds an id and a title list type that indicates whether the entry should be considered a Planner.
 */
public class TimelineEntry 
{
  private String id;
  private TitleListType type;
  
  /**
   * Defaults to false until set explicitly; the constructors never set it.
   */
  private boolean isAlert;
  
  /**
   * Default constructor
   */
  public TimelineEntry()
  {
    
  }
  
  /**
   * Constructor.
   * 
   * @param id
   * @param type
   */
  public TimelineEntry(String id, TitleListType type)
  {
    this.id = id;
    this.type = type;
  }
  
  public String getId()
  {
    return id;
  }
  
  public boolean getIsPlanner()
  {
    return type == TitleListType.PLANNER;
  }

  public boolean getIsAlert()
  {
    return isAlert;
  }

  public void setIsAlert(boolean isAlert)
  {
    this.isAlert = isAlert;
  }
  
  
}
