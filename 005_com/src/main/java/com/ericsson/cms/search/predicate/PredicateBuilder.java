/*
 * Turns set-membership, emptiness, unparsable-value and missing-content predicates into
 * Elasticsearch queries through static methods. Every method except doMissingContent first maps
 * the predicate to a field name with PredicateUtil.getElasticSearchKey and returns null when that
 * fails, so callers must handle a null query. A null not flag counts as false, and a true flag
 * yields the complementary query.
 */
package com.ericsson.cms.search.predicate;

import com.ericsson.cms.criteria.Predicate;

import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;

public class PredicateBuilder {
    
    /**
     * Private constructor, so no instance can be created outside the class; all behaviour is in
     * static methods.
     */
    private PredicateBuilder () {
    }

    public static QueryBuilder doIn (Predicate predicate) {
        String key = PredicateUtil.getElasticSearchKey(predicate);
        if (key == null) {
            // An error has occurred.
            return null;
        }
        
        // Only Boolean.TRUE negates; a null flag is read as false instead of being unboxed, which
        // would throw.
        boolean isNot = predicate.getNot() != null && predicate.getNot();
        int count = PredicateUtil.getNumValues(predicate);
        if (count == 0) {
            // An error has occurred.
            return null;
        }
        
        // With one value a single term is enough; the values array is only built for two or more.
        if (count == 1) {
            Object value = PredicateUtil.getFirstValue(predicate, key);
            if (value == null) {
                // An error has occurred.
                return null;
            }
            
            // A bool query with only should clauses needs one of them to match, so for value 5
            // this is key<5 or key>5, and documents lacking the field match neither.
            if (isNot) {
                return QueryBuilders.boolQuery()
                        .should(QueryBuilders.rangeQuery(key).lt(value))
                        .should(QueryBuilders.rangeQuery(key).gt(value));
            } else {
                return QueryBuilders.boolQuery().filter(QueryBuilders.termQuery(key, value));
            }
        }
        
        Object[] values = PredicateUtil.getValues(predicate, key);
        if (values.length == 0) {
            // An error has occurred.
            return null;
        }
        // Negated list: must_not drops any listed value, and the exists clause keeps documents
        // without the field out, matching the single-value negation.
        if (isNot) {
            QueryBuilder inFilter = QueryBuilders.termsQuery(key, values);
            return QueryBuilders.boolQuery()
                    .must(QueryBuilders.boolQuery().mustNot(inFilter))
                    .must(QueryBuilders.existsQuery(key));
        } else {
            return QueryBuilders.termsQuery(key, values);
        }
    }
    
    public static QueryBuilder doIsEmpty (Predicate predicate) {
        String key = PredicateUtil.getElasticSearchKey(predicate);
        if (key == null) {
            // An error has occurred.
            return null;
        }
        
        boolean isNot = predicate.getNot() != null && predicate.getNot();
        
        // Empty means no value in the field and no term in the unparsable field starting with the
        // lower-cased key; negated, either one is enough.
        QueryBuilder unparsableFilter = QueryBuilders.prefixQuery("unparsable", key.toLowerCase());
        if (isNot) {
            return QueryBuilders.boolQuery()
                    .should(QueryBuilders.existsQuery(key))
                    .should(unparsableFilter);
        } else {
            return QueryBuilders.boolQuery()
                    .mustNot(QueryBuilders.existsQuery(key))
                    .mustNot(unparsableFilter);
        }
    }
    
    public static QueryBuilder doContainsUnparsable (Predicate predicate) {
        String key = PredicateUtil.getElasticSearchKey(predicate);
        if (key == null) {
            // An error has occurred.
            return null;
        }
        
        boolean isNot = predicate.getNot() != null && predicate.getNot();
        
        QueryBuilder prefixFilter = QueryBuilders.prefixQuery("unparsable", key.toLowerCase());
        if (isNot) {
            return QueryBuilders.boolQuery().mustNot(prefixFilter);
        } else {
            return prefixFilter;
        }
    }
    
    /**
     * Tests the fixed field missingContent rather than a mapped key, so this method never returns
     * null.
     */
    public static QueryBuilder doMissingContent (Predicate predicate) {
        boolean isNot = predicate.getNot() != null && predicate.getNot();
        
        if (isNot) {
            return QueryBuilders.boolQuery().mustNot(QueryBuilders.existsQuery("missingContent"));
        } else {
            return QueryBuilders.existsQuery("missingContent");
        }
    }

}
