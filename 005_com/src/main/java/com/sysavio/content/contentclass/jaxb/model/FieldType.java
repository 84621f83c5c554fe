package com.sysavio.content.contentclass.jaxb.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * The field type for the field element of the content class xml.
 * 
 * Contains a value, a set of options, a set of disabled options and a
 * display pattern.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FieldType", propOrder = {
    "value",
    "options",
    "disabledOptions",
    "displayPattern"
})
public class FieldType {

    // Child elements, in propOrder sequence value, options, disabledOptions, displayPattern; any
    // new element field must also be listed in propOrder.
    protected String value;
    protected OptionsType options;
    protected DisabledOptionsType disabledOptions;
    protected String displayPattern;
    // Marked required only for the schema; a document lacking path unmarshals with path left null.
    @XmlAttribute(required = true)
    protected String path;//Required.
    // Every flag is a Boolean wrapper, so an omitted attribute is null rather than false and
    // callers must treat null explicitly.
    @XmlAttribute
    protected Boolean isHidden;
    @XmlAttribute
    protected Boolean hideInUI;
    
    @XmlAttribute
    protected Boolean isLocked;
    @XmlAttribute
    protected Boolean isAttribute;
    @XmlAttribute
    protected Boolean isRequired;

    // min and max are read as given; nothing here checks that min is not greater than max or that
    // either is non-negative.
    @XmlAttribute
    protected Integer min;
    @XmlAttribute
    protected Integer max;
    @XmlAttribute
    protected Boolean includeInBatch;
    
    @XmlAttribute
    protected Boolean isAutofillable;
    @XmlAttribute
    protected String autofillProvider;
    // Held as a plain string; no set of allowed values is enforced at this level.
    @XmlAttribute
    protected String fieldType;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public OptionsType getOptions() {
        return options;
    }

    public void setOptions(OptionsType value) {
        this.options = value;
    }

    public DisabledOptionsType getDisabledOptions() {
        return this.disabledOptions;
    }

    public void setDisabledOptions(DisabledOptionsType disabledOptionKeys) {
        this.disabledOptions = disabledOptionKeys;
    }

    public String getDisplayPattern() {
        return displayPattern;
    }

    public void setDisplayPattern(String value) {
        this.displayPattern = value;
    }

    public String getPath(){
        return path;
    }
    
    public void setPath(String value){
        path = value;
    }

    public Boolean isIsHidden() {
        return isHidden;
    }

    public void setIsHidden(Boolean value) {
        this.isHidden = value;
    }

    public Boolean isHideInUI(){
        return hideInUI;
    }
    
    public void setHideInUI(Boolean value){
        hideInUI = value;
    }
    
    public Boolean isIsLocked(){
        return isLocked;
    }
    
    public void setIsLocked(Boolean value){
        isLocked = value;
    }

    public Boolean isIsAttribute(){
        return isAttribute;
    }
    
    public void setIsAttribute(Boolean value){
        isAttribute = value;
    }

    public Boolean isIsRequired(){
        return isRequired;
    }
    
    public void setIsRequired(Boolean value){
        isRequired = value;
    }

    public Integer getMin() {
        return min;
    }

    public void setMin(Integer value) {
        this.min = value;
    }

    public Integer getMax() {
        return max;
    }

    public void setMax(Integer value) {
        this.max = value;
    }

    public Boolean isIncludeInBatch() {
        return includeInBatch;
    }

    public void setIncludeInBatch(Boolean value) {
        this.includeInBatch = value;
    }


    public Boolean isIsAutofillable(){
        return isAutofillable;
    }
    
    public void setIsAutofillable(Boolean value){
        isAutofillable = value;
    }
    
    
    
    public String getAutofillProvider() {
        return autofillProvider;
    }

    public void setAutofillProvider(String value) {
        this.autofillProvider = value;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String value) {
        this.fieldType = value;
    }

}
