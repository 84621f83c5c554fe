package com.sysavio.watchpoint.pmm.title.conf.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents a short or long-flavored string
 * 
 * <p>Java class for stringVariableType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="stringVariableType">
 *   &lt;complexContent>
 *     &lt;extension base="{}simpleVariableType">
 *       &lt;attribute name="longFormat" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "stringVariableType")
public class StringVariableType
    extends SimpleVariableType
{

    /**
     * If true, the value represents a long string
     * 
     */
    @XmlAttribute
    protected Boolean longFormat;

    /**
     * Gets the value of the longFormat property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isLongFormat() {
        // An absent longFormat attribute reads as false, the same as an explicit false.
        if (longFormat == null) {
            return false;
        } else {
            return longFormat;
        }
    }

    /**
     * Sets the value of the longFormat property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setLongFormat(Boolean value) {
        this.longFormat = value;
    }

}
