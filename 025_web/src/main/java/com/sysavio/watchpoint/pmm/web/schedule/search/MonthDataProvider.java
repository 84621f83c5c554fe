package com.sysavio.watchpoint.pmm.web.schedule.search;

import com.sysavio.workflow.web.page.ISearchFieldDataProvider;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Supports listing months in the search screen.
 *
 */
public class MonthDataProvider implements ISearchFieldDataProvider
{
  private static String MONTH_NAME_FORMAT = "MMM";

  public MonthDataProvider()
  {    
    
  }
  
  public Map<String, String> getData()
  {
    Map<String, String> months = new LinkedHashMap<String, String>();
    
    // add the empty month.
    months.put("", "");
    
    NumberFormat formatter = NumberFormat.getInstance();
    // Forcing two digits gives keys "01" to "12", so January is "01" and not "1".
    formatter.setMaximumIntegerDigits(2);
    formatter.setMinimumIntegerDigits(2);
    
    SimpleDateFormat dateFormatter = new SimpleDateFormat(MONTH_NAME_FORMAT);
    
    // add all the months.
    for (int i = 0; i <= 11; i++)
    {
      // The day is set to the first before the month, so days 29 to 31 cannot roll over into the
      // next month's name.
      Calendar c = Calendar.getInstance();
      c.set(Calendar.DAY_OF_MONTH, 1);
      c.set(Calendar.MONTH, i);
      months.put(formatter.format(i + 1), dateFormatter.format(c.getTime()));
    }
    
    return months;
  }
}
