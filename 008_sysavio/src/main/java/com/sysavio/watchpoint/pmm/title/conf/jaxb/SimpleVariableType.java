package com.sysavio.watchpoint.pmm.title.conf.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Base for all simple variables that are single-valued such as string, integer, float, etc.
 * 
 * <p>Java class for simpleVariableType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="simpleVariableType">
 *   &lt;complexContent>
 *     &lt;extension base="{}variableType">
 *       &lt;sequence>
 *         &lt;element ref="{}options" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="attribute" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="jobParameter" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="jobRuleParameter" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="msoOverridable" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "simpleVariableType", propOrder = {
    "options"
})
@XmlSeeAlso({
    // JAXB only knows about these subclasses through this list. A new simple type has to be added
    // here to unmarshal.
    StringVariableType.class,
    BooleanVariableType.class,
    FloatVariableType.class,
    IntegerVariableType.class,
    DateVariableType.class,
    TimeVariableType.class
})
public abstract class SimpleVariableType
    extends VariableType
{

    // The options element is optional, so this is null when it is absent from the XML.
    protected OptionsType options;
    // Each Boolean flag below is null when its attribute is absent. The is* getters turn null into
    // false, so absent and explicit false look the same to callers.
    @XmlAttribute
    protected Boolean attribute;
    @XmlAttribute
    protected Boolean jobParameter;
    @XmlAttribute
    protected Boolean jobRuleParameter;
    @XmlAttribute
    protected Boolean msoOverridable;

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
        // A null attribute means absent and reads as false.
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

    /**
     * Gets the value of the msoOverridable property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isMsoOverridable() {
        if (msoOverridable == null) {
            return false;
        } else {
            return msoOverridable;
        }
    }

    /**
     * Sets the value of the msoOverridable property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setMsoOverridable(Boolean value) {
        this.msoOverridable = value;
    }

}
