package com.sysavio.watchpoint.pmm.title.conf.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Root of the variable hierarchy. Nested variable elements make it recursive, so a complex
 * variable can hold simple ones or further complex ones.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "variableType", propOrder = {"variable"})
@XmlSeeAlso({
    // Both subtrees must be registered so that nested variables unmarshal to their concrete
    // classes.
    ComplexVariableType.class,
    SimpleVariableType.class
})
public abstract class VariableType {

    /**
     * Gets the value of the variable property.
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the variable property.
     * For example, to add a new item, do as follows:
     *
     *     getVariable().add(newItem);
     *
     *
     * Objects of the following type(s) are allowed in the list
     * {@link VariableType }
     *
     */
    public List<VariableType> getVariable() {
        // The list is created lazily and is the live backing list, so callers never get null and
        // edits go straight into the object.
        if (variable == null) {
            variable = new ArrayList<VariableType>();
        }
        return this.variable;
    }

    /**
     * Gets the value of the name property.
     * @return possible object is {@link String }
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * @param value allowed object is {@link String }
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the displayName property.
     * @return possible object is {@link String }
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Sets the value of the displayName property.
     * @param value allowed object is {@link String }
     */
    public void setDisplayName(String value) {
        this.displayName = value;
    }

    /**
     * Gets the value of the showCollapsed property.
     * 
     */
    public boolean isShowCollapsed() {
        // The showCollapsed and multiValue flags read false when their attribute is absent.
        if (showCollapsed == null) {
            return false;
        }
        return showCollapsed;
    }

    /**
     * Sets the value of the showCollapsed property.
     * 
     */
    public void setShowCollapsed(Boolean value) {
        this.showCollapsed = value;
    }

    /**
     * Gets the value of the multiValue property.
     * 
     */
    public boolean isMultiValue() {
        if (multiValue == null) {
            return false;
        }
        return multiValue;
    }

    /**
     * Sets the value of the multiValue property.
     * 
     */
    public void setMultiValue(Boolean value) {
        this.multiValue = value;
    }
    protected List<VariableType> variable;
    // Name and displayName are required by the schema, but they can still be null if the XML was
    // not validated.
    @XmlAttribute(required = true)
    protected String name;
    @XmlAttribute(required = true)
    protected String displayName;
    @XmlAttribute
    protected Boolean showCollapsed;
    @XmlAttribute
    protected Boolean multiValue;
}
