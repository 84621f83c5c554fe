package com.sysavio.watchpoint.pmm.title.search;

import com.ericsson.cms.criteria.LogicalOperator;
import com.sysavio.metadatamanager.exception.SearchValidationException;
import com.sysavio.metadatamanager.util.DateParseException;
import com.sysavio.metadatamanager.util.DateUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * A class that knows how to build query conditions. Knows what to do when faced with comparisons on dates, strings,
 * numerics and things like the in-operator
 *
 */
public class QueryBuilderHelper {

    /**
     * Builds one SQL condition on alias.fieldName. A single date value takes a timestamp path;
     * every other case is a column expression followed by an operator and its encoded value(s).
     */
    public static String getCondition(String fieldName,
            LogicalOperator lop,
            List<String> values,
            String alias,
            String dataType,
            boolean ignoreCase) {
        String field = alias + "." + fieldName;

        //if the data type is date and it contains a single value, then we have to handle it uniquely.
        // We need timestamp comparisons for this.
        if ((dataType != null && dataType.equals("date")) && values.size() == 1
                && !lop.equals(LogicalOperator.IN) && !lop.equals(LogicalOperator.NOTIN)
                && !lop.equals(LogicalOperator.ISEMPTY) && !lop.equals(LogicalOperator.ISNOTEMPTY)) {

            // A 10-character value such as 2009-01-01 is a date with no time, so it is widened to
            // that whole day. Any other length is parsed as a full timestamp.
            if (values.get(0).length() == 10) {
                return handleSpecialDates(field, lop, values.get(0));
            } else {
                return handleTimeStamp(field, lop, values.get(0));
            }
        } else {
            // Upper-casing the column is only correct because each literal below is upper-cased
            // too when ignoreCase is set.
            StringBuffer sb = new StringBuffer();
            sb.append(field);
            if (ignoreCase) {
                sb.insert(0, "UPPER(");
                sb.append(")");
            }

            if (lop.equals(LogicalOperator.IN)) {
                handleIn(sb, ignoreCase ? upperCaseAll(values) : values, false, dataType);
            } else if (lop.equals(LogicalOperator.NOTIN)) {
                handleIn(sb, ignoreCase ? upperCaseAll(values) : values, true, dataType);
            } else if (lop.equals(LogicalOperator.ISEMPTY)) {
                sb.append(" IS NULL");
            } else if (lop.equals(LogicalOperator.ISNOTEMPTY)) {
                sb.append(" IS NOT NULL");
            } else if (lop.equals(LogicalOperator.STARTSWITH)) {
                // Quotes in the value are doubled, but % and _ are passed through, so they still
                // act as like wildcards inside the value.
                sb.append(" like '");
                sb.append(ignoreCase ? escapeQuotes(values.get(0)).toUpperCase() : escapeQuotes(values.get(0)));
                sb.append("%'");
            } else if (lop.equals(LogicalOperator.ENDSWITH)) {
                sb.append(" like '%");
                sb.append(ignoreCase ? escapeQuotes(values.get(0)).toUpperCase() : escapeQuotes(values.get(0)));
                sb.append("'");
            } else if (lop.equals(LogicalOperator.DOESNOTSTARTWITH)) {
                sb.append(" not like '");
                sb.append(ignoreCase ? escapeQuotes(values.get(0)).toUpperCase() : escapeQuotes(values.get(0)));
                sb.append("%'");
            } else if (lop.equals(LogicalOperator.DOESNOTENDWITH)) {
                sb.append(" not like '%");
                sb.append(ignoreCase ? escapeQuotes(values.get(0)).toUpperCase() : escapeQuotes(values.get(0)));
                sb.append("'");
            } else {
                // The comparison operators take exactly one value. An empty or multi-value list is
                // rejected here rather than producing broken SQL.
                if (values.size() != 1) {
                    throw new IllegalArgumentException("only one operator for " + lop.name());
                }

                sb.append(getNonInOperator(lop));
                sb.append(" ");
                sb.append(encodeField(values.get(0), dataType, ignoreCase));
            }
            return sb.toString();
        }
    }

    /**
     * Normalises the parsed value to second precision. Any fractional seconds in the input are
     * dropped before the comparison.
     */
    private static String handleTimeStamp(String field, LogicalOperator lop, String value) {

        String dateStr;
        try {
            Date date = DateUtil.convertDate(value);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            dateStr = "to_timestamp('" + dateFormat.format(date) + "','YYYY-MM-DD\"T\"HH24:MI:SS')";
        } catch (DateParseException e) {
            // A value that cannot be parsed becomes a search validation error rather than reaching
            // the database.
            throw new SearchValidationException(e);
        }

        switch (lop) {
            case EQUAL:
                return field + " = " + dateStr;
            case NOTEQUAL:
                return field + " <> " + dateStr;
            case LESSTHAN:
                return field + " < " + dateStr;
            case LESSTHANEQUAL:
                return field + " <= " + dateStr;
            case GREATERTHAN:
                return field + " > " + dateStr;
            case GREATERTHANEQUAL:
                return field + " >= " + dateStr;
            default:
                throw new IllegalArgumentException("Unsupported title operator " + lop.name());
        }
    }

    /**
     * If there is an asset field type with datatype of date that has a single value defined like this
     * 2009-01-01, then its broken up into the date range of the whole day with conditions from this
     * <p>
     * Equals => greater than or equal - less than 1 day after
     * Not equals => less than - date or after greater than or equal 1 day later
     * Less than => less than date
     * Less than equal => less than 1 day past date
     * greater than => greater than or equal to 1 day past date
     * greater than equal => greater than or equal to date
     */

    private static String handleSpecialDates(String field, LogicalOperator lop, String value) {
        // start is midnight of the given day and end is midnight of the next day. For example,
        // 2009-01-01 gives the range [2009-01-01, 2009-01-02).
        Date startDate = parseDate(value);
        String start = convertDate(startDate);
        String end = convertDate(addDays(startDate, 1));

        switch (lop) {
            case EQUAL:
                return "(" + field + " >= " + start + " and " + field + " < " + end + ")";
            case NOTEQUAL:
                return "(" + field + " < " + start + " or " + field + " >= " + end + ")";
            case LESSTHAN:
                return field + " < " + start;
            case LESSTHANEQUAL:
                return field + " < " + end;
            case GREATERTHAN:
                // This compares against the next day's midnight, so a value at exactly midnight of
                // the next day is included.
                return field + " >= " + end;
            case GREATERTHANEQUAL:
                return field + " >= " + start;
            default:
                throw new IllegalArgumentException("Unsupported title operator " + lop.name());
        }

    }

    /**
     * dataType must not be null here or equals throws. Types other than string, boolean or date
     * are treated as numeric and must parse as a number.
     */
    private static String encodeField(String value, String dataType, boolean ignoreCase) {
        // add quotes to the strings and boolean fields for conditional comparisons
        if (dataType.equals("string") || dataType.equals("boolean")) {
            return "'" + (ignoreCase ? escapeQuotes(value).toUpperCase() : escapeQuotes(value)) + "'";

            // convert a date into the format needed for comparision
        } else if (dataType.equals("date")) {
            return "to_timestamp('" + escapeQuotes(value) + "','YYYY-MM-DD\"T\"HH24:MI:SS.FF')";
        } else {
            return requireNumeric(value);
        }
    }

    /**
     * Numeric values are placed in the sql as they are, so they must be plain numbers
     */
    private static String requireNumeric(String value) {
        // A null value passes through and appears as the text "null" in the built SQL.
        if (value == null) {
            return null;
        }
        try {
            // Parsing only validates the value. The trimmed original text is what is emitted, so
            // "1e3" stays "1e3".
            new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid numeric value " + value);
        }
        return value.trim();
    }

    /**
     * Encode a single value of an in condition according to its data type
     */
    private static String encodeInValue(String value, String dataType) {
        // An IN list with no data type is treated as numeric, so unquoted strings are rejected.
        if (dataType == null) {
            return requireNumeric(value);
        }
        return encodeField(value, dataType, false);
    }

    /**
     * Double single quotes so a value can be placed inside a quoted sql literal
     */
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Upper-case every value of a list, keeping null values as null
     */
    private static List<String> upperCaseAll(List<String> values) {
        List<String> result = new ArrayList<String>(values.size());
        for (String value : values) {
            result.add(value == null ? null : value.toUpperCase());
        }
        return result;
    }

    /**
     * make in condition set like this -> IN (value1, value2, value3)
     */
    private static void handleIn(StringBuffer sb, List<String> values, boolean not, String dataType) {
        sb.append(" ");
        if (not) {
            sb.append("NOT ");
        }
        sb.append("IN (");
        // An empty IN () is not valid SQL, so at least one value is required. The prefix has
        // already been appended to sb when this throws.
        if (values.size() == 0) {
            throw new IllegalArgumentException("In & Not In operators require a minimum of one value");
        }
        // Writes every value except the last followed by a comma, then the last one on its own, so
        // there is no trailing separator.
        for (int i = 0; i < values.size() - 1; i++) {
            sb.append(encodeInValue(values.get(i), dataType));
            sb.append(", ");
        }
        sb.append(encodeInValue(values.get(values.size() - 1), dataType));
        sb.append(")");
    }

    /**
     * Get the operator that is not an in or not in
     * these are the only reliable operator that we have to worry about for MDM
     * some mdm fields support like which internally has its own logic to send a like for a query
     */
    private static String getNonInOperator(LogicalOperator lop) {
        switch (lop) {
            case EQUAL:
                return "=";
            case NOTEQUAL:
                return "<>";
            case LESSTHAN:
                return "<";
            case LESSTHANEQUAL:
                return "<=";
            case GREATERTHAN:
                return ">";
            case GREATERTHANEQUAL:
                return ">=";
            default:
                throw new IllegalArgumentException("Unsupported title operator " + lop.name());
        }
    }

    /**
     * Parse a value out from an iso-8601 formatted date - date is truncated to date-only fields
     * 2004-02-29 -> 2004-02-29
     */
    private static Date parseDate(String date) {
        // Only the first 10 characters are parsed, so any time part is ignored. A value shorter
        // than 10 characters throws StringIndexOutOfBoundsException.
        String format = "yyyy-MM-dd";
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        try {
            return formatter.parse(date.substring(0, format.length()));
        } catch (ParseException e) {
            throw new RuntimeException(e); // this should not be a runtime
        }
    }

    private static String convertDate(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return "to_timestamp('" + dateFormat.format(date) + "','YYYY-MM-DD')";
    }

    private static Date addDays(Date date, int days) {
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTime(date);
        // The calendar uses the default time zone, so adding one day moves to the next calendar
        // date even across a daylight-saving change.
        cal.add(Calendar.DAY_OF_YEAR, days);
        return cal.getTime();
    }

}
