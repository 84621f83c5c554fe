/* Stand-in for the workflow engine's search criteria: the search parameters in the order they were
 * added, plus paging (first record and number of records; 0 records means all). */
package com.sysavio.workflow.util;

import com.sysavio.workflow.driver.search.SearchParameterBase;

import java.util.ArrayList;
import java.util.List;

public class SearchCriteria {

    private final List<SearchParameterBase> searchList = new ArrayList<>();
    private int startingRecordNumber;
    private int recordsCount;

    public void addParameter(SearchParameterBase parameter) {
        searchList.add(parameter);
    }

    /** The first parameter of the given field name, or null. */
    public SearchParameterBase getParameter(String fieldName) {
        for (SearchParameterBase parameter : searchList) {
            if (fieldName.equals(parameter.getFieldName())) {
                return parameter;
            }
        }
        return null;
    }

    /** The first parameter of the given field name that is of the given type, or null. */
    public <T extends SearchParameterBase> T getParameter(String fieldName, Class<T> type) {
        for (SearchParameterBase parameter : searchList) {
            if (fieldName.equals(parameter.getFieldName()) && type.isInstance(parameter)) {
                return type.cast(parameter);
            }
        }
        return null;
    }

    public List<SearchParameterBase> getSearchList() {
        return searchList;
    }

    public int getStartingRecordNumber() {
        return startingRecordNumber;
    }

    public void setStartingRecordNumber(int startingRecordNumber) {
        this.startingRecordNumber = startingRecordNumber;
    }

    public int getRecordsCount() {
        return recordsCount;
    }

    public void setRecordsCount(int recordsCount) {
        this.recordsCount = recordsCount;
    }
}
