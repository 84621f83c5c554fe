/*
 * Holds the state of the title search page. The search type, UI specification and view feed both
 * the table lookup and the search criteria. The search result sets the paging total, and the
 * paging links are built from the stored query plus a start offset. setTableId reads specification
 * and view, so both must be set before it is called. The selection and the lists of deleted and
 * failed title ids carry the outcome of a delete back to the page.
 */
package com.sysavio.watchpoint.pmm.web.title;

import com.sysavio.watchpoint.pmm.title.search.TitleSearchResult;
import com.sysavio.watchpoint.pmm.web.util.PMMTableConfigHelper;
import com.sysavio.workflow.web.table.Table;
import com.sysavio.workflow.web.table.TableConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The title search page: where to search (searchTypeName INTERNAL or EXTERNAL, the external
 * location), the UI specification, the view (basic or external), the titles found, the titles
 * selected for deletion and which of them were deleted.
 */
public class TitleListForm extends PagingForm {

	private static final long serialVersionUID = 1L;
	private static final String TABLE_ID = "TitleListTable";

	private String searchTypeName;
	private String specification;
	private String view;
	private String[] selectedTitles = new String[0];
	private String externalLocation;
	private String externalSourceName;
	/**
	 * Ids of the titles whose deletion failed; successfulTitles holds those that were deleted.
	 */
	private List<Long> failedTitles = new ArrayList<Long>();
	private List<Long> successfulTitles = new ArrayList<Long>();
	private TitleSearchResult titleSearchResult;
	private Table table;

	public TitleSearchType getSearchType() {
		// Any value other than EXTERNAL, in any letter case, means INTERNAL, including null:
		// "external" gives EXTERNAL, while "" gives INTERNAL.
		return TitleSearchType.EXTERNAL.name().equalsIgnoreCase(searchTypeName) ? TitleSearchType.EXTERNAL : TitleSearchType.INTERNAL;
	}

	public String getSearchTypeName() {
		return searchTypeName;
	}

	public void setSearchTypeName(String searchTypeName) {
		this.searchTypeName = searchTypeName;
	}

	public String getSpecification() {
		return specification;
	}

	public void setSpecification(String specification) {
		this.specification = specification;
	}

	public String getView() {
		return view;
	}

	public void setView(String view) {
		this.view = view;
	}

	public String[] getSelectedTitles() {
		return selectedTitles;
	}

	public void setSelectedTitles(String[] selectedTitles) {
		this.selectedTitles = selectedTitles;
	}

	public String getExternalLocation() {
		return externalLocation;
	}

	public void setExternalLocation(String externalLocation) {
		this.externalLocation = externalLocation;
	}

	public String getExternalSourceName() {
		return externalSourceName;
	}

	public void setExternalSourceName(String externalSourceName) {
		this.externalSourceName = externalSourceName;
	}

	public List<Long> getFailedTitles() {
		return failedTitles;
	}

	public void setFailedTitles(List<Long> failedTitles) {
		this.failedTitles = failedTitles;
	}

	public List<Long> getSuccessfulTitles() {
		return successfulTitles;
	}

	public void setSuccessfulTitles(List<Long> successfulTitles) {
		this.successfulTitles = successfulTitles;
	}

	public TitleSearchResult getTitleSearchResult() {
		return titleSearchResult;
	}

	/** Keeps the titles found; their count is the total the pages are counted from. */
	public void setTitleSearchResult(TitleSearchResult titleSearchResult) {
		this.titleSearchResult = titleSearchResult;
		// A null result sets the total to 0, which makes getNumberOfPages 0 as well, since (0 +
		// size - 1) / size is 0.
		setTotalRecords(titleSearchResult == null ? 0 : titleSearchResult.getCount());
	}

	/** Loads the table of the view, with the columns the UI specification adds. */
	public void setTableId() {
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("specificationName", specification);
		properties.put("view", view);
		// The table is looked up by the fixed id TitleListTable in the PMM table configuration
		// file, with the specification and view as properties, and it replaces any table loaded
		// before.
		table = TableConfig.getInstance().getTable(TABLE_ID, PMMTableConfigHelper.getTableConfigFile(), properties);
	}

	@Override
	public Table getTable() {
		return table;
	}

	@Override
	public String getCurrentUrl() {
		// The query is kept without its paging parameters, and TitleRequest.START renders as
		// "&start=", so with start 20 this gives query + "&start=20".
		return query + TitleRequest.START + getStart();
	}

	@Override
	public String getNextUrl() {
		// The value is not capped by the total: with start 40, a page size of 20 and 45 records,
		// this link points at start 60.
		return query + TitleRequest.START + (getStart() + getPageSize());
	}

	@Override
	public String getPreviousUrl() {
		// Clamped at 0, so start 10 with a page size of 20 gives start 0 rather than -10.
		return query + TitleRequest.START + Math.max(0, getStart() - getPageSize());
	}
}
