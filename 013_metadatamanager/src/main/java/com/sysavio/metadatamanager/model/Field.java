/*
 * Holds a metadata field with two flags, autoFill and nullify, on top of what FieldBase keeps;
 * both start false.
 */
package com.sysavio.metadatamanager.model;

/**
 * A metadata field of an asset: an xpath, its indices and a typed value.
 */
public class Field extends FieldBase {

	private static final long serialVersionUID = 1L;

	private boolean autoFill;

	private boolean nullify;

	public Field() {
		super();
	}

	public Field(String ttvXPath, String value) {
		super(ttvXPath, value);
	}

	public Field(IField copyFromField) {
		super(copyFromField);
		// Only a Field source has these flags, so copying any other IField leaves both false.
		if (copyFromField instanceof Field) {
			this.autoFill = ((Field) copyFromField).isAutoFill();
			this.nullify = ((Field) copyFromField).isNullify();
		}
	}

	public boolean isAutoFill() {
		return autoFill;
	}

	public void setAutoFill(boolean autoFill) {
		this.autoFill = autoFill;
	}

	public boolean isNullify() {
		return nullify;
	}

	public void setNullify(boolean nullify) {
		this.nullify = nullify;
	}
}
