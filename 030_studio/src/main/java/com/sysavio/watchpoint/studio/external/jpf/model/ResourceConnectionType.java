/*
 * Lists three connection types, each with a fixed numeric id and a changeable display name, and
 * finds a type by its id.
 */
package com.sysavio.watchpoint.studio.external.jpf.model;

/**
 * Enumeration identifying the types of connection to a system resource 
 * type.
 * 
 *
 */
public enum ResourceConnectionType {

	URL(1, "URL"), IP_PORT(2, "IP/Port"), EMAIL(3, "Email");

	private final int id;
	private String displayName;

	ResourceConnectionType(int id, String displayName) {
		this.id = id;
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Enum constants are single shared instances, so changing a display name here is seen by every
	 * user of that constant.
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public int getId() {
		return id;
	}

	/**
	 * Linear search over values(); getById(2) returns IP_PORT, while a null id or one with no
	 * match returns null.
	 */
	public static ResourceConnectionType getById(Integer id) {
		if (id != null) {
			for(ResourceConnectionType v : values()) {
				if(v.getId() == id.intValue()) {
					return v;
				}
			}
		}
		return null;
	}
}
