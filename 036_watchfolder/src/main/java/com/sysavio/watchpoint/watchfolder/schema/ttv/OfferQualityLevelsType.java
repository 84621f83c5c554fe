/*
 * Binds an OfferQualityLevelsType element for JAXB as a sequence of OfferQualityLevel strings,
 * kept in one list that callers edit in place.
 */
package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OfferQualityLevelsType", propOrder = "offerQualityLevel")
public class OfferQualityLevelsType {

    @XmlElement(name = "OfferQualityLevel")
    protected List<String> offerQualityLevel;

    /**
     * Creates the list lazily, so this never returns null. Strings added to it are written as
     * OfferQualityLevel elements in order.
     */
    public List<String> getOfferQualityLevel() {
        if (offerQualityLevel == null) {
            offerQualityLevel = new ArrayList<String>();
        }
        return this.offerQualityLevel;
    }

}
