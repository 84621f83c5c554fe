package com.sysavio.content.contentclass.jaxb.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Asset type for the asset element of the content class xml.
 * 
 * Contains a list of field elements.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AssetType", propOrder = {
    "field"
})
public class AssetType {

    // No @XmlElement annotation, so with FIELD access this list maps to repeated "field" child
    // elements by its field name; renaming it changes the XML.
    protected List<FieldType> field;
    // JAXB only marks this attribute as required in the generated schema; unmarshalling does not
    // reject a missing path, which then stays null.
    @XmlAttribute(required = true)
    protected String path;//Required.
    @XmlAttribute
    protected Boolean isHidden;
    // Wrapper types are used so an absent attribute reads as null, distinct from zero or false.
    @XmlAttribute
    protected Integer min;
    @XmlAttribute
    protected Integer max;
    @XmlAttribute
    protected Integer batchMin;
    @XmlAttribute
    protected Integer batchMax;
    @XmlAttribute
    protected Boolean hideFileView;
    @XmlAttribute
    protected Boolean requiresFile;

    /**
     * Returns a list of field.
     * 
     * @return the list of fields
     */
    public List<FieldType> getField() {
        // Created lazily so callers can add to the returned live list; an asset with no field
        // elements yields an empty list, never null.
        if (field == null) {
            field = new ArrayList<FieldType>();
        }
        return field;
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

    public Integer getBatchMin() {
        return batchMin;
    }

    public void setBatchMin(Integer value) {
        this.batchMin = value;
    }

    public Integer getBatchMax() {
        return batchMax;
    }

    public void setBatchMax(Integer value) {
        this.batchMax = value;
    }

    public Boolean isHideFileView() {
        return hideFileView;
    }

    public void setHideFileView(Boolean value) {
        this.hideFileView = value;
    }

    public Boolean isRequiresFile() {
        return requiresFile;
    }

    public void setRequiresFile(Boolean value) {
        this.requiresFile = value;
    }

}
