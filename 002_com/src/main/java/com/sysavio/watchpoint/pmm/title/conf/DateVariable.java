/*
 * Types a simple variable as a date; copying goes entirely through SimpleVariable's copy
 * constructor.
 */
package com.sysavio.watchpoint.pmm.title.conf;

/**
 * This variable is a date.
 */
public class DateVariable extends SimpleVariable {

	public DateVariable() {
        super();
	}
	
	public DateVariable(DateVariable var) {
		super(var);
	}
	
	@Override
	public DataType getDataType() {
		return DataType.DATE;
	}

}
