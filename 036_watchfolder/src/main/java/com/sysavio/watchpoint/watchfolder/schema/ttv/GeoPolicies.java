package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for GeoPolicies complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="GeoPolicies">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="GeoPolicy" type="{}GeoPolicyType" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GeoPolicies", propOrder = {
    "geoPolicy"
})
public class GeoPolicies {

    // Each GeoPolicy element becomes one GeoPolicyType entry in document order, duplicates
    // included. Field access fills it during unmarshalling.
    @XmlElement(name = "GeoPolicy")
    protected List<GeoPolicyType> geoPolicy;

    /**
     * Gets the value of the geoPolicy property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the geoPolicy property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getGeoPolicy().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link GeoPolicyType }
     * 
     * 
     */
    public List<GeoPolicyType> getGeoPolicy() {
        // This getter never returns null. An empty list marshals to no GeoPolicy elements, the
        // same as having none.
        if (geoPolicy == null) {
            geoPolicy = new ArrayList<GeoPolicyType>();
        }
        return this.geoPolicy;
    }

}
