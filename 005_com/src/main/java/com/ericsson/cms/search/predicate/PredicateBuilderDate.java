/*
 * Builds Elasticsearch range queries for date predicates at whole-day granularity. The value-based
 * methods resolve the field with PredicateUtil.getElasticSearchKey, read the raw string, convert
 * it with DateUtil.convertDate, truncate it to midnight in the default time zone with clearTime
 * and format the bound with toElasticSearchDateString; windows are half-open, from one midnight
 * inclusive to the next exclusive. The Today variants start from getTodayCalendar, optionally
 * shifted by an integer day count, and the Now variants compare against the current instant. A
 * true not flag gives the complementary range; a missing key or value or an unparsable date yields
 * null, with parse failures logged.
 */
package com.ericsson.cms.search.predicate;

import com.ericsson.cms.criteria.Predicate;
import com.sysavio.metadatamanager.util.DateParseException;
import com.sysavio.metadatamanager.util.DateUtil;
import com.sysavio.neptune.util.GlobalDateFormatUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;

public class PredicateBuilderDate {
    
    /**
     * Prefix for parse-failure log lines; the trimmed raw value is appended to it.
     */
    private final static String LOG_PREFIX_INVALID_DATE = "Invalid date ";
    private static Logger logger = Logger.getLogger(PredicateBuilderDate.class);
    
    private PredicateBuilderDate () {
    }

    /**
     * Midnight at the start of the current day in the default time zone; the day-relative methods
     * shift it by whole days.
     */
    public static Calendar getTodayCalendar () {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }
    
    /**
     * Mutates the given calendar in place, keeping its date and zeroing the time, which the
     * day-based bounds rely on.
     */
    public static void clearTime (Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }
    
    static String toElasticSearchDateString (Date date) {
        // Bounds are sent as strings in this millisecond pattern, which carries no zone offset.
        return GlobalDateFormatUtil.formatDateTime(date, "yyyy-MM-dd'T'HH:mm:ss.SSS");
    }
    
    /**
     * Reverses that pattern, returning null instead of throwing when the text does not parse; a
     * new SimpleDateFormat per call means no instance, which is not thread-safe, is shared.
     */
    public static Date parseElasticSearchDateString (String text) {
        DateFormat esFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        try {
            // DateFormat.parse reads from the start and may stop before the end of the text, so
            // trailing characters can be ignored.
            return esFormat.parse(text);
        } catch (ParseException ex) {
            return null;
        }
    }
    
    public static QueryBuilder doEquals (Predicate predicate) {
        String key = PredicateUtil.getElasticSearchKey(predicate);
        if (key == null) {
            // An error has occurred.
            return null;
        }
        
        // Matches the whole day of the given date, from its midnight up to the next midnight.
        String value = PredicateUtil.getFirstRawStringValue(predicate, key);
        if (value == null) {
            // An error has occurred.
            return null;
        }
        
        Date date;
        try {
            // Only DateParseException is caught here; the other value-based methods catch any
            // Exception.
            date = DateUtil.convertDate(value.trim());
        } catch (DateParseException ex) {
            logger.error(LOG_PREFIX_INVALID_DATE + value.trim(), ex);
            return null;
        }
        
        // Example: a value on day D at 15:30 gives from D 00:00:00.000 and to D+1 00:00:00.000, so
        // any time within D matches.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        clearTime(cal);
        String strDateFrom = toElasticSearchDateString(cal.getTime());
        // Adding to DAY_OF_MONTH rolls over month and year ends.
        cal.add(Calendar.DAY_OF_MONTH, 1);
        String strDateTo = toElasticSearchDateString(cal.getTime());
        
        boolean isNot = predicate.getNot() != null && predicate.getNot();
        if (isNot) {
            // Negated: before the day or from the next midnight on; a should-only bool needs one
            // clause, so documents without the field match neither.
            return QueryBuilders.boolQuery()
                    .should(QueryBuilders.rangeQuery(key).lt(strDateFrom))
                    .should(QueryBuilders.rangeQuery(key).gte(strDateTo));
        } else {
            return QueryBuilders.rangeQuery(key).gte(strDateFrom).lt(strDateTo);
        }
    }
    
    /**
     * Same window as a plain doEquals, for a caller-supplied field and Date with no parsing or
     * negation.
     */
    public static QueryBuilder createEqualsFilter (String key, Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        clearTime(cal);
        String strDateFrom = toElasticSearchDateString(cal.getTime());
        cal.add(Calendar.DAY_OF_MONTH, 1);
        String strDateTo = toElasticSearchDateString(cal.getTime());
        
        return QueryBuilders.rangeQuery(key).gte(strDateFrom).lt(strDateTo);
    }
    
    /**
     * Strictly before the midnight that starts the given day, so that whole day is excluded.
     */
    public static QueryBuilder doLessThan (Predicate predicate) {
        String key = PredicateUtil.getElasticSearchKey(predicate);
        if (key == null) {
            // An error has occurred.
            return null;
        }
        
        String value = PredicateUtil.getFirstRawStringValue(predicate, key);
        if (value == null) {
            // An error has occurred.
            return null;
        }
        
        Date date = null;
        try {
            date = DateUtil.convertDate(value.trim());
        } catch (Exception ex) {
            logger.error(LOG_PREFIX_INVALID_DATE + value.trim(), ex);
            return null;
        }
        
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        clearTime(cal);
        String strDateFrom = toElasticSearchDateString(cal.getTime());
        
        boolean isNot = predicate.getNot() != null && predicate.getNot();
        if (isNot) {
            // Negated form uses the same midnight with gte, so the plain and negated queries
            // together cover every document that has the field.
            return QueryBuilders.rangeQuery(key).gte(strDateFrom);
        } else {
            return QueryBuilders.rangeQuery(key).lt(strDateFrom);
        }
    }
    
    /**
     * Before the midnight after the given day, so the whole day is included; negated, from that
     * next midnight on.
     */
    public static QueryBuilder doLessThanEqual (Predicate predicate) {
        String key = PredicateUtil.getElasticSearchKey(predicate);
        if (key == null) {
            // An error has occurred.
            return null;
        }
        
        String value = PredicateUtil.getFirstRawStringValue(predicate, key);
        if (value == null) {
            // An error has occurred.
            return null;
        }
        
        Date date = null;
        try {
            date = DateUtil.convertDate(value.trim());
        } catch (Exception ex) {
            logger.error(LOG_PREFIX_INVALID_DATE + value.trim(), ex);
            return null;
        }
        
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        clearTime(cal);
        cal.add(Calendar.DAY_OF_MONTH, 1);
        String strDateTo = toElasticSearchDateString(cal.getTime());
        boolean isNot = predicate.getNot() != null && predicate.getNot();
        if (isNot) {
            return QueryBuilders.rangeQuery(key).gte(strDateTo);
        } else {
            return QueryBuilders.rangeQuery(key).lt(strDateTo);
        }
    }
    
    /**
     * Same upper bound as a plain doLessThanEqual, without predicate handling or negation.
     */
    public static QueryBuilder createLessThanEqualFilter (String key, Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        clearTime(cal);
        cal.add(Calendar.DAY_OF_MONTH, 1);
        String strDateTo = toElasticSearchDateString(cal.getTime());
        
        return QueryBuilders.rangeQuery(key).lt(strDateTo);
    }
    
    /**
     * From the midnight after the given day, so that day itself is excluded; negated, anything
     * before that midnight.
     */
    public static QueryBuilder doGreaterThan (Predicate predicate) {
        String key = PredicateUtil.getElasticSearchKey(predicate);
        if (key == null) {
            // An error has occurred.
            return null;
        }
        
        String value = PredicateUtil.getFirstRawStringValue(predicate, key);
        if (value == null) {
            // An error has occurred.
            return null;
        }
        
        Date date = null;
        try {
            date = DateUtil.convertDate(value.trim());
        } catch (Exception ex) {
            logger.error(LOG_PREFIX_INVALID_DATE + value.trim(), ex);
            return null;
        }
        
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        clearTime(cal);
        cal.add(Calendar.DAY_OF_MONTH, 1);
        String strDateTo = toElasticSearchDateString(cal.getTime());
        
        boolean isNot = predicate.getNot() != null && predicate.getNot();
        if (isNot) {
            return QueryBuilders.rangeQuery(key).lt(strDateTo);
        } else {
            return QueryBuilders.rangeQuery(key).gte(strDateTo);
        }
    }
    
    /**
     * From the midnight starting the given day, so the day is included; negated, strictly before
     * it.
     */
    public static QueryBuilder doGreaterThanEqual (Predicate predicate) {
        String key = PredicateUtil.getElasticSearchKey(predicate);
        if (key == null) {
            // An error has occurred.
            return null;
        }
        
        String value = PredicateUtil.getFirstRawStringValue(predicate, key);
        if (value == null) {
            // An error has occurred.
            return null;
        }
        
        Date date = null;
        try {
            date = DateUtil.convertDate(value.trim());
        } catch (Exception ex) {
            logger.error(LOG_PREFIX_INVALID_DATE + value.trim(), ex);
            return null;
        }
        
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        clearTime(cal);
        String strDateFrom = toElasticSearchDateString(cal.getTime());
        
        boolean isNot = predicate.getNot() != null && predicate.getNot();
        if (isNot) {
            return QueryBuilders.rangeQuery(key).lt(strDateFrom);
        } else {
            return QueryBuilders.rangeQuery(key).gte(strDateFrom);
        }
    }
    
    /**
     * Same lower bound as a plain doGreaterThanEqual, for a caller-supplied field and Date.
     */
    public static QueryBuilder createGreaterThanEqualFilter (String key, Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        clearTime(cal);
        String strDateFrom = toElasticSearchDateString(cal.getTime());
         
        return QueryBuilders.rangeQuery(key).gte(strDateFrom);
    }
    
    /**
     * No predicate value is read; the window is always the current day from getTodayCalendar.
     */
    public static QueryBuilder doEqualsToday (Predicate predicate) {
        String key = PredicateUtil.getElasticSearchKey(predicate);
        if (key == null) {
            // An error has occurred.
            return null;
        }
        
        Calendar cal = getTodayCalendar();
        // Example: called at 14:00 on day D, the window is from D 00:00 up to but not including
        // D+1 00:00.
        String strDateFrom = toElasticSearchDateString(cal.getTime());
        cal.add(Calendar.DAY_OF_MONTH, 1);
        String strDateTo = toElasticSearchDateString(cal.getTime());
        
        boolean isNot = predicate.getNot() != null && predicate.getNot();
        if (isNot) {
            return QueryBuilders.boolQuery()
                    .should(QueryBuilders.rangeQuery(key).lt(strDateFrom))
                    .should(QueryBuilders.rangeQuery(key).gte(strDateTo));
        } else {
            return QueryBuilders.rangeQuery(key).gte(strDateFrom).lt(strDateTo);
        }
    }
    
    public static QueryBuilder doLessThanToday (Predicate predicate) {
        String key = PredicateUtil.getElasticSearchKey(predicate);
        if (key == null) {
            // An error has occurred.
            return null;
        }
         
        Calendar cal = getTodayCalendar();
        // The first value is a day offset from today: 0 gives before today's midnight, -7 gives
        // before the midnight seven days ago.
        int addAmount = PredicateUtil.getFirstIntValue(predicate, key);
        cal.add(Calendar.DAY_OF_MONTH, addAmount);
        String strDateFrom = toElasticSearchDateString(cal.getTime());
         
        boolean isNot = predicate.getNot() != null && predicate.getNot();
        if (isNot) {
            return QueryBuilders.rangeQuery(key).gte(strDateFrom);
        } else {
            return QueryBuilders.rangeQuery(key).lt(strDateFrom);
        }
    }
    
    /**
     * Both ends are inclusive whole days: from day D to day D+2 gives D 00:00 up to D+3 00:00
     * exclusive. If the second day precedes the first, the range is empty, so the plain form
     * matches nothing.
     */
    public static QueryBuilder doBetween (Predicate predicate) {
        String key = PredicateUtil.getElasticSearchKey(predicate);
        if (key == null) {
            // An error has occurred.
            return null;
        }
        
        String strFrom = PredicateUtil.getFirstRawStringValue(predicate, key);
        Date dateFrom;
        try {
            dateFrom = DateUtil.convertDate(strFrom.trim());
        } catch (Exception ex) {
            logger.error(LOG_PREFIX_INVALID_DATE + strFrom.trim(), ex);
            return null;
        }
        
        // The second raw value is read only after the first has parsed, so a bad first date
        // returns before it is touched.
        String strTo = PredicateUtil.getSecondRawStringValue(predicate, key);
        Date dateTo;
        try {
            dateTo = DateUtil.convertDate(strTo.trim());
        } catch (Exception ex) {
            logger.error(LOG_PREFIX_INVALID_DATE + strTo.trim(), ex);
            return null;
        }
        
        Calendar cal =  Calendar.getInstance();
        cal.setTime(dateFrom);
        clearTime(cal);
        String strDateFrom = toElasticSearchDateString(cal.getTime());
        // setTime replaces the whole instant, so reusing the calendar for the upper bound carries
        // nothing over from the lower one.
        cal.setTime(dateTo);
        clearTime(cal);
        cal.add(Calendar.DAY_OF_MONTH, 1);
        String strDateTo = toElasticSearchDateString(cal.getTime());
        
        boolean isNot = predicate.getNot() != null && predicate.getNot();
        if (isNot) {
            return QueryBuilders.boolQuery()
                    .should(QueryBuilders.rangeQuery(key).lt(strDateFrom))
                    .should(QueryBuilders.rangeQuery(key).gte(strDateTo));
        }
        return QueryBuilders.rangeQuery(key).gte(strDateFrom).lt(strDateTo);
    }
    
    public static QueryBuilder doGreaterThanToday (Predicate predicate) {
        String key = PredicateUtil.getElasticSearchKey(predicate);
        if (key == null) {
            // An error has occurred.
            return null;
        }
        
        Calendar cal = getTodayCalendar();
        
        // Offset as in doLessThanToday, then one more day so the offset day itself is excluded: 0
        // gives from tomorrow's midnight, 3 gives from the midnight after the day three days
        // ahead.
        int addAmount = PredicateUtil.getFirstIntValue(predicate, key);
        cal.add(Calendar.DAY_OF_MONTH, addAmount);
        cal.add(Calendar.DAY_OF_MONTH, 1);
        String strDateTo = toElasticSearchDateString(cal.getTime());
        
        boolean isNot = predicate.getNot() != null && predicate.getNot();
        if (isNot) {
            return QueryBuilders.rangeQuery(key).lt(strDateTo);
        } else {
            return QueryBuilders.rangeQuery(key).gte(strDateTo);
        }
    }
    
    /**
     * Before the current moment; negated, from the current moment on.
     */
    public static QueryBuilder doLessThanNow (Predicate predicate) {
        String key = PredicateUtil.getElasticSearchKey(predicate);
        if (key == null) {
            // An error has occurred.
            return null;
        }
        
        // The current instant to the millisecond, not truncated to a day, so two calls moments
        // apart give different bounds.
        String strNow = toElasticSearchDateString(new Date());
        boolean isNot = predicate.getNot() != null && predicate.getNot();
        if (isNot) {
            return QueryBuilders.rangeQuery(key).gte(strNow);
        } else {
            return QueryBuilders.rangeQuery(key).lt(strNow);
        }
    }
    
    /**
     * After the current moment; negated, up to and including the current moment.
     */
    public static QueryBuilder doGreaterThanNow (Predicate predicate) {
        String key = PredicateUtil.getElasticSearchKey(predicate);
        if (key == null) {
            // An error has occurred.
            return null;
        }
        
        String strNow = toElasticSearchDateString(new Date());
        boolean isNot = predicate.getNot() != null && predicate.getNot();
        if (isNot) {
            return QueryBuilders.rangeQuery(key).lte(strNow);
        } else {
            return QueryBuilders.rangeQuery(key).gt(strNow);
        }
    }
}
