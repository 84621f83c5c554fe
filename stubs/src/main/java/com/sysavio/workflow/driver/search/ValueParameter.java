/* Stand-in for the workflow engine's parameter "field equals (or is like) a value". */
package com.sysavio.workflow.driver.search;

public class ValueParameter extends SearchParameterBase {

    private Object value;
    private SearchOperator operator;

    public ValueParameter(String fieldName, SearchType type, Object value) {
        this(fieldName, type, true, value, SearchOperator.EQUAL);
    }

    public ValueParameter(String fieldName, SearchType type, Object value, SearchOperator operator) {
        this(fieldName, type, true, value, operator);
    }

    public ValueParameter(String fieldName, SearchType type, boolean caseSensitive, Object value,
            SearchOperator operator) {
        super(fieldName, type, caseSensitive);
        this.value = value;
        this.operator = operator;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public SearchOperator getOperator() {
        return operator;
    }

    public void setOperator(SearchOperator operator) {
        this.operator = operator;
    }

    @Override
    public String getPredicate() {
        if (value == null) {
            return "is null";
        }
        return (operator == SearchOperator.LIKE ? "like " : "= ") + literal(value);
    }
}
