package com.sysavio.watchpoint.pmm.job.conf;

/**
 * Enum defines behavior for a set of title/parameter menu groups.
 * If a group is INDEPENDENT, it is independent of any associated titles. (Ex: File information group).
 * If a group is ASSOCIATED_WITH_TITLE, it only applies if there are associated titles. (Ex: filename
 * as a file-name-edit-rule or filename as a composite-file-name-edit-rule).
 * 
 */
public enum ParameterReferenceGroupType {
	ASSOCIATED_WITH_TITLE,
	INDEPENDENT;
	
	
	/**
	 * Utility method to return an enum value given a String; unknown values map to INDEPENDENT.
	 */
	public static ParameterReferenceGroupType getType(String value) {
		// Case-insensitive; value must not be null. Anything unrecognised becomes INDEPENDENT, so
		// a misspelled type is not reported.
		if (value.equalsIgnoreCase("ASSOCIATED_WITH_TITLE"))
			return ASSOCIATED_WITH_TITLE;
		else if (value.equalsIgnoreCase("INDEPENDENT"))
			return INDEPENDENT;
		else
			return ParameterReferenceGroupType.INDEPENDENT;
	}
}
