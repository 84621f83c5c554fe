package com.sysavio.watchpoint.pmm.title.conf.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for simpleVariableType complex type.
 * 
 * <p/>
 * The following schema fragment specifies the expected content contained within this class.
 * <pre>
 * &lt;complexType name="simpleVariableType">
 *   &lt;complexContent>
 *     &lt;restriction base="variableType">
 *       &lt;sequence>
 *         &lt;element name="options" type="optionsType" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="attribute" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="jobParameter" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="jobRuleParameter" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * <p/>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "simpleVariableType", propOrder = {
    "options"
})
@XmlSeeAlso({
    // Listed so JAXB knows the concrete subtypes of this abstract class and can bind them by type
    // name.
    StringVariableType.class,
    BooleanVariableType.class,
    FloatVariableType.class,
    IntegerVariableType.class,
    DateVariableType.class,
    TimeCodeVariableType.class,
    TimeVariableType.class
})
public abstract class SimpleVariableType
    extends VariableType
{

    // Optional nested element; null when no options are declared.
    protected OptionsType options;
    // These three flags are Booleans so absence stays distinguishable; each getter reports absent
    // as false.
    @XmlAttribute(name = "attribute")
    protected Boolean attribute;
    @XmlAttribute(name = "jobParameter")
    protected Boolean jobParameter;
    @XmlAttribute(name = "jobRuleParameter")
    protected Boolean jobRuleParameter;

    /**
     * Gets the value of the options property.
     * 
     * @return
     *     possible object is
     *     {@link OptionsType }
     *     
     */
    public OptionsType getOptions() {
        return options;
    }

    /**
     * Sets the value of the options property.
     * 
     * @param value
     *     allowed object is
     *     {@link OptionsType }
     *     
     */
    public void setOptions(OptionsType value) {
        this.options = value;
    }

    /**
     * Gets the value of the attribute property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isAttribute() {
        // Absent attribute is treated as false; to emit an explicit false, pass Boolean.FALSE to
        // the setter rather than null.
        if (attribute == null) {
            return false;
        } else {
            return attribute;
        }
    }

    /**
     * Sets the value of the attribute property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setAttribute(Boolean value) {
        this.attribute = value;
    }

    /**
     * Gets the value of the jobParameter property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isJobParameter() {
        if (jobParameter == null) {
            return false;
        } else {
            return jobParameter;
        }
    }

    /**
     * Sets the value of the jobParameter property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setJobParameter(Boolean value) {
        this.jobParameter = value;
    }

    /**
     * Gets the value of the jobRuleParameter property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isJobRuleParameter() {
        if (jobRuleParameter == null) {
            return false;
        } else {
            return jobRuleParameter;
        }
    }

    /**
     * Sets the value of the jobRuleParameter property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setJobRuleParameter(Boolean value) {
        this.jobRuleParameter = value;
    }

}
