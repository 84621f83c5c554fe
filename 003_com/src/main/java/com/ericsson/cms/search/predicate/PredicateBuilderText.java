package com.ericsson.cms.search.predicate;

import com.ericsson.cms.criteria.Predicate;

import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.RegexpQueryBuilder;

/**
 * Get expected condition using String values.
 *
 */
public class PredicateBuilderText {

    /**
     * Characters escaped before they go into a regexp query. Both the contains set and the
     * ends-with set also escape # & < >.
     */
    private static String REGEXP_RESERVED = ".?+*|{}[]()\"\\#&<>";
    private static String CONTAINS_RESERVED = ".?+*|{}[]()\"\\#&<>";


    private PredicateBuilderText() {
    }


    /**
     * Expression matches values that contain the specified sub-string.
     *
     * @param predicate
     * @return
     */
    public static QueryBuilder doContains(Predicate predicate) {
        // Get composite Elatic Search key
        String key = PredicateUtil.getElasticSearchKey(predicate);
        if (key == null) {
            return null;
        }

        String value = PredicateUtil.getFirstRawStringValue(predicate, key);
        if (value == null) {
            return null;
        }

        // Regexp and prefix queries are not analyzed, so the lowercased input only matches terms
        // stored in lowercase.
        String encodedValue = createContainsRegexp(value.toLowerCase());
        RegexpQueryBuilder builder = QueryBuilders.regexpQuery(key, encodedValue);

        // Get Elastic Search filter
        boolean isNot = (predicate.getNot() != null) && predicate.getNot().booleanValue();
        if (isNot) {
            // The exists clause stops documents without the field from matching the NOT form.
            return QueryBuilders.boolQuery().mustNot(builder)
                                            .must(QueryBuilders.existsQuery(key));
        } else {
            return builder;
        }
    }


    /**
     * Expression matches list values equal to the specified string.
     *
     * @param predicate
     * @return
     */
    public static QueryBuilder doListContains(Predicate predicate) {
        // Get composite Elatic Search key
        String key = PredicateUtil.getElasticSearchKey(predicate);
        if (key == null) {
            return null;
        }

        String value = PredicateUtil.getFirstRawStringValue(predicate, key);
        if (value == null) {
            return null;
        }

        // No wildcards are added, and a Lucene regexp must match the whole term, so this is an
        // exact match of one list entry.
        String encodedValue = createListContainsRegexp(value.toLowerCase());
        RegexpQueryBuilder builder = QueryBuilders.regexpQuery(key, encodedValue);

        // Get Elastic Search filter
        boolean isNot = (predicate.getNot() != null) && predicate.getNot().booleanValue();
        return isNot ? QueryBuilders.boolQuery().mustNot(builder)
                                                .must(QueryBuilders.existsQuery(key))
                     : builder;
    }


    /**
     * Expression matches values that starts with the specified sub-string.
     *
     * @param predicate
     * @return
     */
    public static QueryBuilder doStartsWith(Predicate predicate) {
        // Get composite Elatic Search key
        String key = PredicateUtil.getElasticSearchKey(predicate);
        if (key == null) {
            return null;
        }

        String value = PredicateUtil.getFirstRawStringValue(predicate, key);
        if (value == null) {
            return null;
        }

        // A prefix query takes the value literally, so no escaping is needed here.
        QueryBuilder filter = QueryBuilders.prefixQuery(key, value.toLowerCase());

        // Get Elastic Search filter
        boolean isNot = (predicate.getNot() != null) && predicate.getNot().booleanValue();
        if (isNot) {
            return QueryBuilders.boolQuery().mustNot(filter).must(QueryBuilders.existsQuery(key));
        } else {
            return filter;
        }
    }


    /**
     * Expression matches values that ends with the specified sub-string.
     *
     * @param predicate
     * @return
     */
    public static QueryBuilder doEndsWith(Predicate predicate) {
        // Get composite Elatic Search key
        String key = PredicateUtil.getElasticSearchKey(predicate);
        if (key == null) {
            return null;
        }

        String value = PredicateUtil.getFirstRawStringValue(predicate, key);
        if (value == null) {
            return null;
        }

        String encodedValue = createEndsWithRegexp(value.toLowerCase());
        RegexpQueryBuilder builder = QueryBuilders.regexpQuery(key, encodedValue);

        // Get Elastic Search filter
        boolean isNot = (predicate.getNot() != null) && predicate.getNot().booleanValue();
        if (isNot) {
            return QueryBuilders.boolQuery().mustNot(builder)
                                            .must(QueryBuilders.existsQuery(key));
        } else {
            return builder;
        }
    }


    /**
     * Encode a string to Regexp expression for ends-with match.
     *
     * @param value
     * @return
     */
    public static String createEndsWithRegexp(String value) {
        if (value == null) {
            return null;
        }
        // A Lucene regexp must match the whole term, so a leading .* allows any prefix. With
        // nothing appended, the term must end with the value. For example, "a.b" becomes ".*a\.b".
        StringBuilder bld = new StringBuilder(".*"); //$NON-NLS-1$
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (REGEXP_RESERVED.indexOf(ch) >= 0) {
                bld.append('\\');
            }
            bld.append(ch);
        }
        return bld.toString();
    }


    /**
     * Encode a string to Regexp expression for contains match.
     *
     * @param value
     * @return
     */
    public static String createContainsRegexp(String value) {
        if (value == null) {
            return null;
        }
        // Wildcards on both sides allow any surrounding text. For example, "a+b" becomes
        // ".*a\+b.*".
        StringBuilder bld = new StringBuilder(".*"); //$NON-NLS-1$
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (CONTAINS_RESERVED.indexOf(ch) >= 0) {
                bld.append('\\');
            }
            bld.append(ch);
        }
        bld.append(".*"); //$NON-NLS-1$
        return bld.toString();
    }


    /**
     * Encode a string to Regexp expression for list-contains match.
     *
     * @param value
     * @return
     */
    public static String createListContainsRegexp(String value) {
        if (value == null) {
            return null;
        }
        // Escaped only, with no wildcards. For example, "x(y)" becomes "x\(y\)".
        StringBuilder bld = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (CONTAINS_RESERVED.indexOf(ch) >= 0) {
                bld.append('\\');
            }
            bld.append(ch);
        }
        return bld.toString();
    }

}
