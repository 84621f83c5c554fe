package com.sysavio.watchpoint.pmm.title.search;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.sysavio.cms.title.search.InvalidSrchException;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.search.Entity;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.search.RangeParameter;
import com.sysavio.workflow.driver.search.SearchParameterBase;
import com.sysavio.workflow.driver.search.ValueParameter;
import com.sysavio.workflow.util.SearchCriteria;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

/**
 * The search of the title list page: the criteria of the page (entity "title") are answered by
 * the "Title Search" service, one page of master titles at a time from the criteria's starting
 * record: the text of their title-name field by the quick search, their status and created-date
 * range (dates in the page's ApplicationUI "dateFormat") by its filter, or without a title name
 * by the advanced search (no criteria at all: every title).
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
		TitleFilter filter = new TitleFilter(getFilterCriteria(searchCriteria), null, paging);
		String name = getTitleName(searchCriteria);
		com.ericsson.cms.search.TitleSearchResult found;
		try {
			found = name == null || name.trim().isEmpty() ? titleSearch.getSearchResults(filter, null, null)
					: titleSearch.getTitlesQuickSearchWithAdditionalFilters(name, filter, null, null);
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

	/** The status and created-date fields of the criteria as the search's criteria (none: null). */
	private ExpList getFilterCriteria(SearchCriteria searchCriteria) {
		ExpList criteria = new ExpList();
		Entity title = searchCriteria.getParameter("title", Entity.class);
		for (SearchParameterBase field : title == null ? Collections.<SearchParameterBase>emptyList() : title.getParameters()) {
			if ("status".equals(field.getFieldName()) && field instanceof ValueParameter) {
				criteria.addItem(criterion("status", LogicalOperator.EQUAL, "string", ((ValueParameter) field).getValue()));
			} else if ("createdDate".equals(field.getFieldName()) && field instanceof RangeParameter) {
				RangeParameter range = (RangeParameter) field;
				if (range.getFrom() != null) {
					criteria.addItem(criterion("createDate", LogicalOperator.GREATERTHANEQUAL, "date", toSearchDate(range.getFrom())));
				}
				if (range.getTo() != null) {
					criteria.addItem(criterion("createDate", LogicalOperator.LESSTHANEQUAL, "date", toSearchDate(range.getTo())));
				}
			}
		}
		return criteria.isEmpty() ? null : criteria;
	}

	private static ExpValue criterion(String field, LogicalOperator operator, String dataType, Object value) {
		return new ExpValue(new PredicateRightValue(field, "", FieldType.PMM_TITLE,
				Collections.singletonList(String.valueOf(value)), operator, dataType, false));
	}

	/** A date of the page (ApplicationUI "dateFormat") in the form the search reads (yyyy-MM-dd). */
	private static String toSearchDate(Object date) {
		try {
			String pattern = ResourceBundle.getBundle("ApplicationUI").getString("dateFormat");
			return new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat(pattern).parse(date.toString()));
		} catch (ParseException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	public String getServiceName() {
		return "Title List Search";
	}

	public void start() {
	}

	public void stop() {
	}
}
