package com.sysavio.watchpoint.pmm.web.title;

import com.sysavio.workflow.web.formbeans.PaginationAndSortingForm;

/**
 * A form of a page that is paged by links: the first record shown (start), the query of the
 * current request without its paging parameters, and the links to this, the next and the
 * previous page.
 */
public abstract class PagingForm extends PaginationAndSortingForm {

	private static final long serialVersionUID = 1L;

	protected String query;
	private int start;

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	/** @return the number of the page shown, from 1 */
	public int getCurrentPageNo() {
		return start / getPageSize() + 1;
	}

	public int getNumberOfPages() {
		return (getTotalRecords() + getPageSize() - 1) / getPageSize();
	}

	public abstract String getCurrentUrl();

	public abstract String getNextUrl();

	public abstract String getPreviousUrl();
}
