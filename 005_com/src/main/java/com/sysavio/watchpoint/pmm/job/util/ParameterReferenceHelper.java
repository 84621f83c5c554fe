/*
 * Builds and splits parameter reference strings of the form $Group.property, where groups may nest
 * through dots. The builders join the $ prefix, the names and the delimiters. The getters cut at
 * the last dot to split the group from the property, or at the first dot to split the parent group
 * from the child group.
 */
package com.sysavio.watchpoint.pmm.job.util;

public class ParameterReferenceHelper {
	/**
	 * This is the regex form of the $ prefix, because replaceAll reads its first argument as a
	 * pattern, in which a bare $ means end of input.
	 */
	public static String PROPERTY_REFERENCE_ESCAPED_PREFIX = "\\$";
	public static String GROUPNAME_DELIMETER = ".";
	public static String PROPERTY_REFERENCE_FORMAT_DELIMITER = ".";
	public static String PROPERTY_REFERENCE_PREFIX = "$";
	public static String NOTHING = "";
	
	/**
	 * Builds property reference in the specified group containing the property name.
	 * For example, builds property reference
	 * $JobParameterRef.site
	 */
	public static String buildParameterReferenceProperty(String groupName, String propertyName) {
		return PROPERTY_REFERENCE_PREFIX + groupName + PROPERTY_REFERENCE_FORMAT_DELIMITER + propertyName;
	}
	
	public static String buildParameterReferenceProperty(String propertyName) {
		return PROPERTY_REFERENCE_PREFIX + propertyName;
	}
	
	public static String getPropertyName(String parameterReferenceProperty) {
		// The string is cut at the last dot, so "$JobParameterRef.site" yields "site", and a
		// nested "$A.B.site" also yields "site".
		int index = parameterReferenceProperty.lastIndexOf(PROPERTY_REFERENCE_FORMAT_DELIMITER);
		if(index != -1) {
			return parameterReferenceProperty.substring(index + 1);
		}
		else {
			return "";
		}
	}
	
	public static String getGroupName(String parameterReferenceProperty) {
		int index = parameterReferenceProperty.lastIndexOf(PROPERTY_REFERENCE_FORMAT_DELIMITER);
		if(index != -1) {
			String groupName = parameterReferenceProperty.substring(0, index);
			// replaceAll removes every $, so "$A.B.site" gives the group "A.B". Without a dot the
			// input is returned unchanged, prefix included.
			groupName = groupName.replaceAll(PROPERTY_REFERENCE_ESCAPED_PREFIX, NOTHING);
			return groupName;
		}
		else {
			return parameterReferenceProperty;
		}
	}
	
	//Checks if the group name starts with $. 
	public static boolean isParameterReference(String name) {
		if(name != null) {
			return (name.startsWith(PROPERTY_REFERENCE_PREFIX));
		}
		else {
			return false;
		}
	}

	public static String getLeafGroup(String groupName) {
		// The string is split at the first dot, so "A.B.C" yields "B.C".
		int index = groupName.indexOf(GROUPNAME_DELIMETER);
		if(index != -1) {
			return groupName.substring(index + 1);
		}
		else {
			return groupName;
		}
	}
	
	public static String getParentGroup(String groupName) {
		int index = groupName.indexOf(GROUPNAME_DELIMETER);
		if(index != -1) {
			// A leading $ is stripped only when a dot is present, so "$A.B" gives "A" but "$A" is
			// returned as it is.
			return groupName.startsWith(PROPERTY_REFERENCE_PREFIX) ? 
					groupName.substring(1, index) : groupName.substring(0, index);
		}
		else {
			return groupName;
		}
	}
	
	public static String combineGroupNames(String parentGroupName, String childGroupName) {
		return parentGroupName + GROUPNAME_DELIMETER + childGroupName;
	}
	
	public static String removeParentGroup(String groupName) {
		int index = groupName.indexOf(GROUPNAME_DELIMETER);
		if (index != -1) {
			return groupName.substring(index+1);
		}
		return groupName;
	} 
}
