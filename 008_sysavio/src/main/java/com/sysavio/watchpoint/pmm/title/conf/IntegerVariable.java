/*
 * Simple title variable whose values are Long, while its reported data type name is "integer".
 */
package com.sysavio.watchpoint.pmm.title.conf;

public class IntegerVariable extends SimpleVariable<Long> {
   
	public static final String INTEGER_DATA_TYPE = "integer";
	
    public IntegerVariable(TitleConf titleConf) { super(titleConf); }
 
    public String getDataType() { return INTEGER_DATA_TYPE; }
}
