package com.sysavio.metadatamanager.search;

import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.PredicateRightValue;

import java.util.ArrayList;
import java.util.List;

/**
 * A condition on one metadata field: its xpath under an asset type (for example /Fields/TitleBrief
 * of Package/Title), an operator and the values to compare with.
 */
public abstract class FieldInfo extends SearchField {

	private final String name;

	private String assetType = "";

	private final LogicalOperator operator;

	private final List<String> values = new ArrayList<String>();

	protected FieldInfo(String name, String assetType, LogicalOperator operator, List<?> values) {
		this.name = name;
		this.operator = operator;
		if (assetType != null) {
			this.assetType = assetType;
		}
		for (Object value : values) {
			this.values.add(value == null ? null : value.toString());
		}
	}

	public void setAssetType(String assetType) {
		this.assetType = assetType;
	}

	@Override
	public ExpNode toCriteria() {
		return new ExpValue(new PredicateRightValue(name, assetType, FieldType.ASSET, values, operator.toCriteria(),
				isIgnoreCase()));
	}
}
