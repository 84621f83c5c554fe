package com.ericsson.cms.criteria;

import java.io.Serializable;

/**
 * A column a search returns: the field (an xpath for metadata fields), the asset or section it
 * belongs to, the kind of field, its data type and whether it can hold several values.
 */
public class SearchColumn implements Serializable {

    private static final long serialVersionUID = -6270126340911883127L;

    private String fieldName;

    private String sectionType;

    private FieldType fieldType;

    private String dataType;

    private boolean multiValue;

    private boolean quickInfoField;

    public SearchColumn() {
    }

    public SearchColumn(String sectionType, String fieldName, FieldType fieldType, String dataType,
            boolean multiValue) {
        this.fieldName = fieldName;
        this.sectionType = sectionType;
        this.fieldType = fieldType;
        this.dataType = dataType;
        this.multiValue = multiValue;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getSectionType() {
        return sectionType;
    }

    public void setSectionType(String sectionType) {
        this.sectionType = sectionType;
    }

    public FieldType getFieldType() {
        return fieldType;
    }

    public void setFieldType(FieldType fieldType) {
        this.fieldType = fieldType;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public boolean isMultiValue() {
        return multiValue;
    }

    public void setMultiValue(boolean multiValue) {
        this.multiValue = multiValue;
    }

    /** Whether the column was added only for the quick-search box, so an export leaves it out. */
    public boolean isQuickInfoField() {
        return quickInfoField;
    }

    public void setQuickInfoField(boolean quickInfoField) {
        this.quickInfoField = quickInfoField;
    }
}
