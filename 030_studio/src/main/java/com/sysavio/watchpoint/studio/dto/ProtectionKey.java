/*
 * Holds a protection key's name under a long id; a new key starts at DEFAULT_ID until it gets a
 * stored id, and clone gives a shallow copy.
 */
package com.sysavio.watchpoint.studio.dto;

public class ProtectionKey implements IWatchPointDTO, IPersistable {

	private long id;

	private String name;

	private static final long serialVersionUID = 1L;

	public ProtectionKey() {
		id = DEFAULT_ID;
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
	public ProtectionKey clone() {
		try {
			return (ProtectionKey) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}

