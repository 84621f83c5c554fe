package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for HssPlayoutsType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="HssPlayoutsType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="HssPlayout" type="{}HssPlayoutType" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "HssPlayoutsType", propOrder = {
    "hssPlayout"
})
public class HssPlayoutsType {

    // Each HssPlayout element becomes one HssPlayoutType entry in document order, duplicates
    // included. Field access fills it during unmarshalling.
    @XmlElement(name = "HssPlayout")
    protected List<HssPlayoutType> hssPlayout;

    /**
     * Gets the value of the hssPlayout property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the hssPlayout property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getHssPlayout().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link HssPlayoutType }
     * 
     * 
     */
    public List<HssPlayoutType> getHssPlayout() {
        // This getter never returns null. An empty list writes no HssPlayout elements, the same as
        // an absent one.
        if (hssPlayout == null) {
            hssPlayout = new ArrayList<HssPlayoutType>();
        }
        return this.hssPlayout;
    }

}
