package com.sysavio.metadatamanager.search;

/**
 * Keys of metadata search field names; toString gives the key text.
 */
public enum FieldSearchKey {

	/**
	 * A field name that starts with this is the xpath of a metadata field (for example
	 * /Fields/TitleBrief); other names are asset properties such as asset.id.
	 */
	FIELD_XPATH_PATTERN("/");

	private final String key;

	private FieldSearchKey(String key) {
		this.key = key;
	}

	@Override
	public String toString() {
		return key;
	}
}
