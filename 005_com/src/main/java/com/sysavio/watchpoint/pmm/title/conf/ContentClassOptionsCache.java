package com.sysavio.watchpoint.pmm.title.conf;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.content.contentclass.hibernate.ContentClassServiceHibernate;

import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Cached content class options.
 * 
 * It checks for last update date and reloads the options if they were updated.
 *
 */
public class ContentClassOptionsCache 
{
  private static Logger logger = new TitleWoContextLogger ( Logger.getLogger( ContentClassOptionsCache.class ) ); 
  
  private Map<String, Map<String, String>> fieldsMap = null;
  
  private Date lastUpdateDate = null;

  /**
   * Get content class options
   * 
   * @return map of content class options
   * 
   */  
  public Map<String, Map<String, String>> getOptions()
  {
    try 
    {
      ContentClassServiceHibernate service = new ContentClassServiceHibernate();    
      Date date = service.getContentClassLastUpdateDate();
      
      // Reloads only when the stored update date is later than the last one seen. The first call
      // always loads.
      if ( lastUpdateDate == null || date.after( lastUpdateDate ) )      
      {
        lastUpdateDate = date;
        fieldsMap = service.getFieldsWithOptions();
      }     
    }
    catch ( Exception ex )
    {
      // On any failure the previous map is returned, which is null if nothing has loaded yet.
      logger.warn( "Could not get content class options", ex );
    }

    return fieldsMap;
  }  
}
