package com.sysavio.watchpoint.communication;

import com.sysavio.metadatamanager.util.DataTypeMappingReader;
import com.sysavio.workflow.message.WorkflowMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;

/**
 * Static helpers for reading and validating parameters of a WorkflowMessage; blank values are
 * treated the same as missing ones.
 */
public class Util {
	private static final String ZERO = "0";
	private Util(){
		//prevent instantiation
	}
	
	/**
	 * Returns value of the parameter field in the message as string trimmed from white spaces.
	 * @param message
	 * @param paramName
	 * @return the trimmed value, or null if there is no payload or the value is missing or empty
	 */
	public static String getStringValueTrimmed(WorkflowMessage message, String paramName){
		//check if there is payload in the message
		String value = (message.getPayload() != null) ? message.getValue(paramName) : null;
		//if there is no payload or there is no value for this field
		if(value == null){
			return null;
		}
		// Trimming first means a value of only spaces, such as "  ", counts as missing.
		value = value.trim();
		//after trimming if value is empty - return null
		if(value.length() == 0){
			return null;
		}
		return value;
	}
	
	/**
	 * Converts string value of the parameter field to Long.
	 * @param message
	 * @param paramName
	 * @return the parsed value, or null if the field is missing or empty
	 */
	public static Long getLongValue(WorkflowMessage message, String paramName){
		String value = getStringValueTrimmed(message, paramName);
		// A non-numeric value, such as "12a", throws NumberFormatException instead of returning
		// null.
		return (value != null) ? Long.valueOf(value) : null;
	}
	
	/**
	 * Converts string value of the parameter field to boolean.<br>
	 * Note that if field is not there or empty this method throws a NullPointerException.
	 * @param message
	 * @param paramName
	 * @return the parsed value
	 */
	public static boolean getBooleanValue(WorkflowMessage message, String paramName){
		String value = getStringValueTrimmed(message, paramName);
		// Returning null into a boolean return type unboxes it, which is why a missing field
		// throws NullPointerException.
		return (value != null) ? Boolean.parseBoolean(value) : null;
	}
	
	/**
	 * Converts Long parameter value to Null if it is zero or less.
	 * @param l
	 * @return the value, or null if it is null, zero or less
	 */
	public static Long convertZeroOrLessToNull(Long l){
		// Treats 0 and negatives as unset: 5 stays 5, while 0 and -3 both become null.
		return (l != null && l >= 1) ? l : null;
	}
	
	/**
	 * Converts Long parameter value to "0" (String) if it is null.
	 * @param l
	 * @return the value as string, or "0" if it is null
	 */
	public static String convertNullToZero(Long l){
		return l == null ? ZERO : String.valueOf(l);
	}
	
	/**
	 * Checks if all parameter fields that are returned to the method exist in the message and have value.<br>
	 * If some of those fields do not exist or don't have values then throws RuntimeException.
	 * @param message
	 * @param paramNames
	 */
	public static void validateRequired(WorkflowMessage message,String...paramNames){
		// A null varargs array checks nothing and passes; the first blank parameter stops the
		// check.
		if(paramNames!= null){
			for(String param : paramNames){
				if(getStringValueTrimmed(message, param) == null){
					throw new RuntimeException("Parameter " + param + " is not found or does not have value");
				}
			}
		}
	}
	
	/**
	 * Checks if at least one parameter field that is returned to the method exist in the message
	 * and has value.<br>If this is not satisfied then throws RuntimeException.
	 * @param message
	 * @param paramNames
	 */
	public static void validateAtLeastOneRequired(WorkflowMessage message,String...paramNames){
		// An empty parameter list reaches the throw, because no parameter can be non-blank; a null
		// array passes.
		if(paramNames!= null){
			for(String param : paramNames){
				if(getStringValueTrimmed(message, param) != null){
					return;
				}
			}
			throw new RuntimeException("Parameters " + Arrays.toString(paramNames) + " must have at least one non-empty value");
		}
	}
	
	/**
	 * Converts elements of the collection into comma separated list. 
	 * @param collection
	 * @return the comma separated list, empty if the collection is null or empty
	 */
	public static String getCommaSeparatedList(Collection<?> collection){
		StringBuilder sb = new StringBuilder();
		if(collection != null){
			boolean firstTime = true;
            for(Object o: collection){
            	if(firstTime){
            		firstTime = false;
            	}else{
            		sb.append(", ");
            	}
            	// A null element throws NullPointerException; for [a, b] the result is "a, b".
            	sb.append(o.toString());
            }
		}
		return sb.toString();
	}
	
	/**
	 * Validates field value ( if exists) corresponding to the field represented by xPath.<br>
	 *  Field value must represent the date in the format yyyy-MM-dd'T'HH:mm:ss.<br>
	 *  If field value is not of date type then no validation will be done. 
	 * @param message
	 * @param fieldXpath
	 */
	public static void validateMetadataDateField(WorkflowMessage message, String fieldXpath,String assetTypeParam,String fieldValueParam){
		//check if we have field path
        if (fieldXpath == null || fieldXpath.isEmpty()) {
        	return;
        }
        // A blank value throws even when the field is not of date type, so a value is required
        // whenever a path is given.
        String fieldValue = getStringValueTrimmed(message, fieldValueParam);
        if (fieldValue == null || fieldXpath.isEmpty()) {
			throw new RuntimeException("There is no field value for  " + fieldValueParam);
		}
        String dataType = DataTypeMappingReader.getInstance().determineDataType(fieldXpath);
        //validate date only
        if (dataType != null && "date".equals(dataType)) {
            // SimpleDateFormat is lenient by default, so out-of-range parts such as month 13 roll
            // over instead of failing; trailing text after the seconds is also accepted.
            SimpleDateFormat formatIn = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            try {
                formatIn.parse(fieldValue);
            } catch (ParseException e) {
                throw new RuntimeException("Invalid date format for " + fieldValueParam);
            }
        }
	}
}
