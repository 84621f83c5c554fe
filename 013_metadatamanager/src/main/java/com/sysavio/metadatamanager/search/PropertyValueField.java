package com.sysavio.metadatamanager.search;

import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.PredicateRightValue;

import java.util.ArrayList;
import java.util.List;

/**
 * A condition on a property of the assets rather than on a metadata field: by asset id (name
 * AssetSearchKey.ASSET_ID, the values are the ids) or by asset type (AssetSearchKey.ASSET_TYPE, the
 * first value is the asset type, which must be present, or absent with ISEMPTY).
 */
public class PropertyValueField extends SearchField {

	private String name;

	private Class<?> entityClass;

	private LogicalOperator operator;

	private List<String> values = new ArrayList<String>();

	public void setName(String name) {
		this.name = name;
	}

	public void setEntityClass(Class<?> entityClass) {
		this.entityClass = entityClass;
	}

	public void setOperator(LogicalOperator operator) {
		this.operator = operator;
	}

	public void setValues(List<String> values) {
		this.values = values;
	}

	@Override
	public ExpNode toCriteria() {
		if (AssetSearchKey.ASSET_ID.toString().equals(name)) {
			for (String id : values) {
				Long.parseLong(id.trim());
			}
			return new ExpValue(new PredicateRightValue("/@assetId", "//", FieldType.ASSET, values,
					com.ericsson.cms.criteria.LogicalOperator.IN, false));
		}
		return new ExpValue(new PredicateRightValue("", values.get(0), FieldType.ASSET, new ArrayList<String>(),
				operator == LogicalOperator.ISEMPTY ? com.ericsson.cms.criteria.LogicalOperator.ISEMPTY
						: com.ericsson.cms.criteria.LogicalOperator.ISNOTEMPTY, false));
	}
}
