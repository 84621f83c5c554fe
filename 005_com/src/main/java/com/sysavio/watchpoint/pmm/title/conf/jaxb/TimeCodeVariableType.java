package com.sysavio.watchpoint.pmm.title.conf.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for TimeCodeVariableType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="TimeCodeVariableType">
 *   &lt;complexContent>
 *     &lt;extension base="simpleVariableType">
 *       &lt;attribute name="displayPattern" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TimeCodeVariableType")
public class TimeCodeVariableType
    extends SimpleVariableType
{

    /**
     * Same attribute as on the date and time variable types, but each class holds its own copy
     * with no shared base.
     */
    @XmlAttribute(name = "displayPattern")
    protected String displayPattern;

    /**
     * Gets the value of the displayPattern property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDisplayPattern() {
        // Returns null when the XML did not set displayPattern.
        return displayPattern;
    }

    /**
     * Sets the value of the displayPattern property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDisplayPattern(String value) {
        this.displayPattern = value;
    }

}
