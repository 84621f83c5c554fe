package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AuthorizedDeliveryMethodsType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="AuthorizedDeliveryMethodsType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="AuthorizedDeliveryMethod" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AuthorizedDeliveryMethodsType", propOrder = {
    "authorizedDeliveryMethod"
})
public class AuthorizedDeliveryMethodsType {

    // Each AuthorizedDeliveryMethod element adds one string in document order. Values are not
    // checked against any fixed set, and duplicates are kept.
    @XmlElement(name = "AuthorizedDeliveryMethod")
    protected List<String> authorizedDeliveryMethod;

    /**
     * Gets the value of the authorizedDeliveryMethod property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the authorizedDeliveryMethod property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAuthorizedDeliveryMethod().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getAuthorizedDeliveryMethod() {
        // The list is created lazily, so the getter never returns null. An empty list writes no
        // AuthorizedDeliveryMethod elements, which looks the same as a missing list.
        if (authorizedDeliveryMethod == null) {
            authorizedDeliveryMethod = new ArrayList<String>();
        }
        return this.authorizedDeliveryMethod;
    }

}
