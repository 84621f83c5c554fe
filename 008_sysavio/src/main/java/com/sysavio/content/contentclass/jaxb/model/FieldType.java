/*
 * JAXB binding for one field of a content class. Its value, options, disabled options and display
 * pattern are child elements in propOrder order, and every other property is an XML attribute.
 * Only path is a required attribute. Every getter and setter reads or writes its field directly,
 * with no checks or defaults.
 */
package com.sysavio.content.contentclass.jaxb.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FieldType", propOrder = {
    "value",
    "options",
    "disabledOptions",
    "displayPattern"
})
public class FieldType {

    // Element fields are emitted in the order value, options, disabledOptions, displayPattern, so
    // changing propOrder changes the document layout.
    protected String value;
    protected OptionsType options;
    protected DisabledOptionsType disabledOptions;
    protected String displayPattern;
    // The only required attribute, used to identify which field this entry describes.
    @XmlAttribute(required = true)
    protected String path;
    // Flags use Boolean wrappers rather than boolean, so null means the attribute is absent from
    // the XML, which callers must tell apart from false.
    @XmlAttribute
    protected Boolean isHidden;
    @XmlAttribute
    protected Boolean isLocked;
    @XmlAttribute
    protected Boolean isAttribute;
    @XmlAttribute
    protected Boolean isRequired;
    // Integer wrappers for the same reason: null when min or max is not given. No check ensures
    // min is not above max.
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
        return disabledOptions;
    }

    public void setDisabledOptions(DisabledOptionsType value) {
        this.disabledOptions = value;
    }

    public String getDisplayPattern() {
        return displayPattern;
    }

    public void setDisplayPattern(String value) {
        this.displayPattern = value;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String value) {
        this.path = value;
    }

    // The is-prefixed getter name comes from a Boolean property already named isHidden; it returns
    // null when the attribute was absent, so unboxing it directly into a boolean can throw.
    public Boolean isIsHidden() {
        return isHidden;
    }

    public void setIsHidden(Boolean value) {
        this.isHidden = value;
    }

    public Boolean isIsLocked() {
        return isLocked;
    }

    public void setIsLocked(Boolean value) {
        this.isLocked = value;
    }

    public Boolean isIsAttribute() {
        return isAttribute;
    }

    public void setIsAttribute(Boolean value) {
        this.isAttribute = value;
    }

    public Boolean isIsRequired() {
        return isRequired;
    }

    public void setIsRequired(Boolean value) {
        this.isRequired = value;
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

    // Like the other flags, null means unset; autofillProvider below is a separate string
    // attribute that the code never ties to this flag.
    public Boolean isIsAutofillable() {
        return isAutofillable;
    }

    public void setIsAutofillable(Boolean value) {
        this.isAutofillable = value;
    }

    public String getAutofillProvider() {
        return autofillProvider;
    }

    public void setAutofillProvider(String value) {
        this.autofillProvider = value;
    }

}
