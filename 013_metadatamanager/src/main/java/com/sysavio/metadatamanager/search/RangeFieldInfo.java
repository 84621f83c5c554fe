package com.sysavio.metadatamanager.search;

import java.util.Arrays;

/**
 * A field whose value lies between two values, both included.
 */
public class RangeFieldInfo extends FieldInfo {

	public RangeFieldInfo(String name, String assetType, String from, String to, LogicalOperator operator,
			boolean conjunction) {
		super(name, assetType, operator == null ? LogicalOperator.BETWEEN : operator, Arrays.asList(from, to));
		setConjunction(conjunction);
	}
}
