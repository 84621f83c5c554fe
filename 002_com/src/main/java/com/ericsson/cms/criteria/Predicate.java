package com.ericsson.cms.criteria;

import java.io.Serializable;

/**
 * A condition on one field: the field (an xpath for metadata, a column name otherwise), the asset
 * or section it belongs to, the kind of field and the operator. Operators that need values use
 * {@link PredicateRightValue}.
 */
public class Predicate implements Serializable {

    private static final long serialVersionUID = -2364519980321174566L;

    private static final String WILDCARD = "*";

    protected String fieldLeft;

    protected String fieldLeftSectionType;

    protected FieldType fieldTypeLhs;

    protected LogicalOperator operator;

    protected String dataType;

    protected boolean ignoreCase;

    protected Boolean not;

    public Predicate() {
    }

    public Predicate(String fieldLeft, String fieldLeftSectionType, FieldType fieldTypeLhs,
            LogicalOperator operator, boolean ignoreCase) {
        this.fieldLeft = fieldLeft;
        this.fieldLeftSectionType = fieldLeftSectionType;
        this.fieldTypeLhs = fieldTypeLhs;
        this.operator = operator;
        this.ignoreCase = ignoreCase;
    }

    public Predicate(String fieldLeft, String fieldLeftSectionType, FieldType fieldTypeLhs,
            LogicalOperator operator, String dataType, boolean ignoreCase) {
        this(fieldLeft, fieldLeftSectionType, fieldTypeLhs, operator, ignoreCase);
        this.dataType = dataType;
    }

    public String getFieldLeft() {
        return fieldLeft;
    }

    public void setFieldLeft(String fieldLeft) {
        this.fieldLeft = fieldLeft;
    }

    /**
     * True when the field path starts with a wildcard step, so it matches the field under any
     * element.
     */
    public boolean fieldLeftIsWildCard() {
        if (fieldLeft == null) {
            return false;
        }
        String path = fieldLeft.startsWith("/") ? fieldLeft.substring(1) : fieldLeft;
        return path.startsWith(WILDCARD);
    }

    public String getFieldLeftSectionType() {
        return fieldLeftSectionType;
    }

    public void setFieldLeftSectionType(String fieldLeftSectionType) {
        this.fieldLeftSectionType = fieldLeftSectionType;
    }

    public FieldType getFieldTypeLhs() {
        return fieldTypeLhs;
    }

    public void setFieldTypeLhs(FieldType fieldTypeLhs) {
        this.fieldTypeLhs = fieldTypeLhs;
    }

    public LogicalOperator getOperator() {
        return operator;
    }

    public void setOperator(LogicalOperator operator) {
        this.operator = operator;
    }

    /**
     * The operator as the query builders handle it (see {@link LogicalOperator#getSearchCompliant()}).
     */
    public LogicalOperator getSearchComplientOperator() {
        return operator == null ? null : operator.getSearchCompliant();
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public boolean getIgnoreCase() {
        return ignoreCase;
    }

    public void setIgnoreCase(boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
    }

    public Boolean getNot() {
        return not;
    }

    public void setNot(Boolean not) {
        this.not = not;
    }

    @Override
    public String toString() {
        return (Boolean.TRUE.equals(not) ? "NOT " : "") + fieldLeftSectionType + ":" + fieldLeft + " " + operator;
    }
}
