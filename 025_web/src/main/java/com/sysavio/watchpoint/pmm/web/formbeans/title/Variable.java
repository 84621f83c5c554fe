package com.sysavio.watchpoint.pmm.web.formbeans.title;

/**
 * A field of a title on the title pages: its name, label, data type and value, whether it is required and
 * whether it holds a file path (the asset location).
 */
public class Variable {

	private String name;
	private String displayName;
	private String dataType;
	private String value;
	private boolean required;
	private boolean filePath;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public boolean isFilePath() {
		return filePath;
	}

	public void setFilePath(boolean filePath) {
		this.filePath = filePath;
	}
}
