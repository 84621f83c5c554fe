/*
 * Simple title variable holding a Date value, reporting its data type name from the constant
 * below.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import java.util.Date;

public class DateVariable extends SimpleVariable<Date> {
   
	public static final String DATE_DATA_TYPE = "date";
	
    public DateVariable(TitleConf titleConf) { super(titleConf); }
    
	public String getDataType() { return DATE_DATA_TYPE; }
}
