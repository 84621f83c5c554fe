package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ProviderContentTierType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProviderContentTierType", propOrder = {

})
public class ProviderContentTierType {

    // Value is a child element named "Value", not the text content of ProviderContentTier. Both
    // fields are optional and are null when absent.
    @XmlElement(name = "Value")
    protected String value;
    // TargetMSO is stored as given, and no check ties it to Value.
    @XmlElement(name = "TargetMSO")
    protected String targetMSO;

    /**
     * Gets the value of the value property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Gets the value of the targetMSO property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTargetMSO() {
        return targetMSO;
    }

    /**
     * Sets the value of the targetMSO property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTargetMSO(String value) {
        this.targetMSO = value;
    }

}
