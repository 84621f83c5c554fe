package com.sysavio.metadatamanager.search;

import com.sysavio.workflow.driver.search.SearchOperator;

import java.util.Collections;

/**
 * A field compared with one value.
 */
public class MetadataValueFieldInfo extends FieldInfo {

	public MetadataValueFieldInfo(String ttvXPath, LogicalOperator operator, String value) {
		super(ttvXPath, null, operator, Collections.singletonList(value));
	}

	/**
	 * A value search of the workflow's search criteria: LIKE searches for the value in the field's
	 * text, EQUAL (or none) for the value itself.
	 */
	public MetadataValueFieldInfo(String ttvXPath, SearchOperator operator, String value) {
		this(ttvXPath, operator == SearchOperator.LIKE ? LogicalOperator.CONTAINS : LogicalOperator.EQUAL, value);
	}
}
