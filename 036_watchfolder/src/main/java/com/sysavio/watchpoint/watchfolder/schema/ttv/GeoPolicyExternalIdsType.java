package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for GeoPolicyExternalIdsType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="GeoPolicyExternalIdsType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="GeoPolicyExternalId" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GeoPolicyExternalIdsType", propOrder = {
    "geoPolicyExternalId"
})
public class GeoPolicyExternalIdsType {

    // Each GeoPolicyExternalId element becomes one plain string entry, in document order.
    // Duplicates are kept, and no format is checked.
    @XmlElement(name = "GeoPolicyExternalId")
    protected List<String> geoPolicyExternalId;

    /**
     * Gets the value of the geoPolicyExternalId property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the geoPolicyExternalId property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getGeoPolicyExternalId().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getGeoPolicyExternalId() {
        // This getter never returns null. An element with empty text is added as an empty string,
        // not skipped.
        if (geoPolicyExternalId == null) {
            geoPolicyExternalId = new ArrayList<String>();
        }
        return this.geoPolicyExternalId;
    }

}
