package com.sysavio.metadatamanager.search;

/**
 * The comparisons a metadata search field can ask for (see SearchField); they are the operators of
 * the search criteria (com.ericsson.cms.criteria.LogicalOperator) of the same name.
 */
public enum LogicalOperator {
	EQUAL,
	NOTEQUAL,
	LESSTHAN,
	GREATERTHAN,
	LESSTHANEQUAL,
	GREATERTHANEQUAL,
	BETWEEN,
	ISEMPTY,
	ISNOTEMPTY,
	CONTAINS,
	DOESNOTCONTAIN,
	CONTAINSUNPARSABLE,
	DOESNOTCONTAINUNPARSABLE,
	STARTSWITH,
	ENDSWITH,
	DOESNOTSTARTWITH,
	DOESNOTENDWITH,
	IN,
	NOTIN,
	EQUALTOTODAY,
	NOTEQUALTOTODAY,
	LESSTHANTODAY,
	NOTLESSTHANTODAY,
	GREATERTHANTODAY,
	NOTGREATERTHANTODAY;

	/**
	 * The search criteria operator of the same name.
	 */
	public com.ericsson.cms.criteria.LogicalOperator toCriteria() {
		return com.ericsson.cms.criteria.LogicalOperator.valueOf(name());
	}
}
