package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for UnparsableFieldType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UnparsableFieldType")
public class UnparsableFieldType {

    /**
     * All three are attributes marked required for the schema mapping, but the setters below
     * accept null without checking.
     */
    @XmlAttribute(name = "xpath", required = true)
    protected String xpath;
    /**
     * Indices is kept as raw text; nothing here splits it or parses it as numbers.
     */
    @XmlAttribute(name = "indices", required = true)
    protected String indices;
    /**
     * The attribute is named value, so its accessors are getValue and setValue.
     */
    @XmlAttribute(name = "value", required = true)
    protected String value;

    /**
     * Gets the value of the xpath property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getXpath() {
        return xpath;
    }

    /**
     * Sets the value of the xpath property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setXpath(String value) {
        this.xpath = value;
    }

    /**
     * Gets the value of the indices property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getIndices() {
        return indices;
    }

    /**
     * Sets the value of the indices property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setIndices(String value) {
        this.indices = value;
    }

    /**
     * Gets the value of the value property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setValue(String value) {
        // this. is needed because the parameter named value hides the field of the same name.
        this.value = value;
    }

}
