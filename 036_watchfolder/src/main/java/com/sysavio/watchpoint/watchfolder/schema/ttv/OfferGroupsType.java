/*
 * Binds an OfferGroupsType element for JAXB as a sequence of OfferGroup strings, kept in one list
 * that callers edit in place.
 */
package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OfferGroupsType", propOrder = "offerGroup")
public class OfferGroupsType {

    @XmlElement(name = "OfferGroup")
    protected List<String> offerGroup;

    /**
     * Creates the list lazily, so this never returns null. Strings added to it are marshalled as
     * OfferGroup elements.
     */
    public List<String> getOfferGroup() {
        if (offerGroup == null) {
            offerGroup = new ArrayList<String>();
        }
        return this.offerGroup;
    }

}
