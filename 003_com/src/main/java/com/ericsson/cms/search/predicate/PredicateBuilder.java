package com.ericsson.cms.search.predicate;

import com.ericsson.cms.criteria.Predicate;

import org.apache.log4j.Logger;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;

/**
 * Get expected condition for general predicates.
 *
 */
public class PredicateBuilder {

    private static Logger logger = Logger.getLogger(PredicateBuilder.class);


    /**
     * The class only has static helpers and is never instantiated.
     */
    private PredicateBuilder() {
    }


    /**
     * Expression matches any value in DB stored in a list.
     *
     * @param predicate
     * @return
     */
    public static QueryBuilder doIn(Predicate predicate) {
        // Get composite Elatic Search key
        String key = PredicateUtil.getElasticSearchKey(predicate);
        // A predicate with no Elasticsearch key yields null, and callers must treat null as "no
        // filter built".
        if (key == null) {
            return null;
        }

        // Get Elastic Search filter
        boolean isNot = (predicate.getNot() != null) && predicate.getNot().booleanValue();

        int count = PredicateUtil.getNumValues(predicate, key);
        if (count == 0) {
            return null;
        }

        // For one value, NOT is built from two ranges below and above the value instead of
        // mustNot, so documents without the field do not match.
        if (count == 1) {
            Object value = PredicateUtil.getFirstValue(predicate, key);
            if (value == null) {
                return null;
            }

            if (isNot) {
                return QueryBuilders.boolQuery().should(QueryBuilders.rangeQuery(key).lt(value))
                                                .should(QueryBuilders.rangeQuery(key).gt(value));
            } else {
                // Filter context only tests for a match and gives no relevance score.
                return QueryBuilders.boolQuery().filter(QueryBuilders.termQuery(key, value));
            }
        } else {
            Object[] values = PredicateUtil.getValues(predicate, key);
            if (values == null) {
                return null;
            }

            // The exists clause keeps documents that lack the field out of the NOT result, as in
            // the single-value case.
            if (isNot) {
                // Key does not contain any of the values
                QueryBuilder inFilter = QueryBuilders.termsQuery(key, values);
                return QueryBuilders.boolQuery().must(QueryBuilders.boolQuery().mustNot(inFilter))
                                                .must(QueryBuilders.existsQuery(key));
            } else {
                // Key matches one or more the values
                return QueryBuilders.termsQuery(key, values);
            }
        }
    }


    /**
     * Expression matches all if field is missing or has empty string.
     *
     * @param predicate
     * @return
     */
    public static QueryBuilder doIsEmpty(Predicate predicate) {
        // Get composite Elatic Search key
        String key = PredicateUtil.getElasticSearchKey(predicate);
        if (key == null) {
            return null;
        }

        // Get Elastic Search filter
        boolean isNot = (predicate.getNot() != null) && predicate.getNot().booleanValue();

        // Unparsable flag used to indicate an invalid metadata field
        QueryBuilder unparsableFilter = QueryBuilders.prefixQuery("unparsable", key.toLowerCase()); //$NON-NLS-1$
        // A field flagged as unparsable counts as present. Not-empty means it exists or is
        // flagged, and empty means neither. The key is lowercased because a prefix query is not
        // analyzed.
        if (isNot) {
            return QueryBuilders.boolQuery().should(QueryBuilders.existsQuery(key))
                                            .should(unparsableFilter);
        } else {
            return QueryBuilders.boolQuery().mustNot(QueryBuilders.existsQuery(key))
                                            .mustNot(unparsableFilter);
        }
    }


    /**
     * Expression matches fields flagged as unparsable.
     *
     * @param predicate
     * @return
     */
    public static QueryBuilder doContainsUnparsable(Predicate predicate) {
        // Get composite Elatic Search key
        String key = PredicateUtil.getElasticSearchKey(predicate);
        if (key == null) {
            return null;
        }

        // Get Elastic Search filter
        boolean isNot = (predicate.getNot() != null) && predicate.getNot().booleanValue();

        // Unparsable flag used to indicate an invalid metadata field
        QueryBuilder prefixFilter = QueryBuilders.prefixQuery("unparsable", key.toLowerCase()); //$NON-NLS-1$
        // The prefix match also hits flags for longer keys that start with this key.
        if (isNot) {
            return QueryBuilders.boolQuery().mustNot(prefixFilter);
        } else {
            return prefixFilter;
        }
    }


    /**
     * Expression matches all that have the missing content flag.
     *
     * @param predicate
     * @return
     */
    public static QueryBuilder doMissingContent(Predicate predicate) {
        // Get Elastic Search filter
        boolean isNot = (predicate.getNot() != null) && predicate.getNot().booleanValue();

        // Missing content flag used to indicate the programme missing content field
        if (isNot) {
            // The predicate's field is not used. Only the fixed missingContent field is tested.
            return QueryBuilders.boolQuery().mustNot(QueryBuilders.existsQuery("missingContent")); //$NON-NLS-1$
        } else {
            return QueryBuilders.existsQuery("missingContent"); //$NON-NLS-1$
        }
    }

}
