/* Stand-in for the platform's page of search results (outside product, not served): the records of the page
 * and the number of all matches. */
package com.sysavio.neptune.realm.persist;

import java.util.List;

public class SearchResult<T> {
    private final List<T> records;
    private final int count;

    public SearchResult(List<T> records, int count) {
        this.records = records;
        this.count = count;
    }

    public List<T> getRecords() {
        return records;
    }

    public int getCount() {
        return count;
    }
}
