/* Stand-in for the workflow engine's parameter "sort by field". */
package com.sysavio.workflow.driver.search;

import com.sysavio.workflow.util.SortingOrder;

public class SortParameter extends SearchParameterBase {

    private final SortingOrder order;

    public SortParameter(String fieldName, SortingOrder order) {
        super(fieldName, SearchType.STRING, true);
        this.order = order;
    }

    @Override
    public SortingOrder getSortingOrder() {
        return order;
    }

    @Override
    public String getPredicate() {
        return null;
    }
}
