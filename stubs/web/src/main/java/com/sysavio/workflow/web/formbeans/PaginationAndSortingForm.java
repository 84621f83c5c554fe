/* Stand-in for the workflow engine's web framework (outside product, not served): called members only. */
package com.sysavio.workflow.web.formbeans;

import com.sysavio.workflow.driver.search.SortParameter;
import com.sysavio.workflow.util.SearchCriteria;
import com.sysavio.workflow.util.SortingOrder;
import com.sysavio.workflow.web.table.Table;

/**
 * A form of a paged, sortable table: the page the user asked for (pageNumber, from 1), the rows a page holds
 * (pageSize), the column to sort by (sortBy) and the order (sortOrder: ASCENDING or DESCENDING).
 */
public abstract class PaginationAndSortingForm extends BaseForm {
	private static final long serialVersionUID = 1L;
	public static final int DEFAULT_PAGE_SIZE = 20;

	private int pageNumber = 1;
	private int pageSize = DEFAULT_PAGE_SIZE;
	private int totalRecords;
	private String sortBy;
	private String sortOrder;

	public abstract Table getTable();

	/** @return the paging and sorting the user asked for, as search criteria */
	public SearchCriteria getSearchCriteria() {
		SearchCriteria criteria = new SearchCriteria();
		criteria.setStartingRecordNumber((Math.max(pageNumber, 1) - 1) * pageSize);
		criteria.setRecordsCount(pageSize);
		if (sortBy != null && sortBy.length() > 0) {
			SortingOrder order = "DESCENDING".equalsIgnoreCase(sortOrder) ? SortingOrder.DESCENDING : SortingOrder.ASCENDING;
			criteria.addParameter(new SortParameter(sortBy, order));
		}
		return criteria;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize > 0 ? pageSize : DEFAULT_PAGE_SIZE;
	}

	public int getTotalRecords() {
		return totalRecords;
	}

	public void setTotalRecords(int totalRecords) {
		this.totalRecords = totalRecords;
	}

	/** @return the number of pages the total records fill */
	public int getPageCount() {
		return Math.max(1, (getTotalRecords() + pageSize - 1) / pageSize);
	}

	public String getSortBy() {
		return sortBy;
	}

	public void setSortBy(String sortBy) {
		this.sortBy = sortBy;
	}

	public String getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}
}
