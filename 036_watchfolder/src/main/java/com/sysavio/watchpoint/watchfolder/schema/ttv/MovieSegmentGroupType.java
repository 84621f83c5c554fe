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
 * <p>Java class for MovieSegmentGroupType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MovieSegmentGroupType", propOrder = {
    "file",
    "fields",
    "unparsableFields"
})
public class MovieSegmentGroupType {

    // This propOrder is explicit, so marshalling writes all File elements first, then Fields, then
    // UnparsableFields. Changing the propOrder entries changes the output order.
    @XmlElement(name = "File")
    protected List<FileType> file;
    @XmlElement(name = "Fields")
    protected MovieSegmentGroupFieldTypes fields;
    @XmlElement(name = "UnparsableFields")
    protected UnparsableFieldsType unparsableFields;
    // assetId and originalAssetId are XML attributes, not child elements. BigInteger accepts
    // integers of any size, and a null value means the attribute is omitted on output.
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
     * @return  returns list of fileType
     */
    public List<FileType> getFile() {
        // The list is created on first access, so getFile never returns null. With no setter,
        // replace the contents through clear and addAll on this live list.
        if (file == null) {
            file = new ArrayList<FileType>();
        }
        return this.file;
    }

    /**
     * Gets the value of the fields property.
     * 
     * @return  returns possible object is
     *     {@link MovieSegmentGroupFieldTypes }
     *     
     */
    public MovieSegmentGroupFieldTypes getFields() {
        // Returns null when no Fields element was present.
        return fields;
    }

    /**
     * Sets the value of the fields property.
     * 
     * @param value
     *     allowed object is
     *     {@link MovieSegmentGroupFieldTypes }
     *     
     */
    public void setFields(MovieSegmentGroupFieldTypes value) {
        this.fields = value;
    }

    /**
     * Gets the value of the unparsableFields property.
     * 
     * @return  returns possible object is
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
     * @return  returns possible object is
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
     * @return  returns possible object is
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
