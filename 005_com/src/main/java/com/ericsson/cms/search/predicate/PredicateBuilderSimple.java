/*
 * Builds Elasticsearch queries for equality, ordering and existence predicates. Every method
 * returns null for a null predicate; the comparison methods hand predicates whose data type is
 * exactly "date" to PredicateBuilderDate, whose whole-day bounds replace plain value comparison,
 * and otherwise resolve the field with PredicateUtil.getElasticSearchKey and read the first value
 * with PredicateUtil.getFirstValue, returning null if either is missing. A true not flag swaps
 * each operator for its complement over documents that have the field: lt with gte, lte with gt.
 */
package com.ericsson.cms.search.predicate;

import com.ericsson.cms.criteria.Predicate;

import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;

public class PredicateBuilderSimple {
    
    private PredicateBuilderSimple () {
    }

    public static QueryBuilder doEquals (Predicate predicate) {
         if (predicate == null) {
             return null;
         }
         
         String dataType = predicate.getDataType();
         // Comparing from the literal lets a null data type fall through to the plain path; the
         // match is case-sensitive.
         if ("date".equals(dataType)) {
             return PredicateBuilderDate.doEquals(predicate);
         }
         
         String key = PredicateUtil.getElasticSearchKey(predicate);
         if (key == null) {
             // An error has occurred.
             return null;
         }
         
         Object value = PredicateUtil.getFirstValue(predicate, key);
         if (value == null) {
             // An error has occurred.
             return null;
         }
         
         boolean isNot = predicate.getNot() != null && predicate.getNot();
         if (isNot) {
             // A negated boolean becomes a term on the opposite value, so not true matches false;
             // documents without the field match neither.
             if (value instanceof Boolean) {
                 boolean notValue = !(Boolean) value;
                 return QueryBuilders.termQuery(key, notValue);
             } else {
                 // Other values: strictly below or above, so not 5 becomes key<5 or key>5, and a
                 // should-only bool needs one of them to match.
                 return QueryBuilders.boolQuery()
                         .should(QueryBuilders.rangeQuery(key).lt(value))
                         .should(QueryBuilders.rangeQuery(key).gt(value));
             }
         } else {
             // Plain equality is a term query, compared with the indexed term without text
             // analysis.
             return QueryBuilders.termQuery(key, value);
         }
    }
    
    public static QueryBuilder doLessThan (Predicate predicate) {
        if (predicate == null) {
            return null;
        }
        
        // The date check comes before key resolution, so date predicates follow
        // PredicateBuilderDate's own null and parse-failure handling.
        String dataType = predicate.getDataType();
        if ("date".equals(dataType)) {
            return PredicateBuilderDate.doLessThan(predicate);
        }
        
        String key = PredicateUtil.getElasticSearchKey(predicate);
        if (key == null) {
            // An error has occurred.
            return null;
        }
        
        Object value = PredicateUtil.getFirstValue(predicate, key);
        if (value == null) {
            // An error has occurred.
            return null;
        }
        
        boolean isNot = predicate.getNot() != null && predicate.getNot();
        if (isNot) {
            // Not less than is greater than or equal, the same boundary taken from the other side.
            return QueryBuilders.rangeQuery(key).gte(value);
        } else {
            return QueryBuilders.rangeQuery(key).lt(value);
        }
    }

    public static QueryBuilder doLessThanEqual (Predicate predicate) {
        if (predicate == null) {
            return null;
        }
        
        String dataType = predicate.getDataType();
        if ("date".equals(dataType)) {
            return PredicateBuilderDate.doLessThanEqual(predicate);
        }
        
        String key = PredicateUtil.getElasticSearchKey(predicate);
        if (key == null) {
            // An error has occurred.
            return null;
        }
        
        Object value = PredicateUtil.getFirstValue(predicate, key);
        if (value == null) {
            // An error has occurred.
            return null;
        }
        
        boolean isNot = predicate.getNot() != null && predicate.getNot();
        if (isNot) {
            // Not at most is strictly greater.
            return QueryBuilders.rangeQuery(key).gt(value);
        } else {
            return QueryBuilders.rangeQuery(key).lte(value);
        }
    }
    
    public static QueryBuilder doGreaterThan (Predicate predicate) {
        if (predicate == null) {
            return null;
        }
        
        String dataType = predicate.getDataType();
        if ("date".equals(dataType)) {
            return PredicateBuilderDate.doGreaterThan(predicate);
        }
        
        String key = PredicateUtil.getElasticSearchKey(predicate);
        if (key == null) {
            // An error has occurred.
            return null;
        }
        
        Object value = PredicateUtil.getFirstValue(predicate, key);
        if (value == null) {
            // An error has occurred.
            return null;
        }
        
        boolean isNot = predicate.getNot() != null && predicate.getNot();
        if (isNot) {
            // Not greater is at most.
            return QueryBuilders.rangeQuery(key).lte(value);
        } else {
            return QueryBuilders.rangeQuery(key).gt(value);
        }
    }
    
    public static QueryBuilder doGreaterThanEqual (Predicate predicate) {
        if (predicate == null) {
            return null;
        }
        
        String dataType = predicate.getDataType();
        if ("date".equals(dataType)) {
            return PredicateBuilderDate.doGreaterThanEqual(predicate);
        }
        
        String key = PredicateUtil.getElasticSearchKey(predicate);
        if (key == null) {
            // An error has occurred.
            return null;
        }
        
        Object value = PredicateUtil.getFirstValue(predicate, key);
        if (value == null) {
            // An error has occurred.
            return null;
        }
        
        boolean isNot = predicate.getNot() != null && predicate.getNot();
        if (isNot) {
            // Not at least is strictly less.
            return QueryBuilders.rangeQuery(key).lt(value);
        } else {
            return QueryBuilders.rangeQuery(key).gte(value);
        }
    }
    
    /**
     * Uses the predicate's left field name as given, with no key mapping, no date dispatch and no
     * value, so it returns null only for a null predicate.
     */
    public static QueryBuilder doExist (Predicate predicate) {
        if (predicate == null) {
            return null;
        }
        
        boolean isNot = predicate.getNot() != null && predicate.getNot();
        if (isNot) {
            return QueryBuilders.boolQuery().mustNot(QueryBuilders.existsQuery(predicate.getFieldLeft()));
        } else {
            return QueryBuilders.existsQuery(predicate.getFieldLeft());
        }
    }
}
