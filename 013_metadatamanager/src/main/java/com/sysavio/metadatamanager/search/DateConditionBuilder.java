/*
 * Turns a date predicate into a SQL xmlexists condition string that tests an XML date field
 * against whole-day boundaries. Each operator method reads a day from the predicate's first value,
 * or, for the "today" variants, an integer day offset from today. It snaps that day to midnight in
 * the default time zone and sometimes moves it one day forward, so every comparison becomes >= or
 * < a midnight. Three shared builders then join the inherited xpath pieces, any custom criteria
 * and the formatted midnight(s) into an xmlexists string that passes the row XML as $p.
 */
package com.sysavio.metadatamanager.search;

import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateConditionBuilder extends ConditionBuilder
{
    /**
     * Quoted parts of the pattern are literal text, so a date formats as an XQuery constructor:
     * midnight on 2013-12-19 becomes fn:dateTime(xs:date("2013-12-19"), xs:time("00:00:00")). This
     * one instance formats every bound the builder emits.
     */
    SimpleDateFormat xmlDateFormat = new SimpleDateFormat("'fn:dateTime(xs:date(\"'yyyy-MM-dd'\"), xs:time(\"'HH:mm:ss'\"))'");

    public DateConditionBuilder(Predicate predicate) {
        super(predicate);
    }

    /**
     * Returns a new Date for midnight of the same day in the default time zone and leaves the
     * argument unchanged.
     */
    private Date truncateTime(Date date)
    {
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTime(date);
        // set the calendar to start of day
        truncateTime(cal);
        return cal.getTime();
    }

    /**
     * Clears every field below the day in place; all four are needed so that, for example,
     * 14:35:12.250 becomes 00:00:00.000 and day ranges start exactly at midnight.
     */
    private void truncateTime(Calendar cal)
    {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Reads the first predicate value as a signed day count and returns today's midnight shifted
     * by it: -3 gives midnight three days ago and 0 gives today's midnight. A non-integer value
     * throws NumberFormatException.
     */
    private Date getRelativeDate()
    {
        PredicateRightValue prv = (PredicateRightValue) predicate;
        int numDays = Integer.parseInt(prv.getValue().get(0));
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTime(new Date());
        // Truncating before the shift makes the result a midnight whatever the current clock time.
        truncateTime(cal);
        cal.add(Calendar.DAY_OF_YEAR, numDays);
        return cal.getTime();
    }

    /**
     * The predicate must be a PredicateRightValue with at least one value; otherwise the cast or
     * get(0) throws.
     */
    private Date getFirstDate()
    {
        PredicateRightValue prv = (PredicateRightValue) predicate;
        return parseDate(prv.getValue().get(0));
    }

    /**
     * Input shorter than ten characters makes substring throw. Unparsable digits surface as an
     * unchecked RuntimeException wrapping the ParseException.
     */
    private Date parseDate(String date)
    {
        String format = "yyyy-MM-dd";
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        try {
            // chop off everything but the date format
            // format may contain timestamp info e.g. '2013-12-25T00:00:00'
            return formatter.parse(date.substring(0,format.length()));
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The calendar rolls over month and year ends: 2013-12-31 plus 1 day is 2014-01-01.
     */
    private Date addDays(Date date, int days)
    {
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_YEAR, days);
        return cal.getTime();
    }

    @Override
    protected String equal()
    {
        return equalDateHelper(getFirstDate());
    }

    /**
     * Builds a half-open one-day range from midnight up to the next midnight, so any time on the
     * day matches. For 2013-12-18 this gives tail >= 2013-12-18 00:00:00 and tail < 2013-12-19
     * 00:00:00.
     */
    private String equalDateHelper(Date date)
    {
        // build the search string
        Date startDate = truncateTime(date);
        Date endDate = addDays(startDate, 1);
        String xpathTail = getXpathTail();
        String customCriteria = "";
        String xpathMinusTail;
        // Custom fields use a different base path and put their own criteria text in front of the
        // date test inside the same brackets; otherwise that text stays empty.
        if (isCustomField()) {
            xpathMinusTail = getCustomFieldXpath();
            customCriteria = getCustomCriteria();
        }
        else {
            xpathMinusTail = getXpathMinusTail();
        }
        StringBuffer condition = new StringBuffer("xmlexists('$p");
        condition.append(xpathMinusTail);
        condition.append("[");
        condition.append(customCriteria);
        condition.append(xpathTail);
        condition.append(" >= ");
        condition.append(xmlDateFormat.format(startDate));
        condition.append(" and ");
        condition.append(xpathTail);
        condition.append(" < ");
        condition.append(xmlDateFormat.format(endDate));
        condition.append("]");
        condition.append("' passing sys_nc_rowinfo$ as \"p\")");
        return condition.toString();
    }

    @Override
    protected String greaterThan()
    {
        // set date to midnight, add one day and compare to >=
        // e.g. release > '2013-12-18' becomes release >= '2013-12-19'
        Date date = addDays(truncateTime(getFirstDate()), 1);
        return buildSimpleCompare(" >= ", date);
    }

    @Override
    protected String greaterThanEqual()
    {
        // truncate time and compare to >=
        Date date = truncateTime(getFirstDate());
        return buildSimpleCompare(" >= ", date);
    }

    @Override
    protected String lessThan()
    {
        // truncate time and compare to <
        Date date = truncateTime(getFirstDate());
        return buildSimpleCompare(" < ", date);
    }

    @Override
    protected String lessThanEqual()
    {
        // set date to midnight, add one day and compare to <
        // e.g. release <= '2013-12-18' becomes release < '2013-12-19'
        Date date = addDays(truncateTime(getFirstDate()), 1);
        return buildSimpleCompare(" < ", date);
    }

    @Override
    protected String notEqual()
    {
        // the row must be before the given day or on/after the following day
        return notEqualHelper(getFirstDate());
    }

    /**
     * Matches dates outside the given day, the complement of equalDateHelper's range. The or-pair
     * is parenthesised so it forms a single test after the custom criteria text.
     */
    private String notEqualHelper(Date date)
    {
        Date startDate = truncateTime(date);
        Date endDate = addDays(startDate, 1);
        String xpathTail = getXpathTail();
        String customCriteria = "";
        String xpathMinusTail;
        if (isCustomField()) {
            xpathMinusTail = getCustomFieldXpath();
            customCriteria = getCustomCriteria();
        }
        else {
            xpathMinusTail = getXpathMinusTail();
        }
        StringBuffer condition = new StringBuffer("xmlexists('$p");
        condition.append(xpathMinusTail);
        condition.append("[");
        condition.append(customCriteria);
        condition.append("(");
        condition.append(xpathTail);
        condition.append(" < ");
        condition.append(xmlDateFormat.format(startDate));
        condition.append(" or ");
        condition.append(xpathTail);
        condition.append(" >= ");
        condition.append(xmlDateFormat.format(endDate));
        condition.append(")");
        condition.append("]");
        condition.append("' passing sys_nc_rowinfo$ as \"p\")");
        return condition.toString();
    }

    /**
     * Emits one comparison of the field against one formatted midnight. Callers choose the
     * operator and shift the date so that strict and non-strict bounds fall on day boundaries.
     */
    private String buildSimpleCompare(String operator, Date date)
    {
        String xpathTail = getXpathTail();
        String customCriteria = "";
        String xpathMinusTail;
        if (isCustomField()) {
            xpathMinusTail = getCustomFieldXpath();
            customCriteria = getCustomCriteria();
        }
        else {
            xpathMinusTail = getXpathMinusTail();
        }
        StringBuffer condition = new StringBuffer("xmlexists('$p");
        condition.append(xpathMinusTail);
        condition.append("[");
        condition.append(customCriteria);
        condition.append(xpathTail);
        condition.append(operator);
        condition.append(xmlDateFormat.format(date));
        condition.append("]");
        condition.append("' passing sys_nc_rowinfo$ as \"p\")");
        return condition.toString();
    }

    /**
     * With offset n the field must be before midnight of today plus n days: -1 matches anything
     * before yesterday.
     */
    @Override
    protected String lessThanToday()
    {
        // 0 or positive integer means the date is today or in the future
        // -n means the date is BEFORE today - n number of days
        Date date = getRelativeDate();
        return buildSimpleCompare(" < ", date);
    }

    @Override
    protected String equalToToday()
    {
        // return date equal to day zero (today)
        Date date = truncateTime(new Date());
        // Ignores the predicate's values and always tests the current day; the helper truncates
        // again, which changes nothing.
        return equalDateHelper(date);
    }

    @Override
    protected String notEqualToToday()
    {
        // Also ignores the predicate's values and matches any date outside the current day.
        Date date = truncateTime(new Date());
        return notEqualHelper(date);
    }

    @Override
    protected String notLessThanToday()
    {
        // Uses the same shifted midnight as lessThanToday but with >=, so offset 2 matches the day
        // after tomorrow onward.
        Date date = getRelativeDate();
        return buildSimpleCompare(" >= ", date);
    }

    @Override
    protected String greaterThanToday()
    {
        // Adding a day turns "after day today+n" into ">= the following midnight": offset 0
        // matches tomorrow onward.
        Date date = addDays(getRelativeDate(), 1);
        return buildSimpleCompare(" >= ", date);
    }

    @Override
    protected String notGreaterThanToday()
    {
        // Uses < the midnight after day today+n, so that day itself is included.
        Date date = addDays(getRelativeDate(), 1);
        return buildSimpleCompare(" < ", date);
    }

    @Override
    protected String between()
    {
        // create a date range search
        // from start date must be >= first user value at the beginning of the day (00:00)
        // to end date must be <= second user value at the end of the day (24:00), note that this is done by
        // adding 1 day to the second date and comparing to < this date (first user value is inclusive, second is not)
        Date startDate = truncateTime(getFirstDate());
        PredicateRightValue prv = (PredicateRightValue) predicate;
        // The second value is parsed like the first; a predicate with fewer than two values throws
        // here. Reversed bounds, such as start 2013-12-20 and end 2013-12-18, give >= the 20th and
        // < the 19th, which no date meets.
        Date endDate = parseDate(prv.getValue().get(1));
        endDate = truncateTime(endDate);
        endDate = addDays(endDate, 1);
        String xpathTail = getXpathTail();
        String customCriteria = "";
        String xpathMinusTail;
        if (isCustomField()) {
            xpathMinusTail = getCustomFieldXpath();
            customCriteria = getCustomCriteria();
        }
        else {
            xpathMinusTail = getXpathMinusTail();
        }
        StringBuffer condition = new StringBuffer("xmlexists('$p");
        condition.append(xpathMinusTail);
        condition.append("[");
        condition.append(customCriteria);
        condition.append(xpathTail);
        condition.append(" >= ");
        condition.append(xmlDateFormat.format(startDate));
        condition.append(" and ");
        condition.append(xpathTail);
        condition.append(" < ");
        condition.append(xmlDateFormat.format(endDate));
        condition.append("]");
        condition.append("' passing sys_nc_rowinfo$ as \"p\")");
        return condition.toString();
    }

}
