package com.sysavio.watchpoint.pmm.title.conf.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for stringVariableType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="stringVariableType">
 *   &lt;complexContent>
 *     &lt;extension base="simpleVariableType">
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
     * Absent longFormat reads as false through isLongFormat.
     */
    @XmlAttribute(name = "longFormat")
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
        // A null field means the attribute was not in the XML; that is reported as false.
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
