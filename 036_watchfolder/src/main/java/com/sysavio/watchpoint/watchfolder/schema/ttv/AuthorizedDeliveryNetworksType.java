package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AuthorizedDeliveryNetworksType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="AuthorizedDeliveryNetworksType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="AuthorizedDeliveryNetwork" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AuthorizedDeliveryNetworksType", propOrder = {
    "authorizedDeliveryNetwork"
})
public class AuthorizedDeliveryNetworksType {

    // One string per AuthorizedDeliveryNetwork element, in the order read. Entries are neither
    // validated nor deduplicated here.
    @XmlElement(name = "AuthorizedDeliveryNetwork")
    protected List<String> authorizedDeliveryNetwork;

    /**
     * Gets the value of the authorizedDeliveryNetwork property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the authorizedDeliveryNetwork property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAuthorizedDeliveryNetwork().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getAuthorizedDeliveryNetwork() {
        // On-demand creation gives callers a live, non-null list. Emptying it removes every
        // AuthorizedDeliveryNetwork element from the marshalled output.
        if (authorizedDeliveryNetwork == null) {
            authorizedDeliveryNetwork = new ArrayList<String>();
        }
        return this.authorizedDeliveryNetwork;
    }

}
