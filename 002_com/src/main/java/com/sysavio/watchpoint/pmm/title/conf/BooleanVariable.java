/*
 * Types a simple variable as boolean; copying goes entirely through the SimpleVariable copy
 * constructor.
 */
package com.sysavio.watchpoint.pmm.title.conf;

/**
 * This variable is a boolean.
 */
public class BooleanVariable extends SimpleVariable {

	public BooleanVariable() {
        super();
	}
	
	public BooleanVariable(BooleanVariable var) {
		super(var);
	}
	
	@Override
	public DataType getDataType() {
		return DataType.BOOLEAN;
	}

}
