package com.ericsson.cms.search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of a title search (one per title, in result order), the total count over all pages and
 * whether more pages follow.
 */
public class TitleSearchResult {

    /** One found title: its id and the values of the asked fields, in the order they were asked. */
    public static class SearchRow {

        private final Long id;
        private final List<Object> values;
        private List<AVIMatchItem> aviMatchItems = Collections.emptyList();

        public SearchRow(Long id, List<Object> values) {
            this.id = id;
            this.values = values;
        }

        public SearchRow(long id, List<Object> values) {
            this(Long.valueOf(id), values);
        }

        public Long getId() {
            return id;
        }

        public Object getValue(int index) {
            return values.get(index);
        }

        /** The value, or the first of a list of values, as text ("" when there is none). */
        public String getFirstValueAsString(int index) {
            Object value = values.get(index);
            if (value instanceof List) {
                List<?> list = (List<?>) value;
                value = list.isEmpty() ? null : list.get(0);
            }
            return value == null ? "" : value.toString();
        }

        /** The value as text; a list of values is comma separated. */
        public String getCSVs(int index) {
            Object value = values.get(index);
            if (value instanceof List) {
                List<String> parts = new ArrayList<>();
                for (Object o : (List<?>) value) {
                    parts.add(String.valueOf(o));
                }
                return String.join(",", parts);
            }
            return value == null ? "" : value.toString();
        }

        public List<AVIMatchItem> getAviMatchItems() {
            return aviMatchItems;
        }

        public void setAviMatchItems(List<AVIMatchItem> aviMatchItems) {
            this.aviMatchItems = aviMatchItems;
        }
    }

    private final Map<Long, SearchRow> rows = new LinkedHashMap<>();
    private long count;
    private boolean hasMoreResults;

    public void addRow(SearchRow row) {
        rows.put(row.getId(), row);
    }

    public List<SearchRow> getRows() {
        return new ArrayList<>(rows.values());
    }

    public SearchRow getRow(Long id) {
        return rows.get(id);
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public boolean isHasMoreResults() {
        return hasMoreResults;
    }

    public void setHasMoreResults(boolean hasMoreResults) {
        this.hasMoreResults = hasMoreResults;
    }
}
