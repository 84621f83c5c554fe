package com.sysavio.content.contentclass.jaxb.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * Declares the class used to represent a reference title.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReferenceTitleType", propOrder = { "displayName", "allowedContentClasses", "relationShip" })
public class ReferenceTitleType {

    /**
     * @uml.property  name="displayName"
     */
    protected String displayName;
    /**
     * @uml.property  name="allowedContentClasses"
     */
    protected AllowedContentClasses allowedContentClasses = new AllowedContentClasses();
    /**
     * @uml.property  name="relationShip"
     */
    protected String relationShip;

    /**
     * Gets the value of the displayName property.
     * 
     * @return possible object is  {@link String }
     * 
     */
    public String getDisplayName() {
        // propOrder fixes the marshalled element order as displayName, allowedContentClasses,
        // relationShip.
        return displayName;
    }

    /**
     * Sets the value of the displayName property.
     * 
     * @param value allowed object is  {@link String }
     * 
     * @uml.property  name="displayName"
     */
    public void setDisplayName(String value) {
        this.displayName = value;
    }

    /**
     * Gets the value of the relationShip property.
     * 
     * @return possible object is  {@link String }
     * 
     */
    public String getRelationShip() {
        return relationShip;
    }

    /**
     * Sets the value of the relationShip property.
     * 
     * @param value allowed object is  {@link String }
     * 
     * @uml.property  name="relationShip"
     */
    public void setRelationShip(String value) {
        this.relationShip = value;
    }

    /**
     * @uml.property  name="allowedContentClasses"
     */
    public AllowedContentClasses getAllowedContentClasses() {
        // Starts as an empty AllowedContentClasses, so this is non-null unless
        // setAllowedContentClasses(null) was called. The list itself is reached through
        // getContentClass().
        return allowedContentClasses;
    }

    /**
     * @uml.property  name="allowedContentClasses"
     */
    public void setAllowedContentClasses(AllowedContentClasses allowedContentClasses) {
        // Keeps the given object itself, and a null argument is kept as null.
        this.allowedContentClasses = allowedContentClasses;
    }

}
