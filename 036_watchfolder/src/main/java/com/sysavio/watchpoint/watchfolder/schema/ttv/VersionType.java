package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for VersionType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VersionType", propOrder = {

})
public class VersionType {

    // A Float cannot keep trailing zeros: 1.10 reads back as 1.1, identical to 1.1. Major and
    // Minor are kept as separate integers.
    @XmlElement(name = "Value")
    protected Float value;
    // nonNegativeInteger is a schema type only. setMajor and setMinor accept a negative BigInteger
    // without checking.
    @XmlElement(name = "Major")
    @XmlSchemaType(name = "nonNegativeInteger")
    protected BigInteger major;
    @XmlElement(name = "Minor")
    @XmlSchemaType(name = "nonNegativeInteger")
    protected BigInteger minor;

    /**
     * Gets the value of the value property.
     *
     * @return
     *     possible object is
     *     {@link Float }
     *
     */
    public Float getValue() {
        // Null when Value was absent; unboxing it to a float throws NullPointerException.
        return value;
    }

    /**
     * Sets the value of the value property.
     *
     * @param value
     *     allowed object is
     *     {@link Float }
     *
     */
    public void setValue(Float value) {
        // this. is needed because the parameter named value hides the field of the same name.
        this.value = value;
    }

    /**
     * Gets the value of the major property.
     *
     * @return
     *     possible object is
     *     {@link BigInteger }
     *
     */
    public BigInteger getMajor() {
        return major;
    }

    /**
     * Sets the value of the major property.
     *
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *
     */
    public void setMajor(BigInteger value) {
        this.major = value;
    }

    /**
     * Gets the value of the minor property.
     *
     * @return
     *     possible object is
     *     {@link BigInteger }
     *
     */
    public BigInteger getMinor() {
        return minor;
    }

    /**
     * Sets the value of the minor property.
     *
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *
     */
    public void setMinor(BigInteger value) {
        this.minor = value;
    }

}
