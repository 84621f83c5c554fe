/*
 * Types a simple variable as an integer; copying goes entirely through the SimpleVariable copy
 * constructor.
 */
package com.sysavio.watchpoint.pmm.title.conf;

/**
 * This variable is an integer.
 */
public class IntegerVariable extends SimpleVariable {

	public IntegerVariable() {
        super();
	}
	
	public IntegerVariable(IntegerVariable var) {
		super(var);
	}
	
	@Override
	public DataType getDataType() {
		return DataType.INTEGER;
	}
}
