/*
 * Builds comparison conditions on time values by passing each operator symbol to the inherited
 * simpleConditionHelper. The right-hand value is cast to xs:time, so the comparison is done on
 * time values.
 */
package com.sysavio.metadatamanager.search;

import com.ericsson.cms.criteria.Predicate;

public class TimeConditionBuilder extends ConditionBuilder {

	public TimeConditionBuilder(Predicate predicate) {
		super(predicate);
	}

	  @Override
	  protected String equal() {
	    return simpleConditionHelper("=");
	  }

	  @Override
	  protected String greaterThan() {
	    return simpleConditionHelper(">");
	  }

	  @Override
	  protected String greaterThanEqual() {
	    return simpleConditionHelper(">=");
	  }

	  @Override
	  protected String lessThan() {
	    return simpleConditionHelper("<");
	  }

	  @Override
	  protected String lessThanEqual() {
	    return simpleConditionHelper("<=");
	  }

	  @Override
	  protected String notEqual() {
	    return simpleConditionHelper("!=");
	  }

	  /**
	   * E.g. 10:30:00 becomes xs:time("10:30:00"), with quotes doubled as in escapeLiteral below.
	   */
	  protected String getRhsValue(int index) {
	    return "xs:time(\"" + escapeLiteral(super.getRhsValue(index)) + "\")";
	  }

	  private static String escapeLiteral(String value) {
	    if (value == null) {
	      return null;
	    }
	    return value.replace("\"", "\"\"").replace("'", "''");
	  }
}
