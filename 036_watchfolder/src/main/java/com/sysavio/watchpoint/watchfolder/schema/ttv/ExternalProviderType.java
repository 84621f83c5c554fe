package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ExternalProviderType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ExternalProviderType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="FyiProgramId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="FyiSeriesId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="GracenoteProgramId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="GracenoteSeriesId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="AVIVideoId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExternalProviderType", propOrder = {

})
public class ExternalProviderType {

    // The empty propOrder matches the schema's all group, so these five elements may arrive in any
    // order and each at most once. Every field stays null when its element is absent, so callers
    // must null-check each getter.
    @XmlElement(name = "FyiProgramId")
    protected String fyiProgramId;
    @XmlElement(name = "FyiSeriesId")
    protected String fyiSeriesId;
    @XmlElement(name = "GracenoteProgramId")
    protected String gracenoteProgramId;
    @XmlElement(name = "GracenoteSeriesId")
    protected String gracenoteSeriesId;
    // The element is spelled AVIVideoId while the field is aviVideoId. Field access binds by the
    // annotation name, so the mixed-case accessors below play no part in reading or writing XML.
    @XmlElement(name = "AVIVideoId")
    protected String aviVideoId;

    /**
     * Gets the value of the fyiProgramId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFyiProgramId() {
        // An element that is present but empty reads as an empty string, not null. A null check
        // alone does not show that the element was missing.
        return fyiProgramId;
    }

    /**
     * Sets the value of the fyiProgramId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFyiProgramId(String value) {
        // Passing null leaves FyiProgramId out of the marshalled output. No format is checked
        // here; any string is stored as given.
        this.fyiProgramId = value;
    }

    /**
     * Gets the value of the fyiSeriesId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFyiSeriesId() {
        return fyiSeriesId;
    }

    /**
     * Sets the value of the fyiSeriesId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFyiSeriesId(String value) {
        this.fyiSeriesId = value;
    }

    /**
     * Gets the value of the gracenoteProgramId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGracenoteProgramId() {
        return gracenoteProgramId;
    }

    /**
     * Sets the value of the gracenoteProgramId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGracenoteProgramId(String value) {
        this.gracenoteProgramId = value;
    }

    /**
     * Gets the value of the gracenoteSeriesId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGracenoteSeriesId() {
        return gracenoteSeriesId;
    }

    /**
     * Sets the value of the gracenoteSeriesId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGracenoteSeriesId(String value) {
        this.gracenoteSeriesId = value;
    }

    /**
     * Gets the value of the aviVideoId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAVIVideoId() {
        return aviVideoId;
    }

    /**
     * Sets the value of the aviVideoId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAVIVideoId(String value) {
        // Same rule as the other setters: null omits the AVIVideoId element on output.
        this.aviVideoId = value;
    }

}
