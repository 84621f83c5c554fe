package com.sysavio.watchpoint.pmm.web.schedule.search;

import com.sysavio.workflow.web.page.ISearchFieldDataProvider;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * An implementation of the ISearchFieldDataProvider for supporting the Year option in the 
 * search page.
 *
 */
public class YearDataProvider implements ISearchFieldDataProvider
{
  private static String SEARCH_PROPERTIES_FILE = "com.sysavio.watchpoint.pmm.web.schedule.search.search";
  
  /**
   * Default constructor.
   */
  public YearDataProvider()
  {
  }
  
  /**
   * 
   * @see com.sysavio.workflow.web.page.ISearchFieldDataProvider#getData()
   */
  public Map<String, String> getData()
  {
    Map<String, String> years = new LinkedHashMap<String, String>();

    ResourceBundle properties = ResourceBundle.getBundle(SEARCH_PROPERTIES_FILE);
    
    // add the empty year.
    years.put("", "");
    
    // determine the current year.
    Calendar c = Calendar.getInstance();
    c.setTime(new Date());
    int currentYear = c.get(Calendar.YEAR);
    
    // add the future ones
    int futureYearCount = Integer.parseInt(properties.getString(SearchProperties.FUTURE_YEAR_COUNT));
    // Future years are added newest first, so with current year 2024 and a count of 2 the list
    // reads 2026, 2025, 2024, then the past years.
    for (int i = futureYearCount; i > 0; i--)
    {
      String nextYear = String.valueOf(currentYear + i);
      years.put(nextYear, nextYear);
    }
    
    // add the current year
    years.put(String.valueOf(currentYear), String.valueOf(currentYear));
    
    // add the configured number of previous years
    int previousYearCount = Integer.parseInt(properties.getString(SearchProperties.PREVIOUS_YEAR_COUNT));
    // A count of zero or less adds no past years; the properties must hold valid integers or
    // parsing fails.
    for (int i = 1; i <= previousYearCount; i++)
    {
      String prevYear = String.valueOf(currentYear - i);
      years.put(prevYear, prevYear);
    }
    
    return years;
  }

}
