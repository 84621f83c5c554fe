/*
 * Produces string-comparison conditions for one Predicate by overriding the operator hooks of
 * ConditionBuilder. Equality and in-list operators go through inherited helpers and use the tail
 * and the quoted, escaped value defined here. When the predicate ignores case, both the tail and
 * the value are upper-cased. Contains operators produce a SQL contains(... INPATH ...) score test
 * against 0. Starts-with and ends-with produce an xmlexists filter, and their negations wrap it in
 * not().
 */
package com.sysavio.metadatamanager.search;

import com.ericsson.cms.criteria.Predicate;

public class StringConditionBuilder extends ConditionBuilder {

	public StringConditionBuilder(Predicate predicate) {
		super(predicate);
	}

	@Override
	protected String equal() {
		return simpleConditionHelper(" = ");
	}

	@Override
	protected String notEqual() {
		return simpleConditionHelper(" != ");
	}

	/**
	 * Custom fields keep the inherited tail. An attribute tail is kept as is or wrapped as
	 * fn:upper-case(tail) when ignoring case. An element is compared through text().
	 */
	protected String getXpathTail() {
		String xpathTail = super.getXpathTail();

		if (isCustomField()) {
			return xpathTail;
		}

		if (predicate.getIgnoreCase() && xpathTail.contains("@")) {
			return "fn:upper-case(" + xpathTail + ")";
		} else if (xpathTail.contains("@")) {
			return xpathTail;
		} else if (predicate.getIgnoreCase()) {
			return "fn:upper-case(text())";
		} else {
			return "text()";
		}

	}

	@Override
	protected String getXpathMinusTail() {

		StringBuffer sb = new StringBuffer(getXpathStart());

		String fieldLeft = predicate.getFieldLeft();

		if (fieldLeft.contains("@")) {
			int stopIndex = fieldLeft.lastIndexOf("/");

			sb.append(fieldLeft.substring(0, stopIndex));

			if ((stopIndex == 0) && predicate.fieldLeftIsWildCard()) {
				sb.append("/*");
			}
		} else {
			sb.append(fieldLeft);
		}

		return sb.toString();
	}

	/**
	 * When ignoring case the value is upper-cased to match the upper-cased tail, e.g. abc becomes
	 * "ABC" in double quotes.
	 */
	protected String getRhsValue(int index) {

		StringBuffer sb = new StringBuffer("\"");

		if (predicate.getIgnoreCase()) {
			sb.append(escapeLiteral(super.getRhsValue(index).toUpperCase()));
		} else {
			sb.append(escapeLiteral(super.getRhsValue(index)));
		}

		sb.append("\"");

		return sb.toString();

	}

	/**
	 * Doubles double quotes for the XPath string literal and single quotes for the enclosing SQL
	 * literal, e.g. it's becomes it''s; null passes through.
	 */
	private static String escapeLiteral(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\"", "\"\"").replace("'", "''");
	}

	@Override
	protected String in() {
		return inHelper("or", "=");
	}

	@Override
	protected String notIn() {
		return inHelper("and", "!=");
	}

	// TODO: could add in check here to make sure don't try to "contains" on a
	// non string or custom field
	@Override
	protected String contains() {
		return containsHelper(">");
	}

	@Override
	protected String notContains() {
		return containsHelper("=");
	}

	/**
	 * Matching rows score above 0 and non-matching rows score 0. The value comes from the
	 * inherited getRhsValue and is encoded by AssetSearchQueryBuilder.encodeString, not by the
	 * case handling of this class. E.g. contains(mdm.OBJECT_VALUE, 'abc INPATH (/x)') > 0.
	 */
	private String containsHelper(String containsOperator) {
		StringBuffer condition = new StringBuffer("contains(mdm.OBJECT_VALUE, '");

		String xpath = getFullXpath();

		condition.append(AssetSearchQueryBuilder.encodeString(super.getRhsValue(0)));

		condition.append(" INPATH (");
		condition.append(xpath);
		condition.append(")') ");
		condition.append(containsOperator);
		condition.append(" 0 ");

		return condition.toString();
	}

	@Override
	protected String startsWith() {
		return getFuncCondition("fn:starts-with");
	}

	/**
	 * Builds xmlexists('$p<path>[<criteria and >fn(tail, "value")]' passing sys_nc_rowinfo$ as
	 * "p"). For a custom field, the field name criterion is ANDed in before the function call so
	 * that only the named CustomField is tested.
	 */
	private String getFuncCondition(String function) {
		StringBuffer condition = new StringBuffer("xmlexists('$p");

		String xpathMinusTail;

		String customCriteria = "";

		if (isCustomField()) {
			xpathMinusTail = getCustomFieldXpath();
			customCriteria = getCustFieldName() + " and ";
		} else {
			xpathMinusTail = getXpathMinusTail();
		}

		String tail = getXpathTail();

		condition.append(xpathMinusTail);

		condition.append("[");
		condition.append(customCriteria);
		condition.append(function);
		condition.append("(");

		condition.append(tail);

		condition.append(", ");

		condition.append(getRhsValue(0));
		condition.append(")]");

		condition.append("' passing sys_nc_rowinfo$ as \"p\")");

		return condition.toString();
	}

	@Override
	protected String doesNotStartWith() {
		// The negation wraps the whole xmlexists call rather than the function inside it.
		return "not(" + startsWith() + ")";
	}

	@Override
	protected String endsWith() {
		return getFuncCondition("fn:ends-with");
	}

	@Override
	protected String doesNotEndWith() {
		return "not(" + endsWith() + ")";
	}
}
