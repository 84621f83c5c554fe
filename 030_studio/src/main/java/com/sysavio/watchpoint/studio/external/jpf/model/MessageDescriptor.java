/*
 * Plain bean for a message declared by a plug-in: its UID, name, protocol and description.
 */
package com.sysavio.watchpoint.studio.external.jpf.model;

public class MessageDescriptor implements WatchPointDescriptor {

	private String UID;

	private String name;

	private String protocol;

	private String description;

	private static final long serialVersionUID = 1L;

	public String getUID() {
		return UID;
	}

	public void setUID(String UID) {
		this.UID = UID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Every field is a String, so the shallow copy from Object.clone shares no mutable state with
	 * the original.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}

