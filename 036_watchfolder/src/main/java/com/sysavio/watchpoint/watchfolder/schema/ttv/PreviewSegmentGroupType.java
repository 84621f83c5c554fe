package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for PreviewSegmentGroupType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PreviewSegmentGroupType", propOrder = {
    "file",
    "fields",
    "unparsableFields"
})
public class PreviewSegmentGroupType {

    // With a non-empty propOrder, marshalling writes all File elements first, then Fields, then
    // UnparsableFields. Attributes are not listed because they carry no order. A new element field
    // must be added to propOrder, or building the JAXB context fails.
    @XmlElement(name = "File")
    protected List<FileType> file;
    @XmlElement(name = "Fields")
    protected PreviewSegmentGroupFieldTypes fields;
    @XmlElement(name = "UnparsableFields")
    protected UnparsableFieldsType unparsableFields;
    // assetId and originalAssetId are XML attributes. BigInteger holds ids of any length, and a
    // field stays null when its attribute is absent.
    @XmlAttribute(name = "assetId")
    protected BigInteger assetId;
    @XmlAttribute(name = "originalAssetId")
    protected BigInteger originalAssetId;

    /**
     * Gets the value of the file property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the file property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getFile().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link FileType }
     * 
     * 
     */
    public List<FileType> getFile() {
        // Creates the list on first access, so a segment group with no File elements reads as
        // empty rather than null. An empty list marshals to no File element, the same as null.
        if (file == null) {
            file = new ArrayList<FileType>();
        }
        // Returns the live list. Adding or removing entries changes this object directly, which is
        // why there is no setter.
        return this.file;
    }

    /**
     * Gets the value of the fields property.
     * 
     * @return
     *     possible object is
     *     {@link PreviewSegmentGroupFieldTypes }
     *     
     */
    public PreviewSegmentGroupFieldTypes getFields() {
        return fields;
    }

    /**
     * Sets the value of the fields property.
     * 
     * @param value
     *     allowed object is
     *     {@link PreviewSegmentGroupFieldTypes }
     *     
     */
    public void setFields(PreviewSegmentGroupFieldTypes value) {
        this.fields = value;
    }

    /**
     * Gets the value of the unparsableFields property.
     * 
     * @return
     *     possible object is
     *     {@link UnparsableFieldsType }
     *     
     */
    public UnparsableFieldsType getUnparsableFields() {
        return unparsableFields;
    }

    /**
     * Sets the value of the unparsableFields property.
     * 
     * @param value
     *     allowed object is
     *     {@link UnparsableFieldsType }
     *     
     */
    public void setUnparsableFields(UnparsableFieldsType value) {
        this.unparsableFields = value;
    }

    /**
     * Gets the value of the assetId property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getAssetId() {
        return assetId;
    }

    /**
     * Sets the value of the assetId property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setAssetId(BigInteger value) {
        this.assetId = value;
    }

    /**
     * Gets the value of the originalAssetId property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getOriginalAssetId() {
        return originalAssetId;
    }

    /**
     * Sets the value of the originalAssetId property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setOriginalAssetId(BigInteger value) {
        this.originalAssetId = value;
    }

}
