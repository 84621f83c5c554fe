/*
 * Builds a one-value field condition; the asset type is passed as null, so FieldInfo keeps it
 * empty until setAssetType.
 */
package com.sysavio.metadatamanager.search;

import java.util.Collections;

/**
 * A field compared with one value.
 */
public class MetadataValueFieldInfo extends FieldInfo {

	public MetadataValueFieldInfo(String ttvXPath, LogicalOperator operator, String value) {
		super(ttvXPath, null, operator, Collections.singletonList(value));
	}
}
