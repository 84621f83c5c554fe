/*
 * Simple title variable holding a Float value, naming its data type from the constant.
 */
package com.sysavio.watchpoint.pmm.title.conf;

public class FloatVariable extends SimpleVariable<Float> {

	public static final String FLOAT_DATA_TYPE = "float";
	
	public FloatVariable(TitleConf titleConf) { super(titleConf); }
	
	public String getDataType() { return FLOAT_DATA_TYPE; }
}
