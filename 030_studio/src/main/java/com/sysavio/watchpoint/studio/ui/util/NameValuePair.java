/*
 * A mutable holder of a name string and a value string, both of which stay null when the
 * no-argument constructor is used.
 */
package com.sysavio.watchpoint.studio.ui.util;

public class NameValuePair {

	private String name;

	private String value;

	public NameValuePair() {
	}

	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}

