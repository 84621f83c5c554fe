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
 * <p>Java class for GameType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="GameType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="File" type="{}FileType" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="Fields" type="{}GameFieldTypes" minOccurs="0"/>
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
@XmlType(name = "GameType", propOrder = {
    "file",
    "fields",
    "unparsableFields"
})
public class GameType {

    // The sequence writes all File entries first, then Fields, then UnparsableFields. The
    // propOrder names must match these field names, or creating the JAXBContext fails. Each File
    // entry may nest further files.
    @XmlElement(name = "File")
    protected List<FileType> file;
    // Fields here is GameFieldTypes, while FileType uses FileFieldTypes under the same element
    // name. Only the declared type decides which one is read.
    @XmlElement(name = "Fields")
    protected GameFieldTypes fields;
    @XmlElement(name = "UnparsableFields")
    protected UnparsableFieldsType unparsableFields;
    // BigInteger covers xs:integer without a range limit, and a missing attribute leaves null.
    // intValue keeps only the low 32 bits: 2147483648 becomes -2147483648.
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
        // This getter never returns null. An empty list marshals to no File children.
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
     *     {@link GameFieldTypes }
     *     
     */
    public GameFieldTypes getFields() {
        return fields;
    }

    /**
     * Sets the value of the fields property.
     * 
     * @param value
     *     allowed object is
     *     {@link GameFieldTypes }
     *     
     */
    public void setFields(GameFieldTypes value) {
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
        // Null leaves assetId out of the output. No sign or range is checked.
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
