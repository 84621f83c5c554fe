/*
 * Types a simple variable as a float; copying goes entirely through the SimpleVariable copy
 * constructor.
 */
package com.sysavio.watchpoint.pmm.title.conf;

/**
 * This variable is a float.
 */
public class FloatVariable extends SimpleVariable {
	
	public FloatVariable() {
        super();
	}
	
	public FloatVariable(FloatVariable var) {
		super(var);
	}
	
	@Override
	public DataType getDataType() {
		return DataType.FLOAT;
	}
}
