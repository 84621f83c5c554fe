/*
 * Holds a metadata field's name and value, optionally tagged with a title name; equals and
 * hashCode both compare all three strings with null-safe checks, so equal fields can be used as
 * hash keys.
 */
package com.sysavio.watchpoint.pmm.title;

/**
 * This is a model of metadata fields.
 * 
 * 
 */
public class MetadataField {
	// Properties

	private String titleName;
	private String name;
	private String value;

	// Constructor

	public MetadataField(String titleName, String name, String value) {
		this.titleName = titleName;
		this.name = name;
		this.value = value;
	}

	/**
	 * Leaves titleName null, so this field equals only fields whose titleName is also null.
	 */
	public MetadataField(String name, String value) {
		this.name = name;
		this.value = value;
	}

	// Accessors

	public String getTitleName() {
		return titleName;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		} else if (!(o instanceof MetadataField)) {
			return false;
		}
		MetadataField another = (MetadataField) o;
		return isEqual(titleName, another.titleName)
				&& isEqual(name, another.name)
				&& isEqual(value, another.value);
	}

	/**
	 * Two nulls count as equal.
	 */
	private boolean isEqual(String s1, String s2) {
		return s1 == null ? s2 == null : s1.equals(s2);
	}

	@Override
	public int hashCode() {
		int h1 = titleName != null ? titleName.hashCode() : 0;
		int h2 = name != null ? name.hashCode() : 0;
		int h3 = value != null ? value.hashCode() : 0;
		// A field whose three strings are all null hashes to (0 + 7) * 13 = 91.
		return (h1 + h2 + h3 + 7) * 13;
	}

	@Override
	public String toString() {
		return titleName + " | " + name + " | " + value;
	}
}
