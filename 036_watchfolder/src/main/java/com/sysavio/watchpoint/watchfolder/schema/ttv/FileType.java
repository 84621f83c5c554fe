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
 * <p>Java class for FileType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="FileType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="File" type="{}FileType" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="Fields" type="{}FileFieldTypes" minOccurs="0"/>
 *         &lt;element name="UnparsableFields" type="{}UnparsableFieldsType" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="assetId" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *       &lt;attribute name="originalAssetId" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FileType", propOrder = {
    "file",
    "fields",
    "unparsableFields"
})
public class FileType {

    // File is recursive: a FileType may hold nested FileType entries to any depth, so code walking
    // it must visit every level. The propOrder names must match these field names exactly, or
    // creating the JAXBContext fails.
    @XmlElement(name = "File")
    protected List<FileType> file;
    // In the sequence, Fields comes after all File children and before UnparsableFields.
    // Marshalling always writes them in that order.
    @XmlElement(name = "Fields")
    protected FileFieldTypes fields;
    @XmlElement(name = "UnparsableFields")
    protected UnparsableFieldsType unparsableFields;
    // xs:integer maps to BigInteger, which has no range limit, and an absent attribute leaves
    // null. Calling intValue keeps only the low 32 bits, so 2147483648 becomes -2147483648.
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
        // This getter never returns null. An empty list marshals to no File children, the same as
        // having none.
        if (file == null) {
            file = new ArrayList<FileType>();
        }
        return this.file;
    }

    /**
     * Gets the value of the fields property.
     * 
     * @return
     *     possible object is
     *     {@link FileFieldTypes }
     *     
     */
    public FileFieldTypes getFields() {
        return fields;
    }

    /**
     * Sets the value of the fields property.
     * 
     * @param value
     *     allowed object is
     *     {@link FileFieldTypes }
     *     
     */
    public void setFields(FileFieldTypes value) {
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
        // Null leaves assetId out of the marshalled output. No sign or range check is made here.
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
        // Null omits originalAssetId. Nothing ties this value to assetId.
        this.originalAssetId = value;
    }

}
