/* Stand-in for the workflow engine's parameter "field is one of the values". */
package com.sysavio.workflow.driver.search;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListParameter extends SearchParameterBase {

    private final List<Object> values = new ArrayList<>();
    private SearchOperator operator;

    public ListParameter(String fieldName, SearchType type) {
        this(fieldName, type, SearchOperator.EQUAL);
    }

    public ListParameter(String fieldName, SearchType type, SearchOperator operator) {
        super(fieldName, type, true);
        this.operator = operator;
    }

    public void addValues(Object... added) {
        values.addAll(Arrays.asList(added));
    }

    public void addValue(Object value) {
        values.add(value);
    }

    public void setValues(List<?> newValues) {
        values.clear();
        if (newValues != null) {
            values.addAll(newValues);
        }
    }

    public List<Object> getValues() {
        return values;
    }

    public SearchOperator getOperator() {
        return operator;
    }

    @Override
    public String getPredicate() {
        if (values.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder("in (");
        for (int i = 0; i < values.size(); i++) {
            sb.append(i == 0 ? "" : ", ").append(literal(values.get(i)));
        }
        return sb.append(")").toString();
    }
}
