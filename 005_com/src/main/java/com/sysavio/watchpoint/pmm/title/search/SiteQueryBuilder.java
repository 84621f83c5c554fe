package com.sysavio.watchpoint.pmm.title.search;

import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Build criteria for search on site fields of the TitleSearch work engine of a search
 */
public class SiteQueryBuilder {

    /**
     * Build a condition for a site field
     */
    public String getCondition(Predicate predicate, String alias) {
        // A negated predicate is folded into the inverted operator, so QueryBuilderHelper never
        // has to deal with NOT.
        LogicalOperator lop = predicate.getNot() ? predicate.getOperator().invert() : predicate.getOperator();

        List<String> values = new ArrayList<String>();
        // Predicates without a right value, such as the empty checks, get an empty list.
        if (predicate instanceof PredicateRightValue) {
            values = ((PredicateRightValue) predicate).getValue();
        }

        String fieldName = getField(predicate.getFieldLeft());
        String dataType = predicate.getDataType();
        return QueryBuilderHelper.getCondition(fieldName, lop, values, alias, dataType, predicate.getIgnoreCase());
    }

    public String getField(String fieldName) {
        // TODO does this need to be more dynamic? e.g. reflect on SiteInfo property to find it?
        if (fieldName.equals("id")) {
            return "ID_";
        }
        if (fieldName.equals("title")) {
            return "titleId";
        }
        if (fieldName.equals("distributionSite")) {
            return "siteId";
        }
        if (fieldName.equals("status")) {
            return "status";
        }
        if (fieldName.equals("statusUpdateTime")) {
            return "STATUS_UPDATED_TIME";
        }
        // An unknown field yields an empty column name, which produces an invalid "alias."
        // reference in the SQL.
        return "";
    }
}
