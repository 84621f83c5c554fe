/*
 * Converts a non-null value to the type named by a DataType constant: INT, BOOLEAN and DATE parse
 * the value's string form, LIST splits a string on commas, and any failure is wrapped in
 * TypeConversionException.
 */
package com.sysavio.watchpoint.studio.debugger.core;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class DatatypeConverter {

	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private DateFormat dateformat;
	
	public DatatypeConverter() {
		dateformat = new SimpleDateFormat(DATE_FORMAT);
	}
	
	public Object convert(Object input, DataType type) throws TypeConversionException {
		
		if(input == null)
			throw new IllegalArgumentException("Input cannot be null");
		
		// Types with no case of their own return this string form.
		Object ret = input.toString();
		
		try {
			switch(type) {				
				case INT :
					ret = Integer.valueOf(input.toString());
					break;
				case BOOLEAN:
					// Never throws: any text other than "true", ignoring case, gives false.
					ret = Boolean.valueOf(input.toString());
					break;
				case DATE:
					ret = dateformat.parse(input.toString());
					break;
				case LIST:
					ret = toList(input);
					break;
				default :
			}
		} catch(Exception e) {
			throw new TypeConversionException("Failed to convert "+input+" to type "+type,e);
		}
		
		return ret;
	}
	
	private ArrayList<?> toList(Object input) {
		
		// convert to list
		if(input instanceof String) {			
			// An empty string gives null, not an empty list; "a, b" gives [a, b]. A non-string
			// input must already be an ArrayList, or the cast fails and convert wraps the error.
			if(input.toString().isEmpty())
				return null;
			String[] strings = String.class.cast(input).split(",");
			for(int i=0; i<strings.length; i++)
				strings[i] = strings[i].trim();
			return new ArrayList<String>(Arrays.asList(strings));
		} else
			return (ArrayList<?>)input;
	}
}
