package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CopyPrivilegesType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CopyPrivilegesType", propOrder = {

})
public class CopyPrivilegesType {

    // Both children share CostType and may come in either order. Each is null when missing, so
    // absence and a zero-valued cost are different states.
    @XmlElement(name = "CopyFreely")
    protected CostType copyFreely;
    @XmlElement(name = "CopyOnce")
    protected CostType copyOnce;

    /**
     * Gets the value of the copyFreely property.
     * 
     * @return
     *     possible object is
     *     {@link CostType }
     *     
     */
    public CostType getCopyFreely() {
        return copyFreely;
    }

    /**
     * Sets the value of the copyFreely property.
     * 
     * @param value
     *     allowed object is
     *     {@link CostType }
     *     
     */
    public void setCopyFreely(CostType value) {
        // Keeps the given CostType by reference. Passing one instance to both setters makes the
        // two privileges share it.
        this.copyFreely = value;
    }

    /**
     * Gets the value of the copyOnce property.
     * 
     * @return
     *     possible object is
     *     {@link CostType }
     *     
     */
    public CostType getCopyOnce() {
        return copyOnce;
    }

    /**
     * Sets the value of the copyOnce property.
     * 
     * @param value
     *     allowed object is
     *     {@link CostType }
     *     
     */
    public void setCopyOnce(CostType value) {
        this.copyOnce = value;
    }

}
