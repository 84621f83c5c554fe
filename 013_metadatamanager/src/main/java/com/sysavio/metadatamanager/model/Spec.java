package com.sysavio.metadatamanager.model;

import java.io.Serializable;

/**
 * Legacy name of a specification; its string form is the specification's name.
 */
@Deprecated
public class Spec implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	public Spec(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
