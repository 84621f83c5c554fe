/*
 * Mutable bean for the inputs of an Elasticsearch title search; a caller fills it with setters and
 * reads it back with getters. FieldInfo pairs a field key with a data type and has a no-argument
 * constructor plus setters. Nothing is validated or copied: arrays and lists are stored as passed,
 * so later changes by the caller show through.
 */
package com.ericsson.cms.search;

import java.util.List;

/**
 * What an Elasticsearch title search asks for: the index, the partners and site it is limited to,
 * the fields to return, sorting and the page.
 */
public class SearchParameters {

    /** A field to return: its key in the index and its data type. */
    public static class FieldInfo {

        private String key;
        private String dataType;

        public FieldInfo() {
        }

        public FieldInfo(String key, String dataType) {
            this.key = key;
            this.dataType = dataType;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getDataType() {
            return dataType;
        }

        public void setDataType(String dataType) {
            this.dataType = dataType;
        }
    }

    private ElasticSearchIndexType titleIndexType;
    /**
     * Stored by reference; the getter hands back the same array, so editing it changes these
     * parameters.
     */
    private long[] partnerIds;
    /**
     * An int field, so it reads 0 until set.
     */
    private int siteId;
    private String siteStatus;
    private List<FieldInfo> fields;
    private List<String> searchFieldNames;
    private String sortField;
    private boolean ascSortOrder;
    /**
     * pageFrom and pageSize default to 0 and are not range checked here.
     */
    private int pageFrom;
    private int pageSize;

    public ElasticSearchIndexType getTitleIndexType() {
        return titleIndexType;
    }

    public void setTitleIndexType(ElasticSearchIndexType titleIndexType) {
        this.titleIndexType = titleIndexType;
    }

    public long[] getPartnerIds() {
        return partnerIds;
    }

    public void setPartnerIds(long[] partnerIds) {
        this.partnerIds = partnerIds;
    }

    public int getSiteId() {
        return siteId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public String getSiteStatus() {
        return siteStatus;
    }

    public void setSiteStatus(String siteStatus) {
        this.siteStatus = siteStatus;
    }

    public List<FieldInfo> getFields() {
        return fields;
    }

    /**
     * Accepts a list of any element type and casts it unchecked; a list holding something other
     * than FieldInfo fails only later, with ClassCastException when an element is read as
     * FieldInfo.
     */
    @SuppressWarnings("unchecked")
    public void setFields(List<?> fields) {
        this.fields = (List<FieldInfo>) fields;
    }

    public List<String> getSearchFieldNames() {
        return searchFieldNames;
    }

    public void setSearchFieldNames(List<String> searchFieldNames) {
        this.searchFieldNames = searchFieldNames;
    }

    public String getSortField() {
        return sortField;
    }

    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    public boolean isAscSortOrder() {
        return ascSortOrder;
    }

    public void setAscSortOrder(boolean ascSortOrder) {
        this.ascSortOrder = ascSortOrder;
    }

    public int getPageFrom() {
        return pageFrom;
    }

    public void setPageFrom(int pageFrom) {
        this.pageFrom = pageFrom;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
