/*
 * Builds one SQL condition for a title field from a search predicate. getCondition resolves the
 * column name through DBNameFinder. It takes the data type from the predicate or, failing that,
 * from a fixed per-field table, and turns status names into enum ordinal numbers. Everything is
 * then passed to QueryBuilderHelper.getCondition with the caller's table alias.
 */
package com.sysavio.watchpoint.pmm.title.search;

import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.sysavio.metadatamanager.util.DBNameFinder;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;

import java.util.ArrayList;
import java.util.List;

public class TitleSearchQueryBuilder {

    public final static String TITLE_STATUS = "status";
    public final static String TITLE_DISTRIBUTION_STATUS = "distributionStatus";

    private final static String TITLE_ID = "id";
    private final static String CONTENT_CLASS = "contentClassId";
    private final static String PARTNER_ID = "partnerId";
    private final static String DOCUMENT_ID = "documentId";
    private final static String ORIGINAL_ID = "originalId";
    private final static String ORIGINAL_VERSION = "originalVersion";
    private final static String LAST_MODIFIED_TIME = "lastModifiedTime";
    private final static String RETIRMENT_DATE = "retirementDate";

    public String getCondition(Predicate predicate, String alias) {
        // A negated predicate is expressed by inverting its operator rather than by wrapping the
        // condition in NOT.
        LogicalOperator lop = predicate.getNot().booleanValue() ? predicate.getOperator().invert() : predicate.getOperator();
        // Predicates that carry no right value pass an empty list.
        List<String> values = new ArrayList<String>();

        if (predicate instanceof PredicateRightValue) {
            values = ((PredicateRightValue) predicate).getValue();
        }

        String fieldName = getField(predicate.getFieldLeft());
        String dataType = predicate.getDataType();

        // A data type set on the predicate wins; otherwise the field name decides it.
        if (dataType == null) {
            dataType = getDataType(predicate.getFieldLeft());
        }

        // Status is compared as a number, so the names are mapped and the type is forced to
        // integer even if the predicate gave another one.
        if (predicate.getFieldLeft().equals(TITLE_STATUS)) {
            values = convertTitleStatus(values);
            dataType = "integer";
        }

        return QueryBuilderHelper.getCondition(fieldName, lop, values, alias, dataType, predicate.getIgnoreCase());
    }

    private String getField(String fieldName) {
        return DBNameFinder.getInstance().getColumnName(Title.class, fieldName);  
    }

    private String getDataType(String fieldName) {

        if (fieldName.equals(TITLE_ID)) {
            return "integer";
        } else if (fieldName.equals(TITLE_STATUS)) {
            return "integer";
        } else if (fieldName.equals(TITLE_DISTRIBUTION_STATUS)) {
            return "string";
        } else if (fieldName.equals(CONTENT_CLASS)) {
            return "integer";
        } else if (fieldName.equals(PARTNER_ID)) {
            return "integer";
        } else if (fieldName.equals(DOCUMENT_ID)) {
            return "integer";
        } else if (fieldName.equals(ORIGINAL_ID)) {
            return "integer";
        } else if (fieldName.equals(ORIGINAL_VERSION)) {
            return "integer";
        } else if (fieldName.equals(LAST_MODIFIED_TIME)) {
            return "date";
        } else if (fieldName.equals(RETIRMENT_DATE)) {
            return "date";
        }
        // Any field name not listed above ends here, so a predicate without its own data type on
        // such a field fails instead of producing a condition.
        throw new RuntimeException("could not determine datatype for field: " + fieldName);
    }

    private List<String> convertTitleStatus(List<String> statuses) {

        List<String> result = new ArrayList<String>();
        for (String str : statuses) {
            // The enum position becomes the value, so the third constant yields "2", and the input
            // order is kept. A name not in TitleStatus makes valueOf throw
            // IllegalArgumentException.
            result.add(String.valueOf(TitleStatus.valueOf(str).ordinal()));
        }
        return result;
    }
}
