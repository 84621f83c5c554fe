package com.sysavio.watchpoint.cms.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats dates with a pattern named by a key of the path settings (e.g. "folder.date.format").
 */
public class DateUtility {

	private DateUtility() {
	}

	public static String formatDate(Date date, String formatKey) {
		return new SimpleDateFormat(PathProperties.getProperty(formatKey)).format(date);
	}
}
