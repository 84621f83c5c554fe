/*
 * A simple variable of a title configuration that holds a Date and reports its data type as
 * "time".
 */
package com.sysavio.watchpoint.pmm.title.conf;

import java.util.Date;

public class TimeVariable extends SimpleVariable<Date> {
	public static final String TIME_DATA_TYPE = "time";

	public TimeVariable(TitleConf title) {
		super(title);
	}

	@Override
	public String getDataType() {
		return TIME_DATA_TYPE;
	}

}
