package com.sysavio.content.metadata;

/**
 * Collection of string constants related to the fields on the Metadata object
 * 
 */

public class MetadataFieldConstants {

	/**
	 * XPath into the metadata document for the display title value.
	 */
	public static final String TITLE = "/Fields/Title/DisplayTitle/Value";
	
}
