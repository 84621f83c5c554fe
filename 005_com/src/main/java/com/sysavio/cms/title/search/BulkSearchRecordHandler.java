package com.sysavio.cms.title.search;

import com.ericsson.cms.search.TitleSearchResult;
import com.sysavio.cms.titlefilter.CriteriaMode;

import java.io.IOException;
import java.util.List;

/**
 * Receives the rows of a bulk title search as they are read, for example to write them to an
 * export file.
 */
public interface BulkSearchRecordHandler {

	void handleRecord(TitleSearchResult.SearchRow searchRow) throws IOException;

	void handleRecords(List<TitleSearchResult.SearchRow> rows) throws IOException;

	void setCriteriaMode(CriteriaMode criteriaMode);
}
