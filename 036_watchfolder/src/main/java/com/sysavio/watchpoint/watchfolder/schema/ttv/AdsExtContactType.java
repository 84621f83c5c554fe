/*
 * JAXB binding for a contact entry attached to ad data: contact type, company, role, title, phone,
 * fax and notes as free text, plus the shared Ext extension. Field access and an empty propOrder
 * let the elements appear in any order, and each field is null when its element is absent.
 */
package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AdsExtContactType", propOrder = {
})
public class AdsExtContactType {

    // ContactType and ContactRole are separate text values, and nothing here restricts either one
    // to a fixed set.
    @XmlElement(name = "ContactType")
    protected String contactType;
    @XmlElement(name = "Company")
    protected String company;
    @XmlElement(name = "ContactRole")
    protected String contactRole;
    @XmlElement(name = "Title")
    protected String title;
    // Phone and Fax are kept as raw strings, so any formatting in the source, such as spaces or a
    // leading plus, is kept unchanged.
    @XmlElement(name = "Phone")
    protected String phone;
    @XmlElement(name = "Fax")
    protected String fax;
    @XmlElement(name = "Notes")
    protected String notes;
    // Shares AdIdExtType with the other ad types, so a change to that class also changes the Ext
    // element here.
    @XmlElement(name = "Ext")
    protected AdIdExtType ext;

    public String getContactType() {
        return contactType;
    }

    public void setContactType(String value) {
        this.contactType = value;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String value) {
        this.company = value;
    }

    public String getContactRole() {
        return contactRole;
    }

    public void setContactRole(String value) {
        this.contactRole = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String value) {
        this.title = value;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String value) {
        this.phone = value;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String value) {
        this.fax = value;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String value) {
        this.notes = value;
    }

    public AdIdExtType getExt() {
        return ext;
    }

    public void setExt(AdIdExtType value) {
        this.ext = value;
    }

}
