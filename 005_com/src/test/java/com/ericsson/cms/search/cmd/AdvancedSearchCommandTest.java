package com.ericsson.cms.search.cmd;

import static org.junit.Assert.assertEquals;

import com.ericsson.cms.search.FileSearchHelper;

import org.elasticsearch.action.search.SearchAction;
import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.common.Strings;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.PrefixQueryBuilder;
import org.elasticsearch.index.query.TermQueryBuilder;
import org.junit.Test;

/**
 * The file search of the search service: the criteria FileSearchHelper makes become the
 * Elasticsearch filter of the advanced search request (no server is needed to build it).
 */
public class AdvancedSearchCommandTest {

    @Test
    public void fileSearchCriteriaBecomeAPrefixAndAPartnerFilter() {
        AdvancedSearchCommand command = new AdvancedSearchCommand(
                FileSearchHelper.createSearchCriteria("Movie.ts", 7L), FileSearchHelper.createSearchParameters());
        SearchRequestBuilder request = new SearchRequestBuilder(null, SearchAction.INSTANCE);

        command.addAdvancedSearchFilter(request);

        BoolQueryBuilder filter = (BoolQueryBuilder) request.request().source().postFilter();
        assertEquals(Strings.toString(filter), 2, filter.must().size());
        PrefixQueryBuilder fileName = (PrefixQueryBuilder) filter.must().get(0);
        assertEquals("contentMapping", fileName.fieldName());
        assertEquals("movie.ts;", fileName.value());
        TermQueryBuilder partner = (TermQueryBuilder) filter.must().get(1);
        assertEquals("partnerId", partner.fieldName());
        assertEquals("7", partner.value());
    }
}
