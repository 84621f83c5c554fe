package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AuthorizedEquipmentCapabilityProfilesType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="AuthorizedEquipmentCapabilityProfilesType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="AuthorizedEquipmentCapabilityProfile" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AuthorizedEquipmentCapabilityProfilesType", propOrder = {
    "authorizedEquipmentCapabilityProfile"
})
public class AuthorizedEquipmentCapabilityProfilesType {

    // One string per AuthorizedEquipmentCapabilityProfile element, in document order, with no
    // format or membership check applied.
    @XmlElement(name = "AuthorizedEquipmentCapabilityProfile")
    protected List<String> authorizedEquipmentCapabilityProfile;

    /**
     * Gets the value of the authorizedEquipmentCapabilityProfile property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the authorizedEquipmentCapabilityProfile property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAuthorizedEquipmentCapabilityProfile().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getAuthorizedEquipmentCapabilityProfile() {
        // Built on first access, so this always returns the same live list, never null. Changes to
        // that list are what gets marshalled.
        if (authorizedEquipmentCapabilityProfile == null) {
            authorizedEquipmentCapabilityProfile = new ArrayList<String>();
        }
        return this.authorizedEquipmentCapabilityProfile;
    }

}
