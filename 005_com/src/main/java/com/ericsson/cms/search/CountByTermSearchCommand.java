package com.ericsson.cms.search;

import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.search.cmd.AggregationSearchCommand;

import java.util.LinkedHashMap;
import java.util.Map;

import org.elasticsearch.search.aggregations.AbstractAggregationBuilder;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;
import org.elasticsearch.search.aggregations.bucket.terms.TermsAggregationBuilder;

/**
 * Retrieves counts of documents for a given term
 *
 */
public class CountByTermSearchCommand extends AggregationSearchCommand {

	/**
	 * Name of the field for which the count is requested
	 */
	String field;

	final String AGG_NAME = "count_by_term";

	/**
	 * 
	 * @param field field indexed in Elasticsearch for which the count is to be determined
	 * @param node root node of the search criteria
	 * @param searchParams search parameters
	 */
	public CountByTermSearchCommand(String field, ExpNode node, SearchParameters searchParams) {
		super(node, searchParams);
		this.field = field;
	}
	
	@Override
	public AbstractAggregationBuilder<?> getAggregationBuilder() {
		// Size is set to Integer.MAX_VALUE so every distinct term gets a bucket, not just the
		// default top few; the bucket name must match the lookup in getTermsResult.
		return AggregationBuilders.terms(AGG_NAME).field(field).size(Integer.MAX_VALUE);
	}

	public Map<String, Long> getAggregationSearchResults() {
		
		// LinkedHashMap keeps the buckets in the order Elasticsearch returned them, which for a
		// terms aggregation is by descending document count.
		Map<String, Long> countByTerm = new LinkedHashMap<String, Long>();

		
		// add counts by term
		Terms countBySiteAggregation = getTermsResult();

		// Keys are turned into strings so numeric and text terms share one map type; two keys with
		// the same string form keep the later count.
		for (Terms.Bucket entry: countBySiteAggregation.getBuckets())
			countByTerm.put(String.valueOf(entry.getKey()), entry.getDocCount());
		
		return countByTerm;
	}
	
	
	private Terms getTermsResult() {
		// This throws ClassCastException if the aggregation stored under AGG_NAME is not a terms
		// result, and it returns null if no such aggregation is present.
		return (Terms) getAggregationResult().get(AGG_NAME);
	}

}
