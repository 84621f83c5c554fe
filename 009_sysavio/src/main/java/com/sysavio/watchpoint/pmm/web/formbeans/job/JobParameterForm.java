package com.sysavio.watchpoint.pmm.web.formbeans.job;

import java.io.Serializable;

/**
 * A parameter of a job's workflow template as the job page shows it: its name, data type, value and whether it is required.
 */
public class JobParameterForm implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String type;
	private String value;
	private boolean required;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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
}
