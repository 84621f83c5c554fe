package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CaptionType complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CaptionType", propOrder = {

})
public class CaptionType {

    // The empty propOrder lets FieldType and Value appear in either order. Both stay null when
    // absent.
    @XmlElement(name = "FieldType")
    protected String fieldType;
    @XmlElement(name = "Value")
    protected Boolean value;

    /**
     * Gets the value of the fieldType property.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getFieldType() {
        return fieldType;
    }

    /**
     * Sets the value of the fieldType property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setFieldType(String value) {
        this.fieldType = value;
    }

    /**
     * Gets the value of the value property.
     *
     * @return possible object is
     *         {@link Boolean }
     *
     */
    public Boolean isValue() {
        // Returns a Boolean, which is null when Value is missing. Unboxing it into a plain boolean
        // throws NullPointerException.
        return value;
    }

    /**
     * Sets the value of the value property.
     *
     * @param value allowed object is
     *              {@link Boolean }
     *
     */
    public void setValue(Boolean value) {
        this.value = value;
    }

}
