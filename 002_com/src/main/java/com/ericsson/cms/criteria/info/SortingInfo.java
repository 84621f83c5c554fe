/*
 * Holds the field, direction, asset type and field kind of a result sort, set through the
 * constructor or setters. isMetaDataSort and isTitleSort classify the sort from the field kind
 * alone.
 */
package com.ericsson.cms.criteria.info;

import java.io.Serializable;

import com.ericsson.cms.criteria.FieldType;

/**
 * How to sort a result: the field to sort on, the direction, the asset type the field belongs to
 * (for metadata fields) and the kind of field.
 */
public class SortingInfo implements Serializable {

    private static final long serialVersionUID = -3591540281276532290L;

    private String sortItemName;

    private SortOrder order;

    /**
     * Only stored here; nothing checks it against the field kind.
     */
    private String assetType;

    private FieldType fieldType;

    public SortingInfo() {
    }

    public SortingInfo(String sortItemName, SortOrder order, String assetType, FieldType fieldType) {
        this.sortItemName = sortItemName;
        this.order = order;
        this.assetType = assetType;
        this.fieldType = fieldType;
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

    public String getAssetType() {
        return assetType;
    }

    public void setAssetType(String assetType) {
        this.assetType = assetType;
    }

    public FieldType getFieldType() {
        return fieldType;
    }

    public void setFieldType(FieldType fieldType) {
        this.fieldType = fieldType;
    }

    public boolean isMetaDataSort() {
        // True only for ASSET; a null field kind makes both checks false, as do SITE and INSIGHTS.
        return fieldType == FieldType.ASSET;
    }

    public boolean isTitleSort() {
        return fieldType == FieldType.PMM_TITLE;
    }
}
