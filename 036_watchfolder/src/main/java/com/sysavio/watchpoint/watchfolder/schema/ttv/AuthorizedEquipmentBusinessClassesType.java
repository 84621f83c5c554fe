package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AuthorizedEquipmentBusinessClassesType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="AuthorizedEquipmentBusinessClassesType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="AuthorizedEquipmentBusinessClass" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AuthorizedEquipmentBusinessClassesType", propOrder = {
    "authorizedEquipmentBusinessClass"
})
public class AuthorizedEquipmentBusinessClassesType {

    // Each AuthorizedEquipmentBusinessClass element becomes one string, kept in document order.
    // Repeated values stay as separate entries.
    @XmlElement(name = "AuthorizedEquipmentBusinessClass")
    protected List<String> authorizedEquipmentBusinessClass;

    /**
     * Gets the value of the authorizedEquipmentBusinessClass property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the authorizedEquipmentBusinessClass property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAuthorizedEquipmentBusinessClass().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getAuthorizedEquipmentBusinessClass() {
        // The first call creates the list, so callers may add to it without a null check. An empty
        // list and an absent element marshal identically.
        if (authorizedEquipmentBusinessClass == null) {
            authorizedEquipmentBusinessClass = new ArrayList<String>();
        }
        return this.authorizedEquipmentBusinessClass;
    }

}
