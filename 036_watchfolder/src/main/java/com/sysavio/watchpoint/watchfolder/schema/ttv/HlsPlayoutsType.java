package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for HlsPlayoutsType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="HlsPlayoutsType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="HlsPlayout" type="{}HlsPlayoutType" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "HlsPlayoutsType", propOrder = {
    "hlsPlayout"
})
public class HlsPlayoutsType {

    // Each HlsPlayout element becomes one HlsPlayoutType entry in document order, duplicates
    // included. JAXB fills the field directly.
    @XmlElement(name = "HlsPlayout")
    protected List<HlsPlayoutType> hlsPlayout;

    /**
     * Gets the value of the hlsPlayout property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the hlsPlayout property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getHlsPlayout().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link HlsPlayoutType }
     * 
     * 
     */
    public List<HlsPlayoutType> getHlsPlayout() {
        // This getter never returns null. An empty list marshals to no HlsPlayout elements, the
        // same as having none.
        if (hlsPlayout == null) {
            hlsPlayout = new ArrayList<HlsPlayoutType>();
        }
        return this.hlsPlayout;
    }

}
