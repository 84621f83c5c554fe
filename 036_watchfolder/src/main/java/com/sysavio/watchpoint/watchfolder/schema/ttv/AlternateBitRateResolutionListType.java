package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AlternateBitRateResolutionListType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="AlternateBitRateResolutionListType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="AlternateBitRateResolution" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AlternateBitRateResolutionListType", propOrder = {
    "alternateBitRateResolution"
})
public class AlternateBitRateResolutionListType {

    // One string per AlternateBitRateResolution element, in document order, with no format check.
    // Entries are not matched by position to any other list unless the caller does so.
    @XmlElement(name = "AlternateBitRateResolution")
    protected List<String> alternateBitRateResolution;

    /**
     * Gets the value of the alternateBitRateResolution property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the alternateBitRateResolution property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAlternateBitRateResolution().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getAlternateBitRateResolution() {
        // Lazy creation guarantees a non-null list. An empty list and a missing element both
        // produce no output elements, so absence cannot be detected from the list.
        if (alternateBitRateResolution == null) {
            alternateBitRateResolution = new ArrayList<String>();
        }
        return this.alternateBitRateResolution;
    }

}
