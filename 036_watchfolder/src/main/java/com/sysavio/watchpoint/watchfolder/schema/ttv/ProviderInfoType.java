package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ProviderInfoType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProviderInfoType", propOrder = {

})
public class ProviderInfoType {

    // Identifier and ReferenceIdentifier share IdentifierType but are separate elements. Under
    // FIELD access with an empty propOrder, both are filled directly and stay null when absent.
    @XmlElement(name = "Identifier")
    protected IdentifierType identifier;
    @XmlElement(name = "Name")
    protected String name;
    // Setting referenceIdentifier never fills identifier, or the reverse.
    @XmlElement(name = "ReferenceIdentifier")
    protected IdentifierType referenceIdentifier;

    /**
     * Gets the value of the identifier property.
     * 
     * @return
     *     possible object is
     *     {@link IdentifierType }
     *     
     */
    public IdentifierType getIdentifier() {
        // Returns the stored instance, not a copy, so changes to it are marshalled with this
        // object.
        return identifier;
    }

    /**
     * Sets the value of the identifier property.
     * 
     * @param value
     *     allowed object is
     *     {@link IdentifierType }
     *     
     */
    public void setIdentifier(IdentifierType value) {
        this.identifier = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the referenceIdentifier property.
     * 
     * @return
     *     possible object is
     *     {@link IdentifierType }
     *     
     */
    public IdentifierType getReferenceIdentifier() {
        return referenceIdentifier;
    }

    /**
     * Sets the value of the referenceIdentifier property.
     * 
     * @param value
     *     allowed object is
     *     {@link IdentifierType }
     *     
     */
    public void setReferenceIdentifier(IdentifierType value) {
        this.referenceIdentifier = value;
    }

}
