/*
 * Maps each searchable partner column to an entity field name, a search type and the operator used
 * to match it, and parse turns a column name given as text into the matching constant.
 */
package com.ericsson.cms.search;

import com.sysavio.workflow.driver.search.SearchOperator;
import com.sysavio.workflow.driver.search.SearchType;

import org.apache.commons.lang.StringUtils;

public enum PartnerSearchColumn {
	ID("id", SearchType.NUMERIC, SearchOperator.EQUAL),
	LOOKUPKEY("lookupKey",SearchType.STRING, SearchOperator.LIKE),
	NAME("name", SearchType.STRING, SearchOperator.LIKE),
	PROVIDERID("providerId", SearchType.STRING, SearchOperator.LIKE),
	ISTENANT("isTenant", SearchType.STRING, SearchOperator.EQUAL);
	
	private String entityField;
	private SearchType type;
	private SearchOperator searchOperator;
	
	private PartnerSearchColumn(String entityField, SearchType type, SearchOperator searchOperator){
		this.entityField = entityField;
		this.type = type;
		this.searchOperator = searchOperator;
	}
	
	public String getEntityField() {
		return entityField;
	}
	
	public SearchType getType() {
		return type;
	}
	
	public SearchOperator getSearchOperator() {
		return searchOperator;
	}
	
	/**
	 * Compares against the constant's name through toString, not against entityField, and ignores
	 * case, so "providerid" and "PROVIDERID" both give PROVIDERID. Returns null when nothing
	 * matches, which includes null input.
	 */
	public static PartnerSearchColumn parse(final String value) {
        for(PartnerSearchColumn searchField : PartnerSearchColumn.values()) {
            if(StringUtils.equalsIgnoreCase(searchField.toString(), value))
                return searchField;
        }
        return null;
    }	

}
