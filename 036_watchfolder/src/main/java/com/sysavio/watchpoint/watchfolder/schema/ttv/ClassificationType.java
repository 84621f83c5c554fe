package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ClassificationType complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ClassificationType", propOrder = {

})
public class ClassificationType {

    // SimpleIdentifier, Value and Weight are unordered and optional.
    @XmlElement(name = "SimpleIdentifier")
    protected SimpleIdentifierType simpleIdentifier;
    @XmlElement(name = "Value")
    protected String value;
    // The nonNegativeInteger annotation records the schema type only. setWeight does not reject
    // negatives: setWeight(BigInteger.valueOf(-1)) stores -1 as given.
    @XmlElement(name = "Weight")
    @XmlSchemaType(name = "nonNegativeInteger")
    protected BigInteger weight;

    /**
     * Gets the value of the simpleIdentifier property.
     *
     * @return possible object is
     *         {@link SimpleIdentifierType }
     *
     */
    public SimpleIdentifierType getSimpleIdentifier() {
        return simpleIdentifier;
    }

    /**
     * Sets the value of the simpleIdentifier property.
     *
     * @param value allowed object is
     *              {@link SimpleIdentifierType }
     *
     */
    public void setSimpleIdentifier(SimpleIdentifierType value) {
        this.simpleIdentifier = value;
    }

    /**
     * Gets the value of the value property.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getValue() {
        // Returns null when Value is absent. The string is not trimmed or validated.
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

    /**
     * Gets the value of the weight property.
     *
     * @return possible object is
     *         {@link BigInteger }
     *
     */
    public BigInteger getWeight() {
        return weight;
    }

    /**
     * Sets the value of the weight property.
     *
     * @param value allowed object is
     *              {@link BigInteger }
     *
     */
    public void setWeight(BigInteger value) {
        this.weight = value;
    }

}
