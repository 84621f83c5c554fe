package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AudioType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="AudioType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="ChannelCount" type="{http://www.w3.org/2001/XMLSchema}integer" minOccurs="0"/>
 *         &lt;element name="Preffered" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Value" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="DefaultTrack" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="ContainsDesc" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="Language" type="{}LanguageType" minOccurs="0"/>
 *         &lt;element name="PID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Codec" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="BitRate" type="{http://www.w3.org/2001/XMLSchema}integer" minOccurs="0"/>
 *         &lt;element name="SampleRate" type="{http://www.w3.org/2001/XMLSchema}integer" minOccurs="0"/>
 *         &lt;element name="IntegratedLoudness" type="{http://www.w3.org/2001/XMLSchema}float" minOccurs="0"/>
 *         &lt;element name="LoudnessRange" type="{http://www.w3.org/2001/XMLSchema}float" minOccurs="0"/>
 *         &lt;element name="TruePeak" type="{http://www.w3.org/2001/XMLSchema}float" minOccurs="0"/>
 *         &lt;element name="AudioPlatform" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AudioType", propOrder = {

})
public class AudioType {

    // xs:integer values map to BigInteger, so large counts or rates parse without overflow, but
    // intValue() truncates silently. Absent elements leave null. The all group allows any child
    // order.
    @XmlElement(name = "ChannelCount")
    protected BigInteger channelCount;
    // The element name string must match the incoming documents character for character. The Java
    // field can be renamed freely under field access, but changing this name string stops the
    // element from binding.
    @XmlElement(name = "Preffered")
    protected String preffered;
    @XmlElement(name = "Value")
    protected String value;
    // Boolean wrappers have three states: true, false, and null when the element is missing.
    // xs:boolean also accepts 1 and 0 in the XML.
    @XmlElement(name = "DefaultTrack")
    protected Boolean defaultTrack;
    @XmlElement(name = "ContainsDesc")
    protected Boolean containsDesc;
    @XmlElement(name = "Language")
    protected LanguageType language;
    // The field pid binds to element PID. Under field access the accessor names getPID and setPID
    // have no effect on the XML.
    @XmlElement(name = "PID")
    protected String pid;
    @XmlElement(name = "Codec")
    protected String codec;
    @XmlElement(name = "BitRate")
    protected BigInteger bitRate;
    @XmlElement(name = "SampleRate")
    protected BigInteger sampleRate;
    // xs:float maps to a single-precision Float, so a decimal such as 23.1 is held only
    // approximately. The schema type also admits INF, -INF and NaN, which arrive as the matching
    // Float values.
    @XmlElement(name = "IntegratedLoudness")
    protected Float integratedLoudness;
    @XmlElement(name = "LoudnessRange")
    protected Float loudnessRange;
    @XmlElement(name = "TruePeak")
    protected Float truePeak;
    @XmlElement(name = "AudioPlatform")
    protected String audioPlatform;

    /**
     * Gets the value of the channelCount property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getChannelCount() {
        return channelCount;
    }

    /**
     * Sets the value of the channelCount property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setChannelCount(BigInteger value) {
        this.channelCount = value;
    }

    /**
     * Gets the value of the preffered property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPreffered() {
        return preffered;
    }

    /**
     * Sets the value of the preffered property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPreffered(String value) {
        this.preffered = value;
    }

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
        // The parameter shadows the field of the same name, so this. is required. Without it the
        // parameter would be assigned to itself and the field would never change.
        this.value = value;
    }

    /**
     * Gets the value of the defaultTrack property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isDefaultTrack() {
        // This returns a Boolean, not a boolean. Using it directly in a condition unboxes null and
        // throws NullPointerException when DefaultTrack was absent; Boolean.TRUE.equals(...)
        // avoids that.
        return defaultTrack;
    }

    /**
     * Sets the value of the defaultTrack property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setDefaultTrack(Boolean value) {
        this.defaultTrack = value;
    }

    /**
     * Gets the value of the containsDesc property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isContainsDesc() {
        // Same three-state rule as isDefaultTrack. Null here means ContainsDesc was not given,
        // which is not the same as false.
        return containsDesc;
    }

    /**
     * Sets the value of the containsDesc property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setContainsDesc(Boolean value) {
        this.containsDesc = value;
    }

    /**
     * Gets the value of the language property.
     * 
     * @return
     *     possible object is
     *     {@link LanguageType }
     *     
     */
    public LanguageType getLanguage() {
        return language;
    }

    /**
     * Sets the value of the language property.
     * 
     * @param value
     *     allowed object is
     *     {@link LanguageType }
     *     
     */
    public void setLanguage(LanguageType value) {
        this.language = value;
    }

    /**
     * Gets the value of the pid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPID() {
        return pid;
    }

    /**
     * Sets the value of the pid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPID(String value) {
        this.pid = value;
    }

    /**
     * Gets the value of the codec property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCodec() {
        return codec;
    }

    /**
     * Sets the value of the codec property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCodec(String value) {
        this.codec = value;
    }

    /**
     * Gets the value of the bitRate property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getBitRate() {
        return bitRate;
    }

    /**
     * Sets the value of the bitRate property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setBitRate(BigInteger value) {
        this.bitRate = value;
    }

    /**
     * Gets the value of the sampleRate property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getSampleRate() {
        return sampleRate;
    }

    /**
     * Sets the value of the sampleRate property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setSampleRate(BigInteger value) {
        this.sampleRate = value;
    }

    /**
     * Gets the value of the integratedLoudness property.
     * 
     * @return
     *     possible object is
     *     {@link Float }
     *     
     */
    public Float getIntegratedLoudness() {
        return integratedLoudness;
    }

    /**
     * Sets the value of the integratedLoudness property.
     * 
     * @param value
     *     allowed object is
     *     {@link Float }
     *     
     */
    public void setIntegratedLoudness(Float value) {
        this.integratedLoudness = value;
    }

    /**
     * Gets the value of the loudnessRange property.
     * 
     * @return
     *     possible object is
     *     {@link Float }
     *     
     */
    public Float getLoudnessRange() {
        return loudnessRange;
    }

    /**
     * Sets the value of the loudnessRange property.
     * 
     * @param value
     *     allowed object is
     *     {@link Float }
     *     
     */
    public void setLoudnessRange(Float value) {
        this.loudnessRange = value;
    }

    /**
     * Gets the value of the truePeak property.
     * 
     * @return
     *     possible object is
     *     {@link Float }
     *     
     */
    public Float getTruePeak() {
        return truePeak;
    }

    /**
     * Sets the value of the truePeak property.
     * 
     * @param value
     *     allowed object is
     *     {@link Float }
     *     
     */
    public void setTruePeak(Float value) {
        this.truePeak = value;
    }

    /**
     * Gets the value of the audioPlatform property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAudioPlatform() {
        return audioPlatform;
    }

    /**
     * Sets the value of the audioPlatform property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAudioPlatform(String value) {
        this.audioPlatform = value;
    }

}
