package com.sysavio.watchpoint.communication;

import com.sysavio.metadatamanager.util.DataTypeMappingReader;
import com.sysavio.workflow.message.WorkflowMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;

public class Util {
	
	private static final String ZERO = "0";

	private Util() {
		
	}
	
	/**
	 * Get value for the given key from the Workflow Message.
	 * @param message
	 * @param paramName
	 * @return Value from WorkflowMessage or null if there is no value for the given key or it is an empty string.
	 */
	public static String getStringValueTrimmed(WorkflowMessage message, String paramName) {
    	// A message without a payload is treated like a missing key. Whitespace-only values also
    	// become null, so callers see either null or non-blank trimmed text.
    	String value = (message.getPayload() != null ) ? message.getValue(paramName) : null;
    	if (value == null) {
    		return null;
    	}
        value = value.trim();
        if (value.length() == 0) {
        	value = null;
        }
		return value;
        
	}
	
	public static Long getLongValue(WorkflowMessage message, String paramName) {
		String value = getStringValueTrimmed(message, paramName);
		// Long.valueOf throws NumberFormatException for non-numeric text such as "12a". " 42 "
		// parses to 42 because the value was trimmed first.
		return (value != null) ? Long.valueOf(value) : null;
	}
	
	public static boolean getBooleanValue(WorkflowMessage message, String paramName) {
		String value = getStringValueTrimmed(message, paramName);
		// A missing or blank value gives false. Only "true", in any letter case, gives true.
		return Boolean.parseBoolean(value);
	}
	
	public static Long convertZeroOrLessToNull(Long l) {
		// Keeps only values of 1 or more. 0, negatives and null all become null.
		return ((l != null) && (l.longValue() >= 1L)) ? l : null;
	}
	
	public static String convertNullToZero(Long l) {
		// null becomes "0", and 5 becomes "5".
		return (l == null) ? ZERO : String.valueOf(l);
	}

	/**
	 * Validates if required fields are found in a message, and they have at least one non-whitespace character.
	 * @param message Workflow message received.
	 * @param paramNames Names of all fields to be validated.
	 */
	public static void validateRequired(WorkflowMessage message, String... paramNames) {
		// Fails on the first missing or blank parameter. A null or empty list passes.
		if (paramNames == null) {
			return;
		}
		
		for (String paramName : paramNames) {
			String value = getStringValueTrimmed(message, paramName);
			if (value == null) {
				throw new RuntimeException("Parameter " + paramName + " is not found or does not have value");
			}
		}
	}
	
	public static void validateAtLeastOneRequired(WorkflowMessage message, String... paramNames) {
		// A null list passes, but an empty list throws, because no parameter can supply a value.
		if (paramNames == null) {
			return;
		}
		
		for (String paramName : paramNames) {
			String value = getStringValueTrimmed(message, paramName);
			if (value != null) {
				return;
			}
		}
		throw new RuntimeException("Parameters " + Arrays.toString(paramNames) + " must have at least one non-empty value");
	}
	
	/**
	 * Return comma separated list including all object provided in the collection separated by ', ' and calling toString for each object.
	 * @param collection Can be null.
	 * @return The joined list, empty if the collection is null or empty.
	 */
	public static String getCommaSeparatedList(Collection<?> collection) {
        StringBuilder sb = new StringBuilder();
        if (collection != null) {
        	boolean firstTime = true;
        	for (Object object : collection) {
            	if (firstTime) {
            		firstTime = false;
            	} else {
            		sb.append(", ");
            	}
        		// Elements must not be null, because toString is called on each one.
        		sb.append(object.toString());
        	}
        }
        return sb.toString();
	}
	
	public static void validateMetadataDateField(WorkflowMessage message, String fieldXpath, String assetTypeParam, String fieldValueParam) {
		// Without an xpath nothing is checked, not even that the value is present.
		if (fieldXpath == null || fieldXpath.isEmpty()) {
			return;
		}
        String fieldValue = getStringValueTrimmed(message, fieldValueParam);
        if (fieldValue == null) {
        	throw new RuntimeException("There is no field value for  " + fieldValueParam);
        }
        String dataType = DataTypeMappingReader.getInstance().determineDataType(fieldXpath); 
        if ("date".equals(dataType)) {
        	// A new instance is created per call because SimpleDateFormat is not thread-safe. It
        	// is lenient, so out-of-range fields roll over. parse(String) may also stop before the
        	// end of the text, so trailing characters after the seconds are accepted.
        	SimpleDateFormat formatIn = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        	try {
                formatIn.parse(fieldValue);
        	} catch (ParseException e) {
        		throw new RuntimeException("Invalid date format for " + fieldValueParam); 
        	}
        }
	}
}
