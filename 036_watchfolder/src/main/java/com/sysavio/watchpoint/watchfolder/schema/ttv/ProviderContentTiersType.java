package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ProviderContentTiersType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProviderContentTiersType", propOrder = {
    "providerContentTier"
})
public class ProviderContentTiersType {

    // Repeated ProviderContentTier elements collect here in document order. There is no setter, so
    // entries are added through the returned list.
    @XmlElement(name = "ProviderContentTier")
    protected List<ProviderContentTierType> providerContentTier;

    /**
     * Gets the value of the providerContentTier property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the providerContentTier property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getProviderContentTier().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ProviderContentTierType }
     * 
     * 
     */
    public List<ProviderContentTierType> getProviderContentTier() {
        // Created on first access, so an element with no tiers yields an empty list, not null. An
        // empty list writes no ProviderContentTier element.
        if (providerContentTier == null) {
            providerContentTier = new ArrayList<ProviderContentTierType>();
        }
        return this.providerContentTier;
    }

}
