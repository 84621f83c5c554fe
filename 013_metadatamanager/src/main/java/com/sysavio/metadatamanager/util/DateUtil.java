package com.sysavio.metadatamanager.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.util.DateParser;
import org.w3c.util.InvalidDateException;

/**
 * Parses the date values of metadata fields.
 */
public class DateUtil {

	private static final String[] LOCAL_FORMATS = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd"};

	/**
	 * Parses an ISO 8601 date: without a zone it is read in local time (the form field values are
	 * written in), with a zone through the W3C date parser.
	 * 
	 * @throws DateParseException when the value is no such date
	 */
	public static Date convertDate(String value) throws DateParseException {
		for (String format : LOCAL_FORMATS) {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			sdf.setLenient(false);
			try {
				if (value.length() == format.replace("'", "").length()) {
					return sdf.parse(value);
				}
			} catch (ParseException e) {
				// try the next form
			}
		}
		try {
			return DateParser.parse(value);
		} catch (InvalidDateException e) {
			throw new DateParseException(value + ": " + e.getMessage());
		}
	}
}
