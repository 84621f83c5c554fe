/*
 * Binds optional distribution settings for JAXB: two Boolean flags (Encrypt,
 * RemoveContentOnDelete), two strings (EncryptFilter, IngestTag) and an Expiration date-time. The
 * fields are independent of one another: setting one never changes another, and each absent
 * element stays null.
 */
package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * The empty propOrder lets the five elements appear in any order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DistributionType", propOrder = {

})
public class DistributionType {

    @XmlElement(name = "Encrypt")
    protected Boolean encrypt;
    @XmlElement(name = "EncryptFilter")
    protected String encryptFilter;
    @XmlElement(name = "IngestTag")
    protected String ingestTag;
    // Stored as XMLGregorianCalendar with the dateTime schema type, so a timezone offset given in
    // the input is kept with the value and written back in xs:dateTime form.
    @XmlElement(name = "Expiration")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar expiration;
    @XmlElement(name = "RemoveContentOnDelete")
    protected Boolean removeContentOnDelete;

    // Returns the wrapper, so null (no Encrypt element) stays distinct from false; unboxing null
    // throws NullPointerException.
    public Boolean isEncrypt() {
        return encrypt;
    }

    public void setEncrypt(Boolean value) {
        this.encrypt = value;
    }

    public String getEncryptFilter() {
        return encryptFilter;
    }

    public void setEncryptFilter(String value) {
        this.encryptFilter = value;
    }

    public String getIngestTag() {
        return ingestTag;
    }

    public void setIngestTag(String value) {
        this.ingestTag = value;
    }

    public XMLGregorianCalendar getExpiration() {
        return expiration;
    }

    public void setExpiration(XMLGregorianCalendar value) {
        this.expiration = value;
    }

    // Same three-state wrapper as Encrypt: null when RemoveContentOnDelete was absent.
    public Boolean isRemoveContentOnDelete() {
        return removeContentOnDelete;
    }

    public void setRemoveContentOnDelete(Boolean value) {
        this.removeContentOnDelete = value;
    }

}
