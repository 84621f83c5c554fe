package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for VendorType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VendorType", propOrder = {

})
public class VendorType {

    // The empty propOrder means these child elements may appear in any order. Each field is null
    // when its element is absent.
    @XmlElement(name = "Name")
    protected String name;
    @XmlElement(name = "Product")
    protected String product;
    // ForVersion is a plain string, not a VersionType. No major or minor parts are split out of
    // it.
    @XmlElement(name = "ForVersion")
    protected String forVersion;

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
        // Stores the value as given; no trimming or validation.
        this.name = value;
    }

    /**
     * Gets the value of the product property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getProduct() {
        return product;
    }

    /**
     * Sets the value of the product property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setProduct(String value) {
        this.product = value;
    }

    /**
     * Gets the value of the forVersion property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getForVersion() {
        return forVersion;
    }

    /**
     * Sets the value of the forVersion property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setForVersion(String value) {
        this.forVersion = value;
    }

}
