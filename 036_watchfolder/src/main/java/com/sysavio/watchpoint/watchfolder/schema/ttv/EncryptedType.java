/*
 * Maps an encrypted asset element: repeated File children, then a Fields block and an
 * UnparsableFields block, in that order, plus optional numeric assetId and originalAssetId
 * attributes. The Fields block is an EncryptedFieldTypes carrying the asset's descriptive data.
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
@XmlType(name = "EncryptedType", propOrder = {
    "file",
    "fields",
    "unparsableFields"
})
public class EncryptedType {

    @XmlElement(name = "File")
    protected List<FileType> file;
    @XmlElement(name = "Fields")
    protected EncryptedFieldTypes fields;
    @XmlElement(name = "UnparsableFields")
    protected UnparsableFieldsType unparsableFields;
    // Both attributes are optional BigIntegers. They are null when absent and are left out when
    // writing while null.
    @XmlAttribute(name = "assetId")
    protected BigInteger assetId;
    @XmlAttribute(name = "originalAssetId")
    protected BigInteger originalAssetId;

    // Creates the File list lazily, so it is never null. Callers add FileType entries to the
    // returned list, since there is no setter.
    public List<FileType> getFile() {
        if (file == null) {
            file = new ArrayList<>();
        }
        return this.file;
    }

    public EncryptedFieldTypes getFields() {
        return fields;
    }

    public void setFields(EncryptedFieldTypes value) {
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
