package com.sysavio.watchpoint.pmm.title.search;

import com.ericsson.cms.criteria.info.PagingInfo;
import com.sysavio.cms.title.search.InvalidSrchException;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.search.Entity;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.search.SearchParameterBase;
import com.sysavio.workflow.driver.search.ValueParameter;
import com.sysavio.workflow.util.SearchCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The search of the title list page: the criteria of the page (entity "title") are answered by
 * the quick search of the "Title Search" service with the text of their title-name field (none:
 * every title), one page of master titles at a time from the criteria's starting record.
 */
public class TitleListSearchService implements ITitleSearchService {

	public Collection<Title> search(SearchCriteria searchCriteria) {
		return getSearchResult(searchCriteria).getTitles();
	}

	public int count(SearchCriteria searchCriteria) {
		return getSearchResult(searchCriteria).getCount();
	}

	public TitleSearchResult getSearchResult(SearchCriteria searchCriteria) {
		com.sysavio.cms.title.search.ITitleSearchService titleSearch = ServiceRegistry.getDefault()
				.lookup(com.sysavio.cms.title.search.ITitleSearchService.class);
		int count = searchCriteria.getRecordsCount();
		PagingInfo paging = new PagingInfo(searchCriteria.getStartingRecordNumber(), count == 0 ? Integer.MAX_VALUE : count);
		com.ericsson.cms.search.TitleSearchResult found;
		try {
			found = titleSearch.getTitlesQuickSearch(getTitleName(searchCriteria), null, paging, null, null, CriteriaMode.MASTER);
		} catch (InvalidSrchException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		List<Long> ids = new ArrayList<Long>();
		for (com.ericsson.cms.search.TitleSearchResult.SearchRow row : found.getRows()) {
			ids.add(row.getId());
		}
		return new TitleSearchResult(titleSearch.getTitles(ids), (int) found.getCount());
	}

	private String getTitleName(SearchCriteria searchCriteria) {
		Entity title = searchCriteria.getParameter("title", Entity.class);
		if (title != null) {
			for (SearchParameterBase field : title.getParameters()) {
				if (TitleSearchKey.TITLE_NAME.toString().equals(field.getFieldName()) && field instanceof ValueParameter) {
					Object value = ((ValueParameter) field).getValue();
					return value == null ? null : value.toString();
				}
			}
		}
		return null;
	}

	public String getServiceName() {
		return "Title List Search";
	}

	public void start() {
	}

	public void stop() {
	}
}
