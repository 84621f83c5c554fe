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
 * <p>Java class for BoxcoverType complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BoxcoverType", propOrder = {
        "file",
        "fields",
        "unparsableFields"
})
public class BoxcoverType {

    // The fixed propOrder writes File elements first, then Fields, then UnparsableFields. The two
    // asset ids are XML attributes, so they are not listed there.
    @XmlElement(name = "File")
    protected List<FileType> file;
    @XmlElement(name = "Fields")
    protected BoxcoverFieldTypes fields;
    @XmlElement(name = "UnparsableFields")
    protected UnparsableFieldsType unparsableFields;
    // BigInteger holds any xs:integer without overflow. When the value is null, the attribute is
    // left out of the output.
    @XmlAttribute(name = "assetId")
    protected BigInteger assetId;
    // originalAssetId is independent of assetId. Nothing here keeps the two in step.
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
        // Creates the list on first call, so this getter never returns null. A document with no
        // File element yields an empty list. With no setter, callers change the contents through
        // the returned list.
        if (file == null) {
            file = new ArrayList<>();
        }
        return this.file;
    }

    /**
     * Gets the value of the fields property.
     *
     * @return possible object is
     *         {@link BoxcoverFieldTypes }
     *
     */
    public BoxcoverFieldTypes getFields() {
        return fields;
    }

    /**
     * Sets the value of the fields property.
     *
     * @param value allowed object is
     *              {@link BoxcoverFieldTypes }
     *
     */
    public void setFields(BoxcoverFieldTypes value) {
        this.fields = value;
    }

    /**
     * Gets the value of the unparsableFields property.
     *
     * @return possible object is
     *         {@link UnparsableFieldsType }
     *
     */
    public UnparsableFieldsType getUnparsableFields() {
        return unparsableFields;
    }

    /**
     * Sets the value of the unparsableFields property.
     *
     * @param value allowed object is
     *              {@link UnparsableFieldsType }
     *
     */
    public void setUnparsableFields(UnparsableFieldsType value) {
        this.unparsableFields = value;
    }

    /**
     * Gets the value of the assetId property.
     *
     * @return possible object is
     *         {@link BigInteger }
     *
     */
    public BigInteger getAssetId() {
        return assetId;
    }

    /**
     * Sets the value of the assetId property.
     *
     * @param value allowed object is
     *              {@link BigInteger }
     *
     */
    public void setAssetId(BigInteger value) {
        this.assetId = value;
    }

    /**
     * Gets the value of the originalAssetId property.
     *
     * @return possible object is
     *         {@link BigInteger }
     *
     */
    public BigInteger getOriginalAssetId() {
        return originalAssetId;
    }

    /**
     * Sets the value of the originalAssetId property.
     *
     * @param value allowed object is
     *              {@link BigInteger }
     *
     */
    public void setOriginalAssetId(BigInteger value) {
        this.originalAssetId = value;
    }

}
