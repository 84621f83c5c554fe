/*
 * Binds one display entry for JAXB: a repeated File list, a DisplayFieldTypes block of metadata,
 * an UnparsableFieldsType block, and two optional numeric attributes. Nothing links assetId to
 * originalAssetId; each is null when its attribute is missing.
 */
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
 * The propOrder writes all File elements first, then Fields, then UnparsableFields; the attributes
 * are not listed because they have no element position.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DisplayType", propOrder = {
    "file",
    "fields",
    "unparsableFields"
})
public class DisplayType {

    @XmlElement(name = "File")
    protected List<FileType> file;
    @XmlElement(name = "Fields")
    protected DisplayFieldTypes fields;
    @XmlElement(name = "UnparsableFields")
    protected UnparsableFieldsType unparsableFields;
    // BigInteger accepts an id of any size from the attribute text; a non-numeric value cannot be
    // held here.
    @XmlAttribute(name = "assetId")
    protected BigInteger assetId;
    @XmlAttribute(name = "originalAssetId")
    protected BigInteger originalAssetId;

    // Creates the list lazily and returns the field itself. There is no setter, so File entries
    // are added or removed through this list, and an entry with no File elements yields an empty
    // list.
    public List<FileType> getFile() {
        if (file == null) {
            file = new ArrayList<FileType>();
        }
        return this.file;
    }

    public DisplayFieldTypes getFields() {
        return fields;
    }

    public void setFields(DisplayFieldTypes value) {
        this.fields = value;
    }

    public UnparsableFieldsType getUnparsableFields() {
        return unparsableFields;
    }

    public void setUnparsableFields(UnparsableFieldsType value) {
        this.unparsableFields = value;
    }

    public BigInteger getAssetId() {
        return assetId;
    }

    public void setAssetId(BigInteger value) {
        this.assetId = value;
    }

    public BigInteger getOriginalAssetId() {
        return originalAssetId;
    }

    public void setOriginalAssetId(BigInteger value) {
        this.originalAssetId = value;
    }

}
