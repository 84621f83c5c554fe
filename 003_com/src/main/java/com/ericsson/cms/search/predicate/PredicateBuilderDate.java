package com.ericsson.cms.search.predicate;

import com.ericsson.cms.criteria.Predicate;
import com.sysavio.metadatamanager.util.DateParseException;
import com.sysavio.metadatamanager.util.DateUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;

/**
 * Get expected condition using date values.
 *
 */
public class PredicateBuilderDate {

    private static Logger logger = Logger.getLogger(PredicateBuilderDate.class);

    /**
     * The pattern has no zone, so dates are written in the JVM default time zone and day
     * boundaries are local midnights.
     */
    private static String ES_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS"; //$NON-NLS-1$


    private PredicateBuilderDate() {
    }


    /**
     * Midnight at the start of today in the default time zone.
     */
    public static Calendar getTodayCalendar() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }


    /**
     * Zero out time on the calendar, leaving just the date.
     *
     * @param cal
     */
    public static void clearTime(Calendar cal) {
        // HOUR_OF_DAY rather than HOUR is cleared, so afternoon times also drop to midnight. The
        // calendar passed in is changed in place.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }


    /**
     * A new formatter is made on each call because SimpleDateFormat is not thread-safe.
     */
    public static String toElasticSearchDateString(Date date) {
        DateFormat esFormat = new SimpleDateFormat(ES_DATE_FORMAT);
        return esFormat.format(date);
    }


    /**
     * Returns null instead of throwing when the string does not match the pattern, so callers must
     * check for null.
     */
    public static Date parseElasticSearchDateString(String dateString) {
        DateFormat esFormat = new SimpleDateFormat(ES_DATE_FORMAT);
        try {
            return esFormat.parse(dateString);
        } catch (ParseException ex) {
            return null;
        }
    }


    /**
     * Get true if D1 is the same day as the value.
     *
     * @param predicate
     * @return
     */
    public static QueryBuilder doEquals(Predicate predicate) {
        // Get composite Elatic Search key
        String key = PredicateUtil.getElasticSearchKey(predicate);
        if (key == null) {
            return null;
        }

        String value = PredicateUtil.getFirstRawStringValue(predicate, key);
        if (value == null) {
            return null;
        }

        // Use date converter as the date strings are quite variable.
        Date date = null;
        try {
            date = DateUtil.convertDate(value.trim());
        } catch (DateParseException ex) {
            logger.error("Invalid date " + value.trim()); //$NON-NLS-1$
            return null;
        }

        // Builds the half-open day range [start of day, next midnight). For example, a value at
        // 14:35 on day D gives D 00:00 up to D+1 00:00.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        clearTime(cal);
        String strDateFrom = toElasticSearchDateString(cal.getTime());
        // Adding a calendar day keeps the time of day across month ends and daylight saving
        // changes, so the upper bound stays at midnight.
        cal.add(Calendar.DATE, 1);
        String strDateTo = toElasticSearchDateString(cal.getTime());

        // Get Elastic Search filter
        boolean isNot = (predicate.getNot() != null) && predicate.getNot().booleanValue();

        // NOT is two should ranges rather than mustNot, so documents missing the field match
        // neither branch.
        if (isNot) {
            // Expect everything outside the range
            return QueryBuilders.boolQuery().should(QueryBuilders.rangeQuery(key).lt(strDateFrom))
                                            .should(QueryBuilders.rangeQuery(key).gte(strDateTo));
        } else {
            // Expect only date inside the range
            return QueryBuilders.rangeQuery(key).gte(strDateFrom).lt(strDateTo);
        }
    }


    /**
     * Same day range as doEquals without NOT, for callers that already hold a Date.
     */
    public static QueryBuilder createEqualsFilter(String key, Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        clearTime(cal);
        String strDateFrom = toElasticSearchDateString(cal.getTime());
        cal.add(Calendar.DATE, 1);
        String strDateTo = toElasticSearchDateString(cal.getTime());
        return QueryBuilders.rangeQuery(key).gte(strDateFrom).lt(strDateTo);
    }


    /**
     * Get true if D1 is before the start of the day.
     *
     * @param predicate
     * @return
     */
    public static QueryBuilder doLessThan(Predicate predicate) {
        // Get composite Elatic Search key
        String key = PredicateUtil.getElasticSearchKey(predicate);
        if (key == null) {
            return null;
        }

        String value = PredicateUtil.getFirstRawStringValue(predicate, key);
        if (value == null) {
            return null;
        }

        // Use date converter as the date strings are quite variable.
        Date date = null;
        try {
            date = DateUtil.convertDate(value.trim());
        } catch (Exception ex) {
            logger.error("Invalid date " + value.trim()); //$NON-NLS-1$
            return null;
        }

        // The bound is the start of the given day, so that whole day is excluded. NOT flips to gte
        // on the same bound.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        clearTime(cal);
        String strDateFrom = toElasticSearchDateString(cal.getTime());

        // Get Elastic Search filter
        boolean isNot = (predicate.getNot() != null) && predicate.getNot().booleanValue();

        if (isNot) {
            return QueryBuilders.rangeQuery(key).gte(strDateFrom);
        } else {
            return QueryBuilders.rangeQuery(key).lt(strDateFrom);
        }
    }


    /**
     * Get true if D1 is before the end of the day.
     *
     * @param predicate
     * @return
     */
    public static QueryBuilder doLessThanEqual(Predicate predicate) {
        // Get composite Elatic Search key
        String key = PredicateUtil.getElasticSearchKey(predicate);
        if (key == null) {
            return null;
        }

        String value = PredicateUtil.getFirstRawStringValue(predicate, key);
        if (value == null) {
            return null;
        }

        // Use date converter as the date strings are quite variable.
        Date date = null;
        try {
            date = DateUtil.convertDate(value.trim());
        } catch (Exception ex) {
            logger.error("Invalid date " + value.trim()); //$NON-NLS-1$
            return null;
        }

        // The bound is the next midnight, taken as exclusive, so every time on the given day still
        // matches.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        clearTime(cal);
        cal.add(Calendar.DATE, 1);
        String strDateTo = toElasticSearchDateString(cal.getTime());

        // Get Elastic Search filter
        boolean isNot = (predicate.getNot() != null) && predicate.getNot().booleanValue();

        if (isNot) {
            return QueryBuilders.rangeQuery(key).gte(strDateTo);
        } else {
            return QueryBuilders.rangeQuery(key).lt(strDateTo);
        }
    }


    /**
     * Same exclusive next-midnight bound as doLessThanEqual.
     */
    public static QueryBuilder createLessThanEqualFilter(String key, Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        clearTime(cal);
        cal.add(Calendar.DATE, 1);
        String strDateTo = toElasticSearchDateString(cal.getTime());
        return QueryBuilders.rangeQuery(key).lt(strDateTo);
    }


    /**
     * Get true if D1 is after the end of the day.
     *
     * @param predicate
     * @return
     */
    public static QueryBuilder doGreaterThan(Predicate predicate) {
        // Get composite Elatic Search key
        String key = PredicateUtil.getElasticSearchKey(predicate);
        if (key == null) {
            return null;
        }

        String value = PredicateUtil.getFirstRawStringValue(predicate, key);
        if (value == null) {
            return null;
        }

        // Use date converter as the date strings are quite variable.
        Date date = null;
        try {
            date = DateUtil.convertDate(value.trim());
        } catch (Exception ex) {
            logger.error("Invalid date " + value.trim()); //$NON-NLS-1$
            return null;
        }

        // "After the day" means at or after the following midnight, so nothing on the given day
        // matches.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        clearTime(cal);
        cal.add(Calendar.DATE, 1);
        String strDateTo = toElasticSearchDateString(cal.getTime());

        // Get Elastic Search filter
        boolean isNot = (predicate.getNot() != null) && predicate.getNot().booleanValue();

        if (isNot) {
            return QueryBuilders.rangeQuery(key).lt(strDateTo);
        } else {
            return QueryBuilders.rangeQuery(key).gte(strDateTo);
        }
    }


    /**
     * Get true if D1 is after the start of the day.
     *
     * @param predicate
     * @return
     */
    public static QueryBuilder doGreaterThanEqual(Predicate predicate) {
        // Get composite Elatic Search key
        String key = PredicateUtil.getElasticSearchKey(predicate);
        if (key == null) {
            return null;
        }

        String value = PredicateUtil.getFirstRawStringValue(predicate, key);
        if (value == null) {
            return null;
        }

        // Use date converter as the date strings are quite variable.
        Date date = null;
        try {
            date = DateUtil.convertDate(value.trim());
        } catch (Exception ex) {
            logger.error("Invalid date " + value.trim()); //$NON-NLS-1$
            return null;
        }

        // Inclusive from the start of the given day, so all times on that day match.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        clearTime(cal);
        String strDateFrom = toElasticSearchDateString(cal.getTime());

        // Get Elastic Search filter
        boolean isNot = (predicate.getNot() != null) && predicate.getNot().booleanValue();

        if (isNot) {
            return QueryBuilders.rangeQuery(key).lt(strDateFrom);
        } else {
            return QueryBuilders.rangeQuery(key).gte(strDateFrom);
        }
    }


    /**
     * Same inclusive start-of-day bound as doGreaterThanEqual.
     */
    public static QueryBuilder createGreaterThanEqualFilter(String key, Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        clearTime(cal);
        String strDateFrom = toElasticSearchDateString(cal.getTime());
        return QueryBuilders.rangeQuery(key).gte(strDateFrom);
    }


    /**
     * Get true if D1 is today
     *
     * @param predicate
     * @return
     */
    public static QueryBuilder doEqualsToday(Predicate predicate) {
        // Get composite Elatic Search key
        String key = PredicateUtil.getElasticSearchKey(predicate);
        if (key == null) {
            return null;
        }

        // Today's range runs from local midnight to the next local midnight.
        Calendar cal = getTodayCalendar();
        String strDateFrom = toElasticSearchDateString(cal.getTime());
        cal.add(Calendar.DATE, 1);
        String strDateTo = toElasticSearchDateString(cal.getTime());

        // Generate Elastic Search filter
        boolean isNot = (predicate.getNot() != null) && predicate.getNot().booleanValue();

        if (isNot) {
            // Expect everything outside the range
            return QueryBuilders.boolQuery().should(QueryBuilders.rangeQuery(key).lt(strDateFrom))
                                            .should(QueryBuilders.rangeQuery(key).gte(strDateTo));
        } else {
            // Expect only date inside the range
            return QueryBuilders.rangeQuery(key).gte(strDateFrom).lt(strDateTo);
        }
    }


    /**
     * Get true if D1 is before the start of today plus or minus a value.
     *
     * @param predicate
     * @return
     */
    public static QueryBuilder doLessThanToday(Predicate predicate) {
        // Get composite Elatic Search key
        String key = PredicateUtil.getElasticSearchKey(predicate);
        if (key == null) {
            return null;
        }

        Calendar cal = getTodayCalendar();
        // The value is an offset in days from today, which may be negative. For example, -7
        // matches dates before midnight seven days ago.
        int addAmount = PredicateUtil.getFirstIntValue(predicate, key);
        cal.add(Calendar.DATE, addAmount);
        String strDateFrom = toElasticSearchDateString(cal.getTime());

        // Get Elastic Search filter
        boolean isNot = (predicate.getNot() != null) && predicate.getNot().booleanValue();

        if (isNot) {
            return QueryBuilders.rangeQuery(key).gte(strDateFrom);
        } else {
            return QueryBuilders.rangeQuery(key).lt(strDateFrom);
        }
    }


    /**
     * Get true if D is between a and b.
     *
     * @param predicate
     * @return
     */
    public static QueryBuilder doBetween(Predicate predicate) {
        // Get composite Elatic Search key
        String key = PredicateUtil.getElasticSearchKey(predicate);
        if (key == null) {
            return null;
        }

        String strFrom = PredicateUtil.getFirstRawStringValue(predicate, key);
        if (strFrom == null) {
            return null;
        }

        // Use date converter as the date strings are quite variable.
        Date dateFrom = null;
        try {
            dateFrom = DateUtil.convertDate(strFrom.trim());
        } catch (Exception ex) {
            logger.error("Invalid date " + strFrom.trim()); //$NON-NLS-1$
            return null;
        }

        String strTo = PredicateUtil.getSecondRawStringValue(predicate, key);
        if (strTo == null) {
            return null;
        }

        // Use date converter as the date strings are quite variable.
        Date dateTo = null;
        try {
            dateTo = DateUtil.convertDate(strTo.trim());
        } catch (Exception ex) {
            logger.error("Invalid date " + strTo.trim()); //$NON-NLS-1$
            return null;
        }

        // Both end days are included whole, from the start of the first day to the midnight after
        // the second. If the from date is later than the to date, the range matches nothing.
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateFrom);
        clearTime(cal);
        String strDateFrom = toElasticSearchDateString(cal.getTime());
        cal.setTime(dateTo);
        clearTime(cal);
        cal.add(Calendar.DATE, 1);
        String strDateTo = toElasticSearchDateString(cal.getTime());

        // Get Elastic Search filter
        boolean isNot = (predicate.getNot() != null) && predicate.getNot().booleanValue();

        if (isNot) {
            // Expect everything outside the range
            return QueryBuilders.boolQuery().should(QueryBuilders.rangeQuery(key).lt(strDateFrom))
                                            .should(QueryBuilders.rangeQuery(key).gte(strDateTo));
        } else {
            return QueryBuilders.rangeQuery(key).gte(strDateFrom).lt(strDateTo);
        }
    }


    /**
     * Get true if D1 is after the end of today plus or minus a value.
     *
     * @param predicate
     * @return
     */
    public static QueryBuilder doGreaterThanToday(Predicate predicate) {
        // Get composite Elatic Search key
        String key = PredicateUtil.getElasticSearchKey(predicate);
        if (key == null) {
            return null;
        }

        Calendar cal = getTodayCalendar();
        int addAmount = PredicateUtil.getFirstIntValue(predicate, key);
        // The offset is applied first and then one more day. For example, offset 2 gives dates at
        // or after midnight three days from today, which is after the end of today+2.
        cal.add(Calendar.DATE, addAmount);
        cal.add(Calendar.DATE, 1);
        String strDateTo = toElasticSearchDateString(cal.getTime());

        // Get Elastic Search filter
        boolean isNot = (predicate.getNot() != null) && predicate.getNot().booleanValue();

        if (isNot) {
            return QueryBuilders.rangeQuery(key).lt(strDateTo);
        } else {
            return QueryBuilders.rangeQuery(key).gte(strDateTo);
        }
    }

}
