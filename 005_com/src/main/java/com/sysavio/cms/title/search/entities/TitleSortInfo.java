package com.sysavio.cms.title.search.entities;

import com.ericsson.cms.criteria.info.SortOrder;

/**
 * How title search results are sorted: by an item (an xpath for metadata fields) of an entity
 * class (for example the metadata model's Field or Asset), under an asset type, in an order.
 */
public class TitleSortInfo {

    private Class<?> sortEntityClazz;
    private String assetType;
    private String sortItemName;
    private SortOrder order = SortOrder.ASCENDING;

    public Class<?> getSortEntityClazz() {
        return sortEntityClazz;
    }

    public void setSortEntityClazz(Class<?> sortEntityClazz) {
        this.sortEntityClazz = sortEntityClazz;
    }

    public String getAssetType() {
        return assetType;
    }

    public void setAssetType(String assetType) {
        this.assetType = assetType;
    }

    public String getSortItemName() {
        return sortItemName;
    }

    public void setSortItemName(String sortItemName) {
        this.sortItemName = sortItemName;
    }

    public SortOrder getOrder() {
        return order;
    }

    public void setOrder(SortOrder order) {
        this.order = order;
    }
}
