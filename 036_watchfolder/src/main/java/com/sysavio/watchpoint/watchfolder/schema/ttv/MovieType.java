/*
 * Holds one movie entry bound from XML by JAXB: repeated LogicalClip and File children fill two
 * lists, Fields and UnparsableFields are single optional children, and assetId and originalAssetId
 * come from attributes. Because access is by field, JAXB reads and writes these fields directly
 * rather than through the methods.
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
 * propOrder fixes the order in which the four child elements are written when marshalled; the two
 * attributes are not part of it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MovieType", propOrder = {
    "logicalClip",
    "file",
    "fields",
    "unparsableFields"
})
public class MovieType {

    @XmlElement(name = "LogicalClip")
    protected List<LogicalClipType> logicalClip;
    @XmlElement(name = "File")
    protected List<FileType> file;
    @XmlElement(name = "Fields")
    protected MovieFieldTypes fields;
    @XmlElement(name = "UnparsableFields")
    protected UnparsableFieldsType unparsableFields;
    // Null when the attribute is absent; BigInteger accepts an integer of any size.
    @XmlAttribute(name = "assetId")
    protected BigInteger assetId;
    @XmlAttribute(name = "originalAssetId")
    protected BigInteger originalAssetId;

    // Creates the list on first call so callers never get null; with no setter, clips are added to
    // the returned live list itself.
    public List<LogicalClipType> getLogicalClip() {
        if (logicalClip == null) {
            logicalClip = new ArrayList<LogicalClipType>();
        }
        return this.logicalClip;
    }

    public List<FileType> getFile() {
        if (file == null) {
            file = new ArrayList<FileType>();
        }
        return this.file;
    }

    public MovieFieldTypes getFields() {
        return fields;
    }

    public void setFields(MovieFieldTypes value) {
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
