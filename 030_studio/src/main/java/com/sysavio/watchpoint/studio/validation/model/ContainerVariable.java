package com.sysavio.watchpoint.studio.validation.model;

public class ContainerVariable {

	private String name;

	private String type;

	public ContainerVariable() {
	}

	public ContainerVariable(String name, String type) {
		this.name = name;
		this.type = type;
	}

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
}

