package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AdvertisementsType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="AdvertisementsType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Advertisement" type="{}AdvertisementType" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AdvertisementsType", propOrder = {
    "advertisement"
})
public class AdvertisementsType {

    // Left null until first needed. The unmarshaller adds one entry per Advertisement element in
    // document order, and duplicates are kept as separate entries.
    @XmlElement(name = "Advertisement")
    protected List<AdvertisementType> advertisement;

    /**
     * Gets the value of the advertisement property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the advertisement property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAdvertisement().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AdvertisementType }
     * 
     * 
     */
    public List<AdvertisementType> getAdvertisement() {
        // Creating the list on demand means this getter never returns null. A missing element and
        // an empty list both marshal to no Advertisement elements, so they cannot be told apart
        // afterwards.
        if (advertisement == null) {
            advertisement = new ArrayList<AdvertisementType>();
        }
        return this.advertisement;
    }

}
