package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ExternalIdsType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ExternalIdsType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="ExternalId" type="{}SimpleIdentifierType" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExternalIdsType", propOrder = {
    "externalId"
})
public class ExternalIdsType {

    // Each ExternalId element becomes one SimpleIdentifierType entry, kept in document order with
    // duplicates. JAXB fills the field directly during unmarshalling, not through the getter.
    @XmlElement(name = "ExternalId")
    protected List<SimpleIdentifierType> externalId;

    /**
     * Gets the value of the externalId property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the externalId property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getExternalId().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link SimpleIdentifierType }
     * 
     * 
     */
    public List<SimpleIdentifierType> getExternalId() {
        // This getter never returns null. A parent with no ExternalId elements and an empty list
        // look the same, and marshalling an empty list writes nothing.
        if (externalId == null) {
            externalId = new ArrayList<SimpleIdentifierType>();
        }
        return this.externalId;
    }

}
