/*
 * Describes one encryption applied to an asset: the target identifier, a flag, the algorithm and
 * key-block text, a timestamp and time, and a class string. The children may appear in any order,
 * and each field stays null when its element is missing. EncryptedFieldTypes and EncryptionsType
 * both hold an instance of it.
 */
package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EncryptionType", propOrder = {
})
public class EncryptionType {

    // Asset reuses IdentifierType to name the asset this encryption belongs to.
    @XmlElement(name = "Asset")
    protected IdentifierType asset;
    // A Boolean object, not a primitive, so "absent" (null) is kept apart from false.
    @XmlElement(name = "Value")
    protected Boolean value;
    @XmlElement(name = "Algorithm")
    protected String algorithm;
    // Date is bound to xs:dateTime and carries both date and clock time. Time is bound to xs:time,
    // and is a separate element that holds only a clock value such as 14:05:00.
    @XmlElement(name = "Date")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar date;
    @XmlElement(name = "SystemInfo")
    protected String systemInfo;
    // KeyBlock and SystemInfo are kept as opaque strings. This class neither decodes nor validates
    // them.
    @XmlElement(name = "KeyBlock")
    protected String keyBlock;
    @XmlElement(name = "Type")
    protected String type;
    @XmlElement(name = "Time")
    @XmlSchemaType(name = "time")
    protected XMLGregorianCalendar time;
    @XmlElement(name = "EncryptionClass")
    protected String encryptionClass;

    public IdentifierType getAsset() {
        return asset;
    }

    public void setAsset(IdentifierType value) {
        this.asset = value;
    }


    // Returns null when no Value element was present. Unboxing the result straight into a boolean,
    // as in if (isValue()), would then throw a NullPointerException, so callers should test for
    // null or compare with Boolean.TRUE.
    public Boolean isValue() {
        return value;
    }

    public void setValue(Boolean value) {
        this.value = value;
    }


    public String getAlgorithm() {
        return algorithm;
    }


    public void setAlgorithm(String value) {
        this.algorithm = value;
    }


    public XMLGregorianCalendar getDate() {
        return date;
    }


    public void setDate(XMLGregorianCalendar value) {
        this.date = value;
    }


    public String getSystemInfo() {
        return systemInfo;
    }


    public void setSystemInfo(String value) {
        this.systemInfo = value;
    }


    public String getKeyBlock() {
        return keyBlock;
    }


    public void setKeyBlock(String value) {
        this.keyBlock = value;
    }


    public String getType() {
        return type;
    }


    public void setType(String value) {
        this.type = value;
    }


    public XMLGregorianCalendar getTime() {
        return time;
    }


    public void setTime(XMLGregorianCalendar value) {
        this.time = value;
    }


    public String getEncryptionClass() {
        return encryptionClass;
    }


    public void setEncryptionClass(String value) {
        this.encryptionClass = value;
    }

}
