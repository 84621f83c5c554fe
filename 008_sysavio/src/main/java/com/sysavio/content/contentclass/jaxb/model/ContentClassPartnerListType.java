/*
 * JAXB binding for a list of partner entries, written as repeated required partner elements and
 * mapped straight from the field rather than through accessors.
 */
package com.sysavio.content.contentclass.jaxb.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ContentClassPartnerListType", propOrder = {
    "partner"
})
public class ContentClassPartnerListType {

    @XmlElement(required = true)
    protected List<ContentClassPartnerType> partner;

    // Creates the list lazily on first call and returns the live list itself, so callers add or
    // remove partners on it directly; there is no setter.
    public List<ContentClassPartnerType> getPartner() {
        if (partner == null) {
            partner = new ArrayList<ContentClassPartnerType>();
        }
        return this.partner;
    }

}
