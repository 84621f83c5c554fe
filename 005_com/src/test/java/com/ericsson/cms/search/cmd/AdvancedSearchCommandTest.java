/*
 * Unit tests that build an AdvancedSearchCommand from criteria, let it add its filter to an
 * Elasticsearch search request, and check the post filter it sets. They cover a file-name and
 * partner search, a negated date range and an ends-with text match. The requests are built with no
 * client, so only the request source is read and nothing is sent.
 */
package com.ericsson.cms.search.cmd;

import static org.junit.Assert.assertEquals;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.search.FileSearchHelper;

import java.util.Arrays;

import org.elasticsearch.action.search.SearchAction;
import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.common.Strings;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.PrefixQueryBuilder;
import org.elasticsearch.index.query.RangeQueryBuilder;
import org.elasticsearch.index.query.RegexpQueryBuilder;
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
        // The filter's JSON is the failure message, so a wrong count shows what was built.
        assertEquals(Strings.toString(filter), 2, filter.must().size());
        PrefixQueryBuilder fileName = (PrefixQueryBuilder) filter.must().get(0);
        assertEquals("contentMapping", fileName.fieldName());
        // The expected prefix is the file name lower-cased, followed by a trailing ";".
        assertEquals("movie.ts;", fileName.value());
        TermQueryBuilder partner = (TermQueryBuilder) filter.must().get(1);
        assertEquals("partnerId", partner.fieldName());
        // The partner id 7L is expected as the string "7".
        assertEquals("7", partner.value());
    }

    /** The post filter that an advanced search of the one predicate sends. */
    private static BoolQueryBuilder postFilter(PredicateRightValue predicate) {
        // Wraps the single predicate in its own ExpList so each test sees only the clause it
        // produces, as the first must item.
        ExpList criteria = new ExpList();
        criteria.addItem(new ExpValue(predicate));
        AdvancedSearchCommand command = new AdvancedSearchCommand(criteria, FileSearchHelper.createSearchParameters());
        SearchRequestBuilder request = new SearchRequestBuilder(null, SearchAction.INSTANCE);
        command.addAdvancedSearchFilter(request);
        return (BoolQueryBuilder) request.request().source().postFilter();
    }

    @Test
    public void negatedBetweenMatchesDatesOutsideTheRange() {
        PredicateRightValue between = new PredicateRightValue();
        between.setFieldTypeLhs(FieldType.PMM_TITLE);
        between.setFieldLeft("createdDate");
        between.setDataType("date");
        between.setOperator(LogicalOperator.BETWEEN);
        between.setValue(Arrays.asList("2020-01-01", "2020-01-31"));
        // setNot(true) negates the BETWEEN, so dates outside the range are the ones that should
        // match.
        between.setNot(true);

        BoolQueryBuilder filter = postFilter(between);
        BoolQueryBuilder outside = (BoolQueryBuilder) filter.must().get(0);
        // The negation is expected as two should clauses, either of which is enough: the first
        // range has no lower bound and the second has no upper bound.
        assertEquals(Strings.toString(filter), 2, outside.should().size());
        assertEquals(null, ((RangeQueryBuilder) outside.should().get(0)).from());
        assertEquals(null, ((RangeQueryBuilder) outside.should().get(1)).to());
    }

    @Test
    public void endsWithEscapesAnAmpersandInTheValue() {
        PredicateRightValue endsWith = new PredicateRightValue();
        endsWith.setFieldTypeLhs(FieldType.PMM_TITLE);
        endsWith.setFieldLeft("name");
        endsWith.setDataType("string");
        endsWith.setOperator(LogicalOperator.ENDSWITH);
        endsWith.setValue("R&B");

        BoolQueryBuilder filter = postFilter(endsWith);
        // The expected regexp is the lower-cased value after ".*", with "&" escaped because it is
        // an operator in Lucene regular expressions.
        assertEquals(".*r\\&b", ((RegexpQueryBuilder) filter.must().get(0)).value());
    }
}
