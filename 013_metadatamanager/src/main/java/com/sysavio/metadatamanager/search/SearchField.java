package com.sysavio.metadatamanager.search;

import com.ericsson.cms.criteria.ExpNode;

/**
 * One condition of a metadata search (SearchInfo), or a list of them (SearchFieldList). A field
 * with conjunction set is joined to the fields before it with and, otherwise with or.
 */
public abstract class SearchField {

	private boolean ignoreCase;

	private boolean conjunction = true;

	public boolean isIgnoreCase() {
		return ignoreCase;
	}

	public void setIgnoreCase(boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
	}

	public boolean isConjunction() {
		return conjunction;
	}

	public void setConjunction(boolean conjunction) {
		this.conjunction = conjunction;
	}

	/**
	 * The condition as search criteria over the metadata document, which the condition builders
	 * turn into SQL.
	 */
	public abstract ExpNode toCriteria();
}
