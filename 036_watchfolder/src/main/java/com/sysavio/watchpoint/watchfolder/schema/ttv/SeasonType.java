/*
 * Models one season: lists of posters, boxcovers and files, a SeasonFieldTypes block, an
 * unparsable-fields block and two numeric attributes. JAXB binds the fields directly and writes
 * the child elements in the propOrder sequence, so reordering that array changes the output
 * element order.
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

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SeasonType", propOrder = {
        "poster",
        "boxcover",
        "file",
        "fields",
        "unparsableFields"
})
public class SeasonType {

    @XmlElement(name = "Poster")
    protected List<PosterType> poster;
    @XmlElement(name = "Boxcover")
    protected List<BoxcoverType> boxcover;
    @XmlElement(name = "File")
    protected List<FileType> file;
    @XmlElement(name = "Fields")
    protected SeasonFieldTypes fields;
    @XmlElement(name = "UnparsableFields")
    protected UnparsableFieldsType unparsableFields;
    // These two values are attributes rather than elements. BigInteger keeps ids of any size, and
    // a null value means the attribute is absent.
    @XmlAttribute(name = "assetId")
    protected BigInteger assetId;
    @XmlAttribute(name = "originalAssetId")
    protected BigInteger originalAssetId;


    // Creates the list on first call and returns the stored field itself, which is why there is no
    // setter: callers add or remove items through the returned list. A season read without any
    // Poster elements still yields an empty list here, not null.
    public List<PosterType> getPoster() {
        if (poster == null) {
            poster = new ArrayList<PosterType>();
        }
        return this.poster;
    }


    // Uses the same lazy creation as getPoster, and the returned list is the stored one.
    public List<BoxcoverType> getBoxcover() {
        if (boxcover == null) {
            boxcover = new ArrayList<BoxcoverType>();
        }
        return this.boxcover;
    }


    public List<FileType> getFile() {
        if (file == null) {
            file = new ArrayList<FileType>();
        }
        return this.file;
    }


    public SeasonFieldTypes getFields() {
        return fields;
    }


    public void setFields(SeasonFieldTypes value) {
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
