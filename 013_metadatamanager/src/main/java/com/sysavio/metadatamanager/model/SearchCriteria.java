package com.sysavio.metadatamanager.model;

import java.util.LinkedHashMap;

/**
 * Field xpaths and the values an asset must hold for them, in the order they were put.
 */
public class SearchCriteria extends LinkedHashMap<String, String> {

	private static final long serialVersionUID = 1L;

	/**
	 * True when no xpath has a non-empty value to match.
	 */
	public boolean isEmptyCriteria() {
		for (String value : values()) {
			if (value != null && !value.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when both hold the same xpaths with the same values.
	 */
	public boolean hasSameCriteria(SearchCriteria other) {
		return other != null && equals(other);
	}
}
