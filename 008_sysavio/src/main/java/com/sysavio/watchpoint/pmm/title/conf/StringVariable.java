/*
 * A simple variable of a title configuration that reports the "string" data type and carries a
 * long-format flag, which is false until set.
 */
package com.sysavio.watchpoint.pmm.title.conf;

public class StringVariable extends SimpleVariable<String> {
	public static final String STRING_DATA_TYPE = "string";
	
	private boolean longFormat;
	
	public StringVariable(TitleConf title) {
		super(title);
	}

	@Override
	public String getDataType() {
		return STRING_DATA_TYPE;
	}

	public boolean isLongFormat() {
		return longFormat;
	}

	public void setLongFormat(boolean isLongFormat) {
		this.longFormat = isLongFormat;
	}

}
