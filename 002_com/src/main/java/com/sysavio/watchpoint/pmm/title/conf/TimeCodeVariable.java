package com.sysavio.watchpoint.pmm.title.conf;

/**
 * This variable is a TimeCode.
 */
public class TimeCodeVariable extends SimpleVariable {

	public TimeCodeVariable() {
        super();
	}
	
	public TimeCodeVariable(TimeCodeVariable var) {
		super(var);
	}
	
	/**
	 * createCustomFieldVar has no case for this type, so custom fields never use it.
	 */
	@Override
	public DataType getDataType() {
		return DataType.TIMECODE;
	}
}
