/*
 * Holds a connection type's id and name as a persistable, cloneable value; getKey exposes the id
 * as the Long key the data access layer uses.
 */
package com.sysavio.watchpoint.studio.dto;

public class ConnectionType implements IWatchPointDTO, IPersistable {

	private long id;

	private String name;

	private static final long serialVersionUID = 1L;

	public ConnectionType() {
		id = DEFAULT_ID;
	}

	/**
	 * Builds a connection type with a known id, as ResourceTypeDAO does from a plug-in's
	 * connection type.
	 */
	public ConnectionType(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public Long getKey() {
		return id;
	}

	@Override
	public ConnectionType clone() {
		try {
			return (ConnectionType) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}

