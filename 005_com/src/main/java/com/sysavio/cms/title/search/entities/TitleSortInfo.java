package com.sysavio.cms.title.search.entities;

import com.ericsson.cms.criteria.info.SortOrder;
import com.ericsson.cms.criteria.info.SortingInfo;

/**
 * How title search results are sorted: by an item (an xpath for metadata fields) of an entity
 * class (for example the metadata model's Field or Asset), under an asset type, in an order.
 */
public class TitleSortInfo extends SortingInfo {

    private Class<?> sortEntityClazz;

    public TitleSortInfo() {
        setOrder(SortOrder.ASCENDING);
    }

    public Class<?> getSortEntityClazz() {
        return sortEntityClazz;
    }

    public void setSortEntityClazz(Class<?> sortEntityClazz) {
        this.sortEntityClazz = sortEntityClazz;
    }
}
