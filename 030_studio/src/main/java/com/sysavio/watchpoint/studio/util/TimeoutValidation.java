package com.sysavio.watchpoint.studio.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import org.jbpm.calendar.Duration;

/**
 * Checks timeout values: a duration written as a time of day ("HH:mm:ss"), or a jBPM duration ("5 minutes",
 * "2 business days").
 */
public class TimeoutValidation {

	public static boolean isTimeOutFormatValid(String format, String value) {
		if (value == null) {
			return false;
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		dateFormat.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		return dateFormat.parse(value.trim(), position) != null && position.getIndex() == value.trim().length();
	}

	public static boolean isTimeoutExpressionValid(String expression) {
		if (expression == null || expression.trim().length() == 0) {
			return false;
		}
		if (isTimeOutFormatValid("HH:mm:ss", expression)) {
			return true;
		}
		try {
			new Duration(expression.trim());
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}
}

