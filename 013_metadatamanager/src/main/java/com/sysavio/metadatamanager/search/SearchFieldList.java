package com.sysavio.metadatamanager.search;

import com.ericsson.cms.criteria.ExpNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields that are searched together, as one parenthesised condition.
 */
public class SearchFieldList extends SearchField {

	private final List<SearchField> subFields = new ArrayList<SearchField>();

	public List<SearchField> getSubFields() {
		return subFields;
	}

	@Override
	public ExpNode toCriteria() {
		return SearchInfo.join(subFields);
	}
}
