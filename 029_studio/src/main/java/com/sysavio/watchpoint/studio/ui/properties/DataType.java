package com.sysavio.watchpoint.studio.ui.properties;

/**
 * Kinds of value a variable can hold.
 */
public enum DataType {

	INT,
	
	STRING,
	
	BOOLEAN,
	
	DATE,
	
	FILE,
	
	DURATION,
	
	URL;
	
}
