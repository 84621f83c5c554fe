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
 * <p>Java class for TrickType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TrickType", propOrder = {
    "file",
    "fields",
    "unparsableFields"
})
public class TrickType {

    // propOrder fixes the marshalled order as File, then Fields, then UnparsableFields, so
    // reordering that list changes the output. Each File element adds one list entry, in document
    // order.
    @XmlElement(name = "File")
    protected List<FileType> file;
    // Null when Fields is absent; the File entries do not depend on it.
    @XmlElement(name = "Fields")
    protected TrickFieldTypes fields;
    @XmlElement(name = "UnparsableFields")
    protected UnparsableFieldsType unparsableFields;
    // The attributes are not listed in propOrder. BigInteger holds an integer of any size without
    // overflow; compare values with equals, not ==.
    @XmlAttribute(name = "assetId")
    protected BigInteger assetId;
    // Held separately from assetId. Nothing here derives one from the other or checks that they
    // differ.
    @XmlAttribute(name = "originalAssetId")
    protected BigInteger originalAssetId;

    /**
     * Gets the value of the file property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the file property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getFile().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link FileType }
     *
     *
     */
    public List<FileType> getFile() {
        // The list is created on first access, so callers never get null. Entries added to the
        // returned list are marshalled as File elements.
        if (file == null) {
            file = new ArrayList<>();
        }
        return this.file;
    }

    /**
     * Gets the value of the fields property.
     *
     * @return
     *     possible object is
     *     {@link TrickFieldTypes }
     *
     */
    public TrickFieldTypes getFields() {
        return fields;
    }

    /**
     * Sets the value of the fields property.
     *
     * @param value
     *     allowed object is
     *     {@link TrickFieldTypes }
     *
     */
    public void setFields(TrickFieldTypes value) {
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
        // Setting null removes the assetId attribute from marshalled output.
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
