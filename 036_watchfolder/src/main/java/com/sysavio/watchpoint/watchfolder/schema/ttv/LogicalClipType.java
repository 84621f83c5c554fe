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
 * LogicalClipType.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LogicalClipType", propOrder = {
    "file",
    "fields",
    "unparsableFields"
})
public class LogicalClipType {

    // Unlike the unordered types, this propOrder fixes the sequence as File elements first, then
    // Fields, then UnparsableFields. Reordering the list changes the XML that is written.
    @XmlElement(name = "File")
    protected List<FileType> file;
    @XmlElement(name = "Fields")
    protected LogicalClipFieldTypes fields;
    // UnparsableFields holds name/value data that has no matching slot in Fields. It is stored
    // independently of Fields.
    @XmlElement(name = "UnparsableFields")
    protected UnparsableFieldsType unparsableFields;
    // assetId is an XML attribute, not an element. BigInteger has no upper bound, so very large
    // ids are kept exactly, and a null value leaves the attribute out.
    @XmlAttribute(name = "assetId")
    protected BigInteger assetId;
    // originalAssetId is stored alongside assetId. The two are never derived from or checked
    // against each other here.
    @XmlAttribute(name = "originalAssetId")
    protected BigInteger originalAssetId;

    /**
     * The File complex type is used to encapsulate all the TCP streams needed to carry
     * the bit traffic associated with one version of an asset. The contents of a VOD file
     * are dependent on the type of presentation engine that will process the file.
     * 
     * 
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
        // The list is created lazily so callers never get null. Items keep insertion order, and
        // that is the order File elements are marshalled.
        if (file == null) {
            file = new ArrayList<FileType>();
        }
        return this.file;
    }

    /**
     * This type is used to identify several specific asset and product aspects. In
     * addition, several financial data fields are identified.
     * 
     * 
     * @return
     *     possible object is
     *     {@link LogicalClipFieldTypes }
     *     
     */
    public LogicalClipFieldTypes getFields() {
        return fields;
    }

    /**
     * Sets the value of the fields property.
     * 
     * @param value
     *     allowed object is
     *     {@link LogicalClipFieldTypes }
     *     
     */
    public void setFields(LogicalClipFieldTypes value) {
        this.fields = value;
    }

    /**
     * 		Unparsable Fields is a group containing a set of name value pairs for data retrievable from
     * 		the asset management system term that will not populate the above field descriptions.
     * 		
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
