package com.sysavio.watchpoint.pmm.util;

import com.ericsson.cms.search.PartnerSearchColumn;
import com.sysavio.workflow.driver.search.ValueParameter;
import com.sysavio.workflow.util.SearchCriteria;

public class ParterSearchCriteriaUtil {

	private ParterSearchCriteriaUtil() {

	}

	public static void addBasicSearch(SearchCriteria searchCriteria, PartnerSearchColumn searchColumn,
			String searchValue) {
		ValueParameter basicSearchByParam = new ValueParameter(searchColumn.getEntityField(), searchColumn.getType(),
				searchValue, searchColumn.getSearchOperator());
		searchCriteria.addParameter(basicSearchByParam);
	}
	
	/**
	 * True only when some parameter is a ValueParameter whose field name parses back to a
	 * PartnerSearchColumn. Other parameter types and unknown fields do not count, nor does a null
	 * criteria (the count and the unfiltered lists pass null).
	 */
	public static boolean hasBasicSearchCriteria(SearchCriteria searchCriteria) {
		return searchCriteria != null && searchCriteria.getSearchList().stream().anyMatch(p -> p instanceof ValueParameter
				&& PartnerSearchColumn.parse(p.getFieldName()) != null);
	}
}
