package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for GeoblockingsType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="GeoblockingsType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Geoblocking" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GeoblockingsType", propOrder = {
    "geoblocking"
})
public class GeoblockingsType {

    // Each Geoblocking element becomes one string entry in document order, duplicates kept. The
    // values are stored exactly as read, with no checking.
    @XmlElement(name = "Geoblocking")
    protected List<String> geoblocking;

    /**
     * Gets the value of the geoblocking property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the geoblocking property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getGeoblocking().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getGeoblocking() {
        // This getter never returns null. An empty list writes no Geoblocking elements, the same
        // as an absent list.
        if (geoblocking == null) {
            geoblocking = new ArrayList<String>();
        }
        return this.geoblocking;
    }

}
