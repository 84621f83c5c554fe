package com.sysavio.watchpoint.pmm.title.conf.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for timeVariableType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="timeVariableType">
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
@XmlType(name = "timeVariableType")
public class TimeVariableType
    extends SimpleVariableType
{

    /**
     * Optional attribute; no default pattern is filled in here.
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
        // May be null; callers must handle the missing pattern.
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
