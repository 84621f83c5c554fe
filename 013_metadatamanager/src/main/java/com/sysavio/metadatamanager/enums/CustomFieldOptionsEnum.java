package com.sysavio.metadatamanager.enums;

/**
 * Kinds of custom field input, by the id stored in the field type column: 1 plain, 2 fixed
 * options, 3 options that allow any value, 4 long format string.
 */
public enum CustomFieldOptionsEnum {
	TEXT_BOX(1),
	DROP_DOWN(2),
	COMBO_BOX(3),
	TEXT_AREA(4);

	private final int id;

	private CustomFieldOptionsEnum(int id) {
		this.id = id;
	}

	/**
	 * The kind with the given id, or null for an unknown id.
	 */
	public static CustomFieldOptionsEnum fromId(int id) {
		for (CustomFieldOptionsEnum value : values()) {
			if (value.id == id) {
				return value;
			}
		}
		return null;
	}
}
