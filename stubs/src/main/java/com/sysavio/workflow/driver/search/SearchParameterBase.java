/* Stand-in for the workflow engine's search parameter: a field of the searched entity and the
 * predicate it must meet, written as a fragment of an HQL query. Values are written as HQL literals
 * (strings quoted with quotes doubled, numbers checked to be numbers). */
package com.sysavio.workflow.driver.search;

import com.sysavio.workflow.util.SortingOrder;

public abstract class SearchParameterBase {

    private String fieldName;
    private SearchType type;
    private boolean caseSensitive;

    protected SearchParameterBase(String fieldName, SearchType type, boolean caseSensitive) {
        this.fieldName = fieldName;
        this.type = type;
        this.caseSensitive = caseSensitive;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public SearchType getType() {
        return type;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    /** The sort order when this parameter sorts, else null. */
    public SortingOrder getSortingOrder() {
        return null;
    }

    /** An extra "Class alias" entry of the from clause, or null. */
    public String getPartialFromClause(int count) {
        return null;
    }

    /** The predicate on the field, e.g. "= 5", or null when the parameter does not restrict. */
    public abstract String getPredicate();

    /** A complete where-clause fragment that does not follow the field-predicate form, or null. */
    public String getPartialWhereClause() {
        return null;
    }

    /** The HQL literal of a value of this parameter's type. */
    protected String literal(Object value) {
        if (value == null) {
            return "null";
        }
        switch (type) {
            case NUMERIC:
                String number = value.toString().trim();
                new java.math.BigDecimal(number);
                return number;
            default:
                return "'" + value.toString().replace("'", "''") + "'";
        }
    }
}
