/*
 * Mutable settings for one field: data type, autofill, batch and job flags, limits, an attribute
 * flag and an optional list of value options. The public fields are read directly, as
 * ContentClassTemplate does.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import java.util.ArrayList;
import java.util.List;

public class FieldInfo {
	public enum DataType {
		UNKNOWN,
		STRING,
		INTEGER,
		FLOAT,
		BOOLEAN,
		DATE,
		TIME,
		COMPLEX
	}
	
	public DataType dataType;
	
	public boolean autoFillable;
	public boolean batch;
	public boolean job;
	
	public String autoFillProvider;

	public Integer min;
	public Integer max;
	
	public boolean isAttribute;
	
	private List<FieldOption> options;
	private boolean anyOptionValueAllowed;
	
	public FieldInfo() {
		// The no-argument constructor leaves the type UNKNOWN.
		this.dataType = DataType.UNKNOWN;
	}
	
	public FieldInfo(DataType type) {
		this.dataType = type;
	}
	
	public DataType getDataType() {
		return dataType;
	}
	
	public List<FieldOption> getOptions() {
		// Null until the first addOption call, so callers must handle null.
		return options;
	}
	
	public void addOption(String name, String value) {
		// The list is created lazily; options keep insertion order and duplicates are kept.
		if (options == null) {
			options = new ArrayList<FieldOption>();
		}
		
		options.add(new FieldOption(name, value));
	}

	public boolean isAnyOptionValueAllowed() {
		return anyOptionValueAllowed;
	}

	public void setAnyOptionValueAllowed(boolean anyOptionValueAllowed) {
		this.anyOptionValueAllowed = anyOptionValueAllowed;
	}
	

	
	
	
}
