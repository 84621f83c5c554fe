/* Stand-in for the platform's paging and sorting of a user search (outside product, not served). */
package com.sysavio.neptune.realm.persist;

/**
 * Holds the paging and sorting of a user search; the sort order starts as Ascending.
 */
public class SearchMetadata {
    public enum SortOrder { Ascending, Descending }

    private int maximumRecordCount;
    private int startRecord;
    private String sortField;
    private SortOrder sortOrder = SortOrder.Ascending;

    public int getMaximumRecordCount() {
        return maximumRecordCount;
    }

    public void setMaximumRecordCount(int maximumRecordCount) {
        this.maximumRecordCount = maximumRecordCount;
    }

    public int getStartRecord() {
        return startRecord;
    }

    public void setStartRecord(int startRecord) {
        this.startRecord = startRecord;
    }

    public String getSortField() {
        return sortField;
    }

    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    public SortOrder getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }
}
