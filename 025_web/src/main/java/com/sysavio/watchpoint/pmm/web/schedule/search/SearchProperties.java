package com.sysavio.watchpoint.pmm.web.schedule.search;

/**
 * Collects the property keys used in the search package.
 *
 */
public class SearchProperties
{
  public static String PREVIOUS_YEAR_COUNT = "previousYearCount";
  public static String FUTURE_YEAR_COUNT = "futureYearCount";
}
