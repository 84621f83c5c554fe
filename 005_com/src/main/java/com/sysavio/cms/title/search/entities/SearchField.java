package com.sysavio.cms.title.search.entities;

import com.sysavio.metadatamanager.search.LogicalOperator;
import com.sysavio.workflow.driver.search.SearchType;

import java.util.List;

/**
 * A condition on one field: its name (an xpath for metadata fields), the section (asset type) it
 * belongs to, the values compared with and how they are compared. A value parameter reads the
 * first value, a range the first two (from, to), a list all of them.
 */
public class SearchField extends SearchFieldNode {

    private String name;
    private List<String> values;
    private SearchType searchType;
    private LogicalOperator operator;
    private ParamType paramType;
    private String sectionName;
    private boolean ignoreCase;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getValues() {
        return values;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }

    public SearchType getSearchType() {
        return searchType;
    }

    public void setSearchType(SearchType searchType) {
        this.searchType = searchType;
    }

    public LogicalOperator getOperator() {
        return operator;
    }

    public void setOperator(LogicalOperator operator) {
        this.operator = operator;
    }

    public ParamType getParamType() {
        return paramType;
    }

    public void setParamType(ParamType paramType) {
        this.paramType = paramType;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public boolean getIgnoreCase() {
        return ignoreCase;
    }

    public void setIgnoreCase(boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
    }

    public boolean isListParameter() {
        return paramType == ParamType.LIST;
    }

    public boolean isValueParameter() {
        return paramType == ParamType.VALUE;
    }

    public boolean isRangeParameter() {
        return paramType == ParamType.RANGE;
    }
}
