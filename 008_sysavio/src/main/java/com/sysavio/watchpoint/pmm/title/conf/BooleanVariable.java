/*
 * Simple title variable holding a Boolean value, reporting its data type name from the constant
 * below.
 */
package com.sysavio.watchpoint.pmm.title.conf;

public class BooleanVariable extends SimpleVariable<Boolean> {
   
	public static final String BOOLEAN_DATA_TYPE = "boolean";
	
	public BooleanVariable(TitleConf titleConf) { super(titleConf); }
	    
	public String getDataType() { return BOOLEAN_DATA_TYPE; } 
}
