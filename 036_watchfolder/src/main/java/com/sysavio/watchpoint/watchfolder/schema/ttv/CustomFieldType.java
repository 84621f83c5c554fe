/*
 * Holds one named custom field for JAXB: a name attribute plus up to six optional child elements,
 * one per value kind (text, boolean, integer, float, date-time, time). JAXB reads and writes the
 * fields directly, so the getters and setters only expose them to other code. Nothing ties one
 * value slot to another, so any number of them may be set at once. Each slot whose element is
 * absent stays null.
 */
package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * The propOrder fixes the marshalled child order as Value, BooleanValue, IntegerValue, FloatValue,
 * DatetimeValue, TimeValue. A new element field must also be listed here, or JAXB rejects the
 * class when it builds its context. The name attribute is not listed because attributes take no
 * part in element order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CustomFieldType", propOrder = {
    "value",
    "booleanValue",
    "integerValue",
    "floatValue",
    "datetimeValue",
    "timeValue"
})
public class CustomFieldType {

    @XmlElement(name = "Value")
    protected String value;
    @XmlElement(name = "BooleanValue")
    protected Boolean booleanValue;
    @XmlElement(name = "IntegerValue")
    protected BigInteger integerValue;
    @XmlElement(name = "FloatValue")
    protected Float floatValue;
    // Both calendar fields use XMLGregorianCalendar. The schema type decides the written form:
    // xs:dateTime here and xs:time for TimeValue below.
    @XmlElement(name = "DatetimeValue")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar datetimeValue;
    @XmlElement(name = "TimeValue")
    @XmlSchemaType(name = "time")
    protected XMLGregorianCalendar timeValue;
    // The setter still accepts null, so required only describes the schema.
    @XmlAttribute(name = "name", required = true)
    protected String name;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    // Returns the wrapper, so null means the element was absent; unboxing that null in a condition
    // throws NullPointerException.
    public Boolean isBooleanValue() {
        return booleanValue;
    }

    public void setBooleanValue(Boolean value) {
        this.booleanValue = value;
    }

    public BigInteger getIntegerValue() {
        return integerValue;
    }

    public void setIntegerValue(BigInteger value) {
        this.integerValue = value;
    }

    public Float getFloatValue() {
        return floatValue;
    }

    public void setFloatValue(Float value) {
        this.floatValue = value;
    }

    public XMLGregorianCalendar getDatetimeValue() {
        return datetimeValue;
    }

    public void setDatetimeValue(XMLGregorianCalendar value) {
        this.datetimeValue = value;
    }

    public XMLGregorianCalendar getTimeValue() {
        return timeValue;
    }

    public void setTimeValue(XMLGregorianCalendar value) {
        this.timeValue = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

}
