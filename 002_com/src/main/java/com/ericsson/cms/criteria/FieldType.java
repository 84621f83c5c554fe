package com.ericsson.cms.criteria;

/**
 * The kind of field the left side of a predicate names: a metadata (asset) field, a column of the
 * title table, a site column or an insights field.
 */
public enum FieldType {
    ASSET,
    PMM_TITLE,
    SITE,
    INSIGHTS
}
