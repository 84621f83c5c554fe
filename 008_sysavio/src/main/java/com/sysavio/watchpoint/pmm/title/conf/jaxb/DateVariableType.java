package com.sysavio.watchpoint.pmm.title.conf.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents a date value.
 * 
 * <p>Java class for dateVariableType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="dateVariableType">
 *   &lt;complexContent>
 *     &lt;extension base="{}simpleVariableType">
 *       &lt;attribute name="displayPattern" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dateVariableType")
public class DateVariableType
    extends SimpleVariableType
{

    /**
     * Date pattern to use for the value. Must be in a format that is supported by java.text.SimpleDateFormat's constructor.
     * 
     */
    @XmlAttribute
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
        // May return null. Nothing here checks the pattern.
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
