package com.sysavio.metadatamanager.model;

import com.sysavio.metadatamanager.util.TimeCodeUtil;

import java.io.Serializable;

/**
 * The value of a time code field, "HH:MM:SS" or "HH:MM:SS:FF".
 */
public class TimeCodeType implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String value;

	public TimeCodeType(String value) {
		this.value = value;
	}

	/** The time code in seconds. */
	public float getFloatValue() {
		return TimeCodeUtil.getInstance().toSeconds(value);
	}

	@Override
	public String toString() {
		return value;
	}
}
