package com.ericsson.cms.criteria.info;

import java.io.Serializable;

/**
 * Which page of a result to return: the index of the first record (0-based) and the most records
 * to return.
 */
public class PagingInfo implements Serializable {

    private static final long serialVersionUID = 2716003456612383716L;

    private int startIndex;

    private int maxRecordCount;

    public PagingInfo() {
    }

    public PagingInfo(int startIndex, int maxRecordCount) {
        this.startIndex = startIndex;
        this.maxRecordCount = maxRecordCount;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getMaxRecordCount() {
        return maxRecordCount;
    }

    public void setMaxRecordCount(int maxRecordCount) {
        this.maxRecordCount = maxRecordCount;
    }
}
