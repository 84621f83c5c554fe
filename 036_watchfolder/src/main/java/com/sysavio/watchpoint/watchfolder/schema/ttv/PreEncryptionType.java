package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for PreEncryptionType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PreEncryptionType", propOrder = {

})
public class PreEncryptionType {

    // Fields are bound directly (FIELD access), so JAXB fills them while unmarshalling without
    // calling any setter. Logic added to a setter never runs for parsed input. The empty propOrder
    // ties no child element to a fixed position. An element missing from the document leaves its
    // field null.
    @XmlElement(name = "DerivedFrom")
    protected ContentPointerType derivedFrom;
    // xs:dateTime maps to XMLGregorianCalendar. A value written without a time zone keeps the zone
    // undefined rather than assuming one, so compare such values with care.
    @XmlElement(name = "EncryptionDate")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar encryptionDate;
    @XmlElement(name = "FormatAuthority")
    protected String formatAuthority;
    @XmlElement(name = "TargetVersion")
    protected VersionType targetVersion;
    @XmlElement(name = "EncryptionInfo")
    protected EncryptionType encryptionInfo;

    /**
     * Gets the value of the derivedFrom property.
     * 
     * @return
     *     possible object is
     *     {@link ContentPointerType }
     *     
     */
    public ContentPointerType getDerivedFrom() {
        // Returns the stored instance, not a copy, so edits made through it show up when this
        // object is marshalled.
        return derivedFrom;
    }

    /**
     * Sets the value of the derivedFrom property.
     * 
     * @param value
     *     allowed object is
     *     {@link ContentPointerType }
     *     
     */
    public void setDerivedFrom(ContentPointerType value) {
        // Stores the reference as given. Passing null drops DerivedFrom from marshalled output.
        this.derivedFrom = value;
    }

    /**
     * Gets the value of the encryptionDate property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getEncryptionDate() {
        return encryptionDate;
    }

    /**
     * Sets the value of the encryptionDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setEncryptionDate(XMLGregorianCalendar value) {
        this.encryptionDate = value;
    }

    /**
     * Gets the value of the formatAuthority property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFormatAuthority() {
        return formatAuthority;
    }

    /**
     * Sets the value of the formatAuthority property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFormatAuthority(String value) {
        this.formatAuthority = value;
    }

    /**
     * Gets the value of the targetVersion property.
     * 
     * @return
     *     possible object is
     *     {@link VersionType }
     *     
     */
    public VersionType getTargetVersion() {
        return targetVersion;
    }

    /**
     * Sets the value of the targetVersion property.
     * 
     * @param value
     *     allowed object is
     *     {@link VersionType }
     *     
     */
    public void setTargetVersion(VersionType value) {
        this.targetVersion = value;
    }

    /**
     * Gets the value of the encryptionInfo property.
     * 
     * @return
     *     possible object is
     *     {@link EncryptionType }
     *     
     */
    public EncryptionType getEncryptionInfo() {
        return encryptionInfo;
    }

    /**
     * Sets the value of the encryptionInfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link EncryptionType }
     *     
     */
    public void setEncryptionInfo(EncryptionType value) {
        this.encryptionInfo = value;
    }

}
