package com.sysavio.metadatamanager.search;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;

import java.util.ArrayList;
import java.util.List;

/**
 * The metadata conditions of a search (see AssetSearchService.getQuery): fields joined in their
 * order, each with and or or as its conjunction flag says.
 */
public class SearchInfo {

	private List<SearchField> fields = new ArrayList<SearchField>();

	public List<SearchField> getFields() {
		return fields;
	}

	public void setFields(List<? extends SearchField> fields) {
		this.fields = new ArrayList<SearchField>(fields);
	}

	/**
	 * The fields as one search criteria expression, for example a and b or c as ((a and b) or c).
	 */
	public ExpNode toCriteria() {
		return join(fields);
	}

	static ExpNode join(List<SearchField> fields) {
		ExpList result = new ExpList(ExpList.AND);
		for (SearchField field : fields) {
			String operator = field.isConjunction() ? ExpList.AND : ExpList.OR;
			if (result.getNodes().size() > 1 && !operator.equals(result.getOperator())) {
				ExpList outer = new ExpList(operator);
				outer.addItem(result);
				result = outer;
			} else {
				result.setOperator(result.getNodes().isEmpty() ? ExpList.AND : operator);
			}
			result.addItem(field.toCriteria());
		}
		return result;
	}
}
