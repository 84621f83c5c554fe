/*
 * Holds the text pieces joined into query strings: punctuation, keywords, date patterns and null
 * tests. AS, BETWEEN and the null tests carry their own padding, but FROM, WHERE and ON do not, so
 * callers must add SPACE around those.
 */
package com.sysavio.metadatamanager.search.builder;

/**
 * Defines constant values used in the query building.
 */
public class QueryConstants 
{
	public static String SPACE= " "; 
	public static String QUOTE = "'";
	public static String COMMA = ",";
	public static String START_PARENTHESIS = "(";
	public static String END_PARENTHESIS = ")";
	public static String DATE_FORMAT = "'yyyy-MM-dd'";
	/**
	 * This pattern uses the hh24 and mi tokens that to_date takes. Like DATE_FORMAT, it keeps its
	 * quotes so it can be placed straight into a call.
	 */
	public static String DATE_TIME_FORMAT = "'yyyy-mm-dd hh24:mi:ss'";
	public static String WILDCARD = "%";
	public static String ALL = "*";
	public static String TTV_XPATH_SEPARATOR ="/";
	public static String PERIOD =".";

	public static String FROM = "from";
	public static String WHERE = "where";
	public static String SELECT ="SELECT ";
	public static String DISTINCT = "distinct";
	public static String AS = " AS ";
	public static String COUNT =" count";
	public static String LEFT_JOIN = "LEFT OUTER JOIN ";
	public static String ON = "on";
	public static String BETWEEN = " BETWEEN ";
	public static String NOT_BETWEEN = " NOT BETWEEN ";
	public static String TO_DATE = "to_date";
	public static String TO_LOWER = "lower";
	public static String NULL = " is null ";
	public static String NOTNULL =" is not null ";
}
