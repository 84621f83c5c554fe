package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The children are unordered, and price is the only element; format is an attribute.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BillingByFormatType", propOrder = {

})
public class BillingByFormatType {

    // required affects only the schema and schema validation. Without validation this field can
    // still be null after unmarshalling.
    @XmlElement(name = "Price", required = true)
    protected CostType price;
    // format is a plain string with no value check, and it is null when the attribute is absent.
    @XmlAttribute(name = "format")
    protected String format;

    /**
     * Gets the value of the price property.
     *
     * @return possible object is {@link CostType }
     *
     */
    public CostType getPrice() {
        return price;
    }

    /**
     * Sets the value of the price property.
     *
     * @param value allowed object is {@link CostType }
     *
     */
    public void setPrice(CostType value) {
        this.price = value;
    }

    /**
     * Gets the value of the format property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getFormat() {
        return format;
    }

    /**
     * Sets the value of the format property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setFormat(String value) {
        this.format = value;
    }

}
