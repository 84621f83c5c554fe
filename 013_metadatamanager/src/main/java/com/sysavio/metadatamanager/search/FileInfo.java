package com.sysavio.metadatamanager.search;

import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.PredicateRightValue;

import java.util.ArrayList;
import java.util.List;

/**
 * A condition on a field of the files of an asset (for example /Fields/Locator/Uri of the File of
 * Package/Movie); invert asks for the opposite.
 */
public class FileInfo extends SearchField {

	private final String name;

	private final LogicalOperator operator;

	private final String value;

	private final String parentAssetType;

	private final boolean invert;

	public FileInfo(String name, LogicalOperator operator, String value, String parentAssetType, boolean invert,
			boolean conjunction) {
		this.name = name;
		this.operator = operator;
		this.value = value;
		this.parentAssetType = parentAssetType;
		this.invert = invert;
		setConjunction(conjunction);
	}

	@Override
	public ExpNode toCriteria() {
		List<String> values = new ArrayList<String>();
		if (value != null) {
			values.add(value);
		}
		PredicateRightValue predicate = new PredicateRightValue(name, parentAssetType + "/File", FieldType.ASSET, values,
				operator.toCriteria(), isIgnoreCase());
		predicate.setNot(invert);
		return new ExpValue(predicate);
	}
}
