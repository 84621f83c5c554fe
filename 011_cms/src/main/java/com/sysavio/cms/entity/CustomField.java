/*
 * Plain serializable bean with a no-argument constructor and one getter and setter per property;
 * it holds no logic, so each value is exactly what was last set, and references never set stay
 * null.
 */
package com.sysavio.cms.entity;

import com.sysavio.watchpoint.pmm.title.conf.VariableOption;
import java.io.Serializable;
import java.util.List;

/**
 * A custom field as the upgrade stores it in mdm_custom_field: name, shown name, data type, kind of field, the "Y"/"N" flags and its group. The options come from the old specification and are copied into the content classes; they are not stored with the field.
 */
public class CustomField implements Serializable {

    private static final long serialVersionUID = 396315625721252146L;

    private Long id;
    private String name;
    private String displayName;
    private String dataType;
    /**
     * Numeric kind of the field; it is 0 until set, and the upgrade test expects 1 for a plain
     * field.
     */
    private int fieldType;
    private String multiValue;
    private String jobParameter;
    private String jobScheduleParameter;
    /**
     * Back reference to the owning group only; setting it does not put the field into the group's
     * list, so for that the field must also be passed to CustomFieldGroup.addCustomField.
     */
    private CustomFieldGroup group;
    /**
     * The list is held by reference as given and may be null; nothing here copies it.
     */
    private List<VariableOption> optionList;

    public CustomField() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public int getFieldType() {
        return fieldType;
    }

    public void setFieldType(int fieldType) {
        this.fieldType = fieldType;
    }

    public String getMultiValue() {
        return multiValue;
    }

    public void setMultiValue(String multiValue) {
        this.multiValue = multiValue;
    }

    public String getJobParameter() {
        return jobParameter;
    }

    public void setJobParameter(String jobParameter) {
        this.jobParameter = jobParameter;
    }

    public String getJobScheduleParameter() {
        return jobScheduleParameter;
    }

    public void setJobScheduleParameter(String jobScheduleParameter) {
        this.jobScheduleParameter = jobScheduleParameter;
    }

    public CustomFieldGroup getGroup() {
        return group;
    }

    public void setGroup(CustomFieldGroup group) {
        this.group = group;
    }

    public List<VariableOption> getOptionList() {
        return optionList;
    }

    public void setOptionList(List<VariableOption> optionList) {
        this.optionList = optionList;
    }

}
