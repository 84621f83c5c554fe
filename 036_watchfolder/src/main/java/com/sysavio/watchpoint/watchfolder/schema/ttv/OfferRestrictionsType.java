package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for OfferRestrictionsType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OfferRestrictionsType", propOrder = {
    "offerRestriction"
})
public class OfferRestrictionsType {

    // Each OfferRestriction element becomes one string in this list, in document order. The field
    // stays null until the getter runs or the unmarshaller finds at least one element.
    @XmlElement(name = "OfferRestriction")
    protected List<String> offerRestriction;

    /**
     * Gets the value of the offerRestriction property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the offerRestriction property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getOfferRestriction().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getOfferRestriction() {
        // Creates the list on first access, so callers never get null. The list is live: anything
        // added here is marshalled, which is why there is no setter.
        if (offerRestriction == null) {
            offerRestriction = new ArrayList<String>();
        }
        return this.offerRestriction;
    }

}
