package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CopyrightType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CopyrightType", propOrder = {

})
public class CopyrightType {

    // These are eleven optional children in an unordered set. Null in any field means its element
    // was absent.
    @XmlElement(name = "Value")
    protected String value;
    // Boolean, not boolean, so an absent CopyProtection reads null. Check for null before
    // unboxing.
    @XmlElement(name = "CopyProtection")
    protected Boolean copyProtection;
    @XmlElement(name = "CopyProtectionVerbose")
    protected Boolean copyProtectionVerbose;
    // BigInteger for xs:integer gives these numeric fields no width limit here. A value outside
    // what a consumer expects is not rejected on read or set.
    @XmlElement(name = "AnalogProtectionSystem")
    protected BigInteger analogProtectionSystem;
    @XmlElement(name = "EncryptionModeIndicator")
    protected BigInteger encryptionModeIndicator;
    @XmlElement(name = "ConstrainedImageTrigger")
    protected BigInteger constrainedImageTrigger;
    // MacroVisionLevel is text, unlike the neighbouring BigInteger fields, so it is not parsed as
    // a number.
    @XmlElement(name = "MacroVisionLevel")
    protected String macroVisionLevel;
    // The field name cgmsa is bound to the CGMSA element by this annotation. The getCGMSA and
    // setCGMSA names do not affect binding.
    @XmlElement(name = "CGMSA")
    protected BigInteger cgmsa;
    // This field has no @XmlElement, but field access still binds it, under the default element
    // name disableHDCP with a lower-case first letter, unlike its capitalised siblings. Input
    // spelled DisableHDCP does not match this field.
    protected Boolean disableHDCP;
    @XmlElement(name = "Provenance")
    protected String provenance;
    @XmlElement(name = "RequiresOutputControl")
    protected Boolean requiresOutputControl;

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
     * Gets the value of the copyProtection property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isCopyProtection() {
        return copyProtection;
    }

    /**
     * Sets the value of the copyProtection property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setCopyProtection(Boolean value) {
        this.copyProtection = value;
    }

    /**
     * Gets the value of the copyProtectionVerbose property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isCopyProtectionVerbose() {
        return copyProtectionVerbose;
    }

    /**
     * Sets the value of the copyProtectionVerbose property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setCopyProtectionVerbose(Boolean value) {
        this.copyProtectionVerbose = value;
    }

    /**
     * Gets the value of the analogProtectionSystem property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getAnalogProtectionSystem() {
        return analogProtectionSystem;
    }

    /**
     * Sets the value of the analogProtectionSystem property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setAnalogProtectionSystem(BigInteger value) {
        this.analogProtectionSystem = value;
    }

    /**
     * Gets the value of the encryptionModeIndicator property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getEncryptionModeIndicator() {
        return encryptionModeIndicator;
    }

    /**
     * Sets the value of the encryptionModeIndicator property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setEncryptionModeIndicator(BigInteger value) {
        this.encryptionModeIndicator = value;
    }

    /**
     * Gets the value of the constrainedImageTrigger property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getConstrainedImageTrigger() {
        return constrainedImageTrigger;
    }

    /**
     * Sets the value of the constrainedImageTrigger property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setConstrainedImageTrigger(BigInteger value) {
        this.constrainedImageTrigger = value;
    }

    /**
     * Gets the value of the macroVisionLevel property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMacroVisionLevel() {
        return macroVisionLevel;
    }

    /**
     * Sets the value of the macroVisionLevel property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMacroVisionLevel(String value) {
        this.macroVisionLevel = value;
    }

    /**
     * Gets the value of the cgmsa property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getCGMSA() {
        return cgmsa;
    }

    /**
     * Sets the value of the cgmsa property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setCGMSA(BigInteger value) {
        this.cgmsa = value;
    }

    /**
     * Gets the value of the disableHDCP property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isDisableHDCP() {
        // Returns null when the disableHDCP element was absent. A caller that wants that treated
        // as false must do so itself.
        return disableHDCP;
    }

    /**
     * Sets the value of the disableHDCP property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setDisableHDCP(Boolean value) {
        this.disableHDCP = value;
    }

    /**
     * Gets the value of the provenance property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProvenance() {
        return provenance;
    }

    /**
     * Sets the value of the provenance property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProvenance(String value) {
        this.provenance = value;
    }

    /**
     * Gets the value of the requiresOutputControl property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isRequiresOutputControl() {
        return requiresOutputControl;
    }

    /**
     * Sets the value of the requiresOutputControl property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setRequiresOutputControl(Boolean value) {
        this.requiresOutputControl = value;
    }

}
