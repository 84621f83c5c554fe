package com.sysavio.watchpoint.pmm.web.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class CommonUtils {

	private static final Logger logger = Logger.getLogger(CommonUtils.class);
	private static final String FILE_NAME = "ApplicationUI";
	
	public static final String TIME_FORMAT = "timeFormat";
	public static final String DATE_FORMAT = "dateFormat";

	public static final String CHARACTER_ENCODING_PROPERTY = "characterEncoding";
	
	/**
	 * this method sort the values of map
	 * 
	 * @param unsorted map
	 * @return sorted Map
	 */
	public static Map<String, String> sort(Map<String, String> map) {

		Entry<String, String>[] array = new Map.Entry[map.entrySet().size()];
		array = map.entrySet().toArray(array);

		Arrays.sort(array, new Comparator<Entry<String, String>>() {

			@Override
			public int compare(Entry<String, String> lhs,
					Entry<String, String> rhs) {
				return lhs.getValue().toUpperCase()
						.compareTo(rhs.getValue().toString().toUpperCase());
			}
		});

		logger.debug("Before Sorting ---->" + map);

		// Clears the original map, which the debug log above has already printed.
		map.clear();
		map = new LinkedHashMap<String, String>();

		for (int i = 0; i < array.length; i++) {
			map.put(array[i].getKey().toString(), array[i].getValue().toString());
		}

		logger.debug("After Sorting---->" + map);
		return map;
	}

	/**
	 * Formats the time using the time format from the application UI bundle.
	 * 
	 * @param date
	 *            date to be formatted
	 * @return formated date
	 */
	public static String formatTime(Date date) {

		ResourceBundle rbTimeFormat = ResourceBundle.getBundle(FILE_NAME);
		String format = rbTimeFormat.getString(TIME_FORMAT);

		// The bundle is read and the formatter built on each call, so a missing bundle or key
		// fails even when the date is null.
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		if (date != null) {

			return dateFormat.format(date);
		} else {

			return "";
		}
	}
	
	/**
	 * Holds the class lock only around the bundle lookup. ResourceBundle caches the loaded bundle
	 * itself.
	 */
	public static synchronized ResourceBundle getApplicationUIResourceBundle() {

		return ResourceBundle.getBundle(FILE_NAME);
	}
	/**
	 * Formats the date using the date format from the application UI bundle.
	 * 
	 * @param date
	 *            date to be formatted
	 * @return formated date
	 */
	public static String formatDate(Date date) {

		ResourceBundle rbTimeFormat = ResourceBundle.getBundle(FILE_NAME);
		String format = rbTimeFormat.getString(DATE_FORMAT);
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);

		if (date != null) {

			return dateFormat.format(date);
		} else {

			return "";
		}
	}
	
	/**
	 * Requires the trimmed input to be exactly as long as the pattern, for example 10 characters
	 * for "MM/dd/yyyy". Strict parsing also rejects impossible dates. A null input throws a
	 * NullPointerException.
	 */
	public static Date getDate(String date){
		String format = getDateFormat(); 
		if (date.trim().length() != format.length()){
			throw new RuntimeException("Date: " + date + " is not in the format: " + format);
		}
		SimpleDateFormat df = new SimpleDateFormat(format);
		df.setLenient(false);
		try {
			// Parses the untrimmed string, so surrounding spaces still fail the strict parse.
			return df.parse(date);
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}
	
	public static String getDateFormat() {
		ResourceBundle rbTimeFormat = ResourceBundle.getBundle(FILE_NAME);
		return rbTimeFormat.getString(DATE_FORMAT);
	}

	/**
	 * Read the character encoding property value.
	 * 
	 * @return character encoding property value.
	 */
	public static String getCharacterEncoding() {
		ResourceBundle bundle = ResourceBundle.getBundle(FILE_NAME);
		return bundle.getString(CHARACTER_ENCODING_PROPERTY);
	}
}
