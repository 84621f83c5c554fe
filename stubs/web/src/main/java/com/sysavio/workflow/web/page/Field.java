/* Stand-in for the workflow engine's web framework (outside product, not served): called members only. */
package com.sysavio.workflow.web.page;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sysavio.workflow.driver.search.SearchOperator;
import com.sysavio.workflow.driver.search.SearchType;

/**
 * A field of a search page, described by its attributes: name, label, type (textbox, select, dateRange),
 * dataType (a SearchType), paramType (value, list or range), operator (a SearchOperator), entity, column and
 * dataProvider (an ISearchFieldDataProvider class).
 */
public class Field implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Map<String, String> attributes = new LinkedHashMap<String, String>();
	private Map<String, String> valuesMap = new LinkedHashMap<String, String>();

	public Map<String, String> getAttributesMap() {
		return attributes;
	}

	public String getName() {
		return attributes.get("name");
	}

	public String getLabel() {
		return attributes.get("label");
	}

	public String getType() {
		return attributes.get("type");
	}

	public SearchType getSearchType() {
		String dataType = attributes.get("dataType");
		return dataType == null ? SearchType.STRING : SearchType.valueOf(dataType);
	}

	public SearchOperator getSearchOperator() {
		String operator = attributes.get("operator");
		return operator == null ? SearchOperator.EQUAL : SearchOperator.valueOf(operator);
	}

	public boolean getIsValueParameter() {
		String paramType = attributes.get("paramType");
		return paramType == null || "value".equals(paramType);
	}

	public boolean getIsListParameter() {
		return "list".equals(attributes.get("paramType"));
	}

	public boolean getIsRangeParameter() {
		return "range".equals(attributes.get("paramType"));
	}

	public boolean getIsDateRange() {
		return "dateRange".equals(attributes.get("type"));
	}

	/** @return whether the request values hold something to search for (a range needs both ends given) */
	public boolean hasValues(String[] values) {
		if (getIsRangeParameter()) {
			return values.length >= 2 && (values[0].length() > 0 || values[1].length() > 0);
		}
		for (String value : values) {
			if (value != null && value.trim().length() > 0) {
				return true;
			}
		}
		return false;
	}

	/** @return the choices of the field: value to label */
	public Map<String, String> getValuesMap() {
		return valuesMap;
	}

	public void setValuesMap(Map<String, String> valuesMap) {
		this.valuesMap = valuesMap;
	}
}
