package com.sysavio.metadatamanager.search;

import java.util.List;

/**
 * A field that must hold one of the values (or, with NOTIN, none of them).
 */
public class ListFieldInfo extends FieldInfo {

	public ListFieldInfo(String name, List<?> values, LogicalOperator operator, String assetType) {
		super(name, assetType, operator == null ? LogicalOperator.IN : operator, values);
	}
}
