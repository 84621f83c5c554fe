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
 * Unlike the unordered types, propOrder fixes the sequence here: all File elements first, then
 * Fields, then UnparsableFields. The marshaller writes them in that order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BarkerType", propOrder = { "file", "fields", "unparsableFields" })
public class BarkerType {

    @XmlElement(name = "File")
    protected List<FileType> file;
    @XmlElement(name = "Fields")
    protected BarkerFieldTypes fields;
    @XmlElement(name = "UnparsableFields")
    protected UnparsableFieldsType unparsableFields;
    // assetId and originalAssetId are XML attributes, not child elements. BigInteger lets any
    // integer value parse, and each field is null when its attribute is missing.
    @XmlAttribute(name = "assetId")
    protected BigInteger assetId;
    @XmlAttribute(name = "originalAssetId")
    protected BigInteger originalAssetId;

    /**
     * Gets the value of the file property.
     *
     * This accessor method returns a reference to the live list, not a snapshot.
     * Therefore any modification you make to the returned list will be present
     * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
     * for the file property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     * getFile().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list {@link FileType }
     *
     *
     */
    public List<FileType> getFile() {
        // The list is created on first call, so callers can add files without a null check. There
        // is no setter, so the list changes only through this reference.
        if (file == null) {
            file = new ArrayList<FileType>();
        }
        return this.file;
    }

    /**
     * Gets the value of the fields property.
     *
     * @return possible object is {@link BarkerFieldTypes }
     *
     */
    public BarkerFieldTypes getFields() {
        return fields;
    }

    /**
     * Sets the value of the fields property.
     *
     * @param value allowed object is {@link BarkerFieldTypes }
     *
     */
    public void setFields(BarkerFieldTypes value) {
        this.fields = value;
    }

    /**
     * Gets the value of the unparsableFields property.
     *
     * @return possible object is {@link UnparsableFieldsType }
     *
     */
    public UnparsableFieldsType getUnparsableFields() {
        // The result is null when no UnparsableFields element was read.
        return unparsableFields;
    }

    /**
     * Sets the value of the unparsableFields property.
     *
     * @param value allowed object is {@link UnparsableFieldsType }
     *
     */
    public void setUnparsableFields(UnparsableFieldsType value) {
        this.unparsableFields = value;
    }

    /**
     * Gets the value of the assetId property.
     *
     * @return possible object is {@link BigInteger }
     *
     */
    public BigInteger getAssetId() {
        return assetId;
    }

    /**
     * Sets the value of the assetId property.
     *
     * @param value allowed object is {@link BigInteger }
     *
     */
    public void setAssetId(BigInteger value) {
        this.assetId = value;
    }

    /**
     * Gets the value of the originalAssetId property.
     *
     * @return possible object is {@link BigInteger }
     *
     */
    public BigInteger getOriginalAssetId() {
        return originalAssetId;
    }

    /**
     * Sets the value of the originalAssetId property.
     *
     * @param value allowed object is {@link BigInteger }
     *
     */
    public void setOriginalAssetId(BigInteger value) {
        this.originalAssetId = value;
    }

}
