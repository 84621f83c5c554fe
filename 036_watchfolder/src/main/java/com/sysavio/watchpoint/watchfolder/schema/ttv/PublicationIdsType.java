package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for PublicationIdsType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PublicationIdsType", propOrder = {
    "publicationId"
})
public class PublicationIdsType {

    // Each PublicationId element becomes one SimpleIdentifierType, kept in document order.
    // Duplicate ids remain separate entries.
    @XmlElement(name = "PublicationId")
    protected List<SimpleIdentifierType> publicationId;

    /**
     * Gets the value of the publicationId property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the publicationId property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getPublicationId().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link SimpleIdentifierType }
     * 
     * 
     */
    public List<SimpleIdentifierType> getPublicationId() {
        // Created on first access, so no PublicationId elements yields an empty list, never null.
        // An empty list marshals to nothing.
        if (publicationId == null) {
            publicationId = new ArrayList<SimpleIdentifierType>();
        }
        return this.publicationId;
    }

}
