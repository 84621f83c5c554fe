package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ColorType complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ColorType", propOrder = {

})
public class ColorType {

    // The nonNegativeInteger annotation records the schema type only. Neither setter rejects
    // negative values.
    @XmlElement(name = "NumOfCoeff")
    @XmlSchemaType(name = "nonNegativeInteger")
    protected BigInteger numOfCoeff;
    @XmlElement(name = "NumOfBitPlanesDiscarded")
    @XmlSchemaType(name = "nonNegativeInteger")
    protected BigInteger numOfBitPlanesDiscarded;
    // Coeff is kept as raw text. It is not parsed into numbers here.
    @XmlElement(name = "Coeff")
    protected String coeff;
    // BitDepth is a boxed Float that is null when absent. Unboxing it into a plain float throws
    // NullPointerException.
    @XmlElement(name = "BitDepth")
    protected Float bitDepth;
    // value is an XML attribute on the ColorType element itself. The other fields are child
    // elements, so value is not part of the element order.
    @XmlAttribute(name = "value")
    protected String value;

    /**
     * Gets the value of the numOfCoeff property.
     *
     * @return possible object is
     *         {@link BigInteger }
     *
     */
    public BigInteger getNumOfCoeff() {
        return numOfCoeff;
    }

    /**
     * Sets the value of the numOfCoeff property.
     *
     * @param value allowed object is
     *              {@link BigInteger }
     *
     */
    public void setNumOfCoeff(BigInteger value) {
        this.numOfCoeff = value;
    }

    /**
     * Gets the value of the numOfBitPlanesDiscarded property.
     *
     * @return possible object is
     *         {@link BigInteger }
     *
     */
    public BigInteger getNumOfBitPlanesDiscarded() {
        return numOfBitPlanesDiscarded;
    }

    /**
     * Sets the value of the numOfBitPlanesDiscarded property.
     *
     * @param value allowed object is
     *              {@link BigInteger }
     *
     */
    public void setNumOfBitPlanesDiscarded(BigInteger value) {
        this.numOfBitPlanesDiscarded = value;
    }

    /**
     * Gets the value of the coeff property.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getCoeff() {
        return coeff;
    }

    /**
     * Sets the value of the coeff property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setCoeff(String value) {
        this.coeff = value;
    }

    /**
     * Gets the value of the bitDepth property.
     *
     * @return possible object is
     *         {@link Float }
     *
     */
    public Float getBitDepth() {
        return bitDepth;
    }

    /**
     * Sets the value of the bitDepth property.
     *
     * @param value allowed object is
     *              {@link Float }
     *
     */
    public void setBitDepth(Float value) {
        this.bitDepth = value;
    }

    /**
     * Gets the value of the value property.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getValue() {
        // Returns the attribute text, or null when the attribute is missing.
        return value;
    }

    /**
     * Sets the value of the value property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setValue(String value) {
        this.value = value;
    }

}
