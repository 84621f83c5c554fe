package com.sysavio.metadatamanager.search;

import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;

public class BooleanConditionBuilder extends ConditionBuilder {

	public BooleanConditionBuilder(Predicate predicate) {
		super(predicate);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sysavio.metadatamanager.search.ConditionBuilder#equal()
	 * Boolean are stored as strings of true or false so their comparison is identical to string comparison.
	 * I.e. to see if a value is false means we compare it to 'false'
	 */
	@Override
	protected String equal() {
		return buildCondition();
	}

	/*
	 * (non-Javadoc)
	 * @see com.sysavio.metadatamanager.search.ConditionBuilder#notEqual()
	 * Boolean are stored as strings of true or false so their comparison is identical to string comparison.
	 */	
	@Override
	protected String notEqual() {		
		return buildCondition();
	}
	
	private String buildCondition(){
		StringBuffer condition = new StringBuffer("xmlexists('$p");
		String xpathTail = getXpathTail();
		String customCriteria = "";
		String xpathMinusTail;
		if(isCustomField()){
			xpathMinusTail = getCustomFieldXpath();
			customCriteria = getCustFieldName() + " and ";			
		}
		else{
			xpathMinusTail = getXpathMinusTail();			
		}				
		condition.append(xpathMinusTail);
		condition.append("[");
		condition.append(customCriteria);
		condition.append("fn:string(");
		condition.append(xpathTail);
		condition.append(")=\"");
		condition.append(comparison());
		condition.append("\"]");
		condition.append("' passing sys_nc_rowinfo$ as \"p\")");
		return condition.toString();
	}

	/**
	 * Given that XML stores boolean values as strings, represent this in search by converting the rhs value
	 * to a string of true or false and invert it if the not condition is present.
	 * @return
	 */
	private String comparison() {
		PredicateRightValue prv = (PredicateRightValue)predicate;
		boolean rhsValue = Boolean.parseBoolean(prv.getValue().get(0));
		if(prv.getNot()){
			return Boolean.toString(!rhsValue);
		}
		return Boolean.toString(rhsValue);
	}
}
