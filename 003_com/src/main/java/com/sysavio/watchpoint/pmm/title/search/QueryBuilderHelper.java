/*
 * Turns one search criterion (a column, an operator and literal values) into an SQL condition
 * string. getCondition qualifies the column with the table alias, then sends single-value date
 * comparisons to one of two date builders: a ten-character yyyy-MM-dd value becomes a whole-day
 * range, any other length an exact timestamp. Every other case gets an optional UPPER() wrapper
 * and an operator suffix, and its values are rendered through encodeField, which quotes text,
 * wraps dates in to_timestamp and normalises numbers. All methods are static and share no state.
 */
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
 * 
 * Helper class used to help build parts of a query.
 * 
 *
 */
public class QueryBuilderHelper {


    /**
     * Build an sql condition.
     * @param fieldName sql name of field. Must not be quoted.
     * @param lop operator
     * @param values literal values. if data type is string or boolean, the values must not be quoted.
     * @param alias the table name
     * @param dataType data type of the field, e.g. string, boolean or date
     * @param ignoreCase if true then make case insensitive 
     * @return sql condition
     */
    public static String getCondition(String fieldName, LogicalOperator lop, List<String> values, String alias,
            String dataType, boolean ignoreCase) {

        // Every branch below uses the qualified name; for example, alias t and field title give
        // t.title.
        StringBuilder concat = new StringBuilder();
        concat.append(alias);
        concat.append('.');
        concat.append(fieldName);
        String fieldNameWithAlias = concat.toString();
        // a date without time (yyyy-MM-dd) matches the whole day
        if (dataType != null && (dataType.equals("date")) && (values.size() == 1)
                && !lop.equals(LogicalOperator.IN) && !lop.equals(LogicalOperator.NOTIN)
                && !lop.equals(LogicalOperator.ISEMPTY) && !lop.equals(LogicalOperator.ISNOTEMPTY)) {
            // Only the length picks the path: a bare yyyy-MM-dd value has exactly ten characters,
            // and any other length is parsed as a full timestamp.
            if (values.get(0).length() == 10) {
                return handleSpecialDates(fieldNameWithAlias, lop, values.get(0));
            } else {
                return handleTimeStamp(fieldNameWithAlias, lop, values.get(0));
            }
        }
        // Dates reach this point only with IN, NOT IN, the empty checks, or a value count other
        // than one.
        StringBuffer sb = new StringBuffer();
        sb.append(fieldNameWithAlias);
        if (ignoreCase) {
            // The column is upper-cased here, and each literal below is upper-cased too, so both
            // sides compare in the same case.
            sb.insert(0, "UPPER("); 
            sb.append(")");
        }
        if (lop.equals(LogicalOperator.IN)) {
            handleIn(sb, ignoreCase ? toUpperCase(values) : values, false, dataType);
        } else if (lop.equals(LogicalOperator.NOTIN)) {
            handleIn(sb, ignoreCase ? toUpperCase(values) : values, true, dataType);
        } else if (lop.equals(LogicalOperator.ISEMPTY)) {
            // The empty checks map to SQL NULL tests and ignore the values list.
            sb.append(" IS NULL");
        } else if (lop.equals(LogicalOperator.ISNOTEMPTY)) {
            sb.append(" IS NOT NULL");
        } else if (lop.equals(LogicalOperator.STARTSWITH)) {
            // The four pattern operators read only the first value, so extra values are ignored
            // and an empty list throws IndexOutOfBoundsException.
            sb.append(" like '");
            sb.append(escapeQuotes(ignoreCase ? values.get(0).toUpperCase() : values.get(0)));
            sb.append("%'");
        } else if (lop.equals(LogicalOperator.ENDSWITH)) {
            sb.append(" like '%");
            sb.append(escapeQuotes(ignoreCase ? values.get(0).toUpperCase() : values.get(0)));
            sb.append("'");
        } else if (lop.equals(LogicalOperator.DOESNOTSTARTWITH)) {
            sb.append(" not like '");
            sb.append(escapeQuotes(ignoreCase ? values.get(0).toUpperCase() : values.get(0)));
            sb.append("%'");
        } else if (lop.equals(LogicalOperator.DOESNOTENDWITH)) {
            sb.append(" not like '%");
            sb.append(escapeQuotes(ignoreCase ? values.get(0).toUpperCase() : values.get(0)));
            sb.append("'");
        } else {
            // Comparison operators need exactly one value; an operator with no mapping fails later
            // in getNonInOperator.
            if (values.size() != 1) {
                throw new IllegalArgumentException("only one operator for " + lop.name());
            }
            sb.append(getNonInOperator(lop));
            sb.append(" ");
            sb.append(encodeField(values.get(0), dataType, ignoreCase));
        }
        return sb.toString();
    }

    /**
     * Parses the value with DateUtil.convertDate and re-renders it to whole seconds, so any
     * fractional part of the input is dropped before the comparison. A parse failure is rethrown
     * as SearchValidationException.
     */
    private static String handleTimeStamp(String fieldNameWithAlias, LogicalOperator lop, String value) {
        String dateStr;
        try {
            Date date = DateUtil.convertDate(value);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ss");
            String formattedDate = dateFormat.format(date);
            dateStr = "to_timestamp('" + formattedDate + "','YYYY-MM-DD\"T\"HH24:MI:SS')";
        } catch (DateParseException e) {
            throw new SearchValidationException(e);
        }

        switch (lop) {
        case EQUAL:
            return fieldNameWithAlias + " = " + dateStr;
        case LESSTHAN:
            return fieldNameWithAlias + " < " + dateStr;
        case GREATERTHAN:
            return fieldNameWithAlias + " > " + dateStr;
        case LESSTHANEQUAL:
            return fieldNameWithAlias + " <= " + dateStr;
        case GREATERTHANEQUAL:
            return fieldNameWithAlias + " >= " + dateStr;
        case NOTEQUAL:
            return fieldNameWithAlias + " <> " + dateStr;
        default:
            throw new IllegalArgumentException("Unsupported title operator " + lop.name());
        }
    }

    /**
     * Treats one calendar day as the half-open range [D, D+1). EQUAL gives >= D and < D+1,
     * GREATERTHAN gives >= D+1, LESSTHANEQUAL gives < D+1, and NOTEQUAL is the complement of
     * EQUAL, so rows with any time of day on D are handled as that day.
     */
    private static String handleSpecialDates(String fieldNameWithAlias, LogicalOperator lop, String value) {
        Date startDate = parseDate(value);
        String start = convertDate(startDate);
        // The end bound is midnight of the following calendar day, and convertDate keeps only its
        // date part.
        String end = convertDate(addDays(startDate, 1));

        switch (lop) {
        case EQUAL:
            return "(" + fieldNameWithAlias + " >= " + start + " and " + fieldNameWithAlias + " < " + end + ")";
        case LESSTHAN:
            return fieldNameWithAlias + " < " + start;
        case GREATERTHAN:
            return fieldNameWithAlias + " >= " + end;
        case LESSTHANEQUAL:
            return fieldNameWithAlias + " < " + end;
        case GREATERTHANEQUAL:
            return fieldNameWithAlias + " >= " + start;
        case NOTEQUAL:
            return "(" + fieldNameWithAlias + " < " + start + " or " + fieldNameWithAlias + " >= " + end + ")";
        default:
            throw new IllegalArgumentException("Unsupported title operator " + lop.name());
        }
    }

    /**
     * Used both for single comparisons and for each IN list entry; dataType decides the quoting.
     */
    private static String encodeField(String value, String dataType, boolean ignoreCase) {
        
        if ("string".equals(dataType) || "boolean".equals(dataType)) {
            return "'" + escapeQuotes(ignoreCase ? value.toUpperCase() : value) + "'";
        } else if ("date".equals(dataType)) {
            // Unlike handleTimeStamp, this value is not parsed, and the format expects fractional
            // seconds, so the caller must already supply it in that shape.
            return "to_timestamp('" + escapeQuotes(value) + "','YYYY-MM-DD\"T\"HH24:MI:SS.FF')";
        }
        // numeric values go into the sql unquoted, so they must parse as plain numbers
        return value == null ? null : new BigDecimal(value.trim()).toPlainString();
    }

    // doubles single quotes so the value stays inside its sql string literal
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Builds a new list, so the caller's list is left unchanged; null entries stay null.
     */
    private static List<String> toUpperCase(List<String> values) {
        List<String> upper = new ArrayList<String>();
        for (String value : values) {
            upper.add(value == null ? null : value.toUpperCase());
        }
        return upper;
    }

    /**
     * Passes false for ignoreCase because getCondition has already upper-cased the list when
     * needed. For example, values a and b with type string give " IN ('a', 'b')".
     */
    private static void handleIn(StringBuffer sb, List<String> values, boolean not, String dataType) {
        sb.append(" ");
        if (not) {
            sb.append("NOT ");
        }
        sb.append("IN (");
        // The partly written " IN (" does not matter because the exception ends the whole
        // condition.
        if (values.size() == 0) {
            throw new IllegalArgumentException("In & Not In operators require a minimum of one value");
        }

        // Every value except the last is followed by a separator, and the last one closes the
        // list, so no trailing comma is written.
        for (int i = 0; i < values.size() - 1; i++) {
            sb.append(encodeField(values.get(i), dataType, false));
            sb.append(", ");
        }
        sb.append(encodeField(values.get(values.size() - 1), dataType, false));
        sb.append(")");
    }

    /**
     * Maps the six comparison operators to their SQL symbols; pattern, list and empty operators
     * are handled earlier and would throw here.
     */
    private static String getNonInOperator(LogicalOperator lop) {
        switch (lop) {
        case EQUAL:
            return "=";
        case LESSTHAN:
            return "<";
        case GREATERTHAN:
            return ">";
        case LESSTHANEQUAL:
            return "<=";
        case GREATERTHANEQUAL:
            return ">=";
        case NOTEQUAL:
            return "<>";
        default:
            throw new IllegalArgumentException("Unsupported title operator " + lop.name());
        }
    }

    /**
     * Parses only the first ten characters, so a value shorter than that throws
     * StringIndexOutOfBoundsException. Parse errors surface as a plain RuntimeException, not
     * SearchValidationException. The result is midnight in the default time zone.
     */
    private static Date parseDate(String date) {
        String format = "yyyy-MM-dd";
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Date dateFormat = null;
        try {
            dateFormat = formatter.parse(date.substring(0, format.length()));
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
        return dateFormat;
    }

    /**
     * Writes the day only, with no time part, so the SQL value is that day's midnight.
     */
    private static String convertDate(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String myDate = dateFormat.format(date);
        String encodedDate = "to_timestamp('" + myDate + "','YYYY-MM-DD')";
        return encodedDate;
    }

    /**
     * Adding to DAY_OF_YEAR rolls into the next month or year as needed, so the last day of
     * December plus one gives the first of January.
     */
    private static Date addDays(Date date, int days) {
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_YEAR, days);
        return cal.getTime();
    }

}
