/*
 * Decides whether a timeout string is a valid duration. isTimeoutExpressionValid removes an
 * optional all-digit day count before a 'T' and passes the rest to isTimeOutFormatValid, which
 * parses it strictly against a SimpleDateFormat pattern.
 */
package com.sysavio.watchpoint.studio.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

/**
 * Checks timeout values: a duration written as hours, minutes and seconds ("00:10:20"), optionally after a number
 * of days ("01T00:10:20").
 */
public class TimeoutValidation {

	public static boolean isTimeOutFormatValid(String format, String value) {
		if (value == null) {
			return false;
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		dateFormat.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		// Non-lenient parsing rejects out-of-range fields such as an hour above 23. It can still
		// stop early without failing, so the index check also rejects trailing text such as
		// "00:10:20x".
		return dateFormat.parse(value.trim(), position) != null && position.getIndex() == value.trim().length();
	}

	public static boolean isTimeoutExpressionValid(String expression) {
		if (expression == null) {
			return false;
		}
		String value = expression.trim();
		int days = value.indexOf('T');
		if (days >= 0) {
			// An empty day count, as in "T00:10:20", fails this match, and so does a signed one.
			if (!value.substring(0, days).matches("\\d+")) {
				return false;
			}
			value = value.substring(days + 1);
		}
		return isTimeOutFormatValid("HH:mm:ss", value);
	}
}
