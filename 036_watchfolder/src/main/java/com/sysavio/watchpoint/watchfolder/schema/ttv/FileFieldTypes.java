package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for FileFieldTypes complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="FileFieldTypes">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="Content" type="{}ContentType" minOccurs="0"/>
 *         &lt;element name="Duration" type="{}DurationType" minOccurs="0"/>
 *         &lt;element name="Locator" type="{}LocatorType" minOccurs="0"/>
 *         &lt;element name="Size" type="{}DimensionType" minOccurs="0"/>
 *         &lt;element name="Video" type="{}VideoType" minOccurs="0"/>
 *         &lt;element name="CustomFields" type="{}CustomFieldsType" minOccurs="0"/>
 *         &lt;element name="CustomFields-CL1_1" type="{}CustomFieldsType" minOccurs="0"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FileFieldTypes", propOrder = {

})
public class FileFieldTypes {

    // These seven elements form an all group. The empty propOrder lets them appear in any order,
    // each at most once. A field stays null when its element is absent, so every getter here may
    // return null.
    @XmlElement(name = "Content")
    protected ContentType content;
    @XmlElement(name = "Duration")
    protected DurationType duration;
    @XmlElement(name = "Locator")
    protected LocatorType locator;
    @XmlElement(name = "Size")
    protected DimensionType size;
    @XmlElement(name = "Video")
    protected VideoType video;
    // Two fields share CustomFieldsType, and only the element name tells CustomFields apart from
    // CustomFields-CL1_1. Swapping the annotations would silently swap their contents.
    @XmlElement(name = "CustomFields")
    protected CustomFieldsType customFields;
    // A hyphen cannot appear in a Java identifier, which is why the field is customFieldsCL11. The
    // name attribute decides which XML element is read. With an empty propOrder, renaming the
    // field leaves the XML unchanged.
    @XmlElement(name = "CustomFields-CL1_1")
    protected CustomFieldsType customFieldsCL11;

    /**
     * Gets the value of the content property.
     * 
     * @return
     *     possible object is
     *     {@link ContentType }
     *     
     */
    public ContentType getContent() {
        return content;
    }

    /**
     * Sets the value of the content property.
     * 
     * @param value
     *     allowed object is
     *     {@link ContentType }
     *     
     */
    public void setContent(ContentType value) {
        // Null removes Content from the marshalled output. The object is stored by reference, so
        // later changes to it also appear.
        this.content = value;
    }

    /**
     * Gets the value of the duration property.
     * 
     * @return
     *     possible object is
     *     {@link DurationType }
     *     
     */
    public DurationType getDuration() {
        return duration;
    }

    /**
     * Sets the value of the duration property.
     * 
     * @param value
     *     allowed object is
     *     {@link DurationType }
     *     
     */
    public void setDuration(DurationType value) {
        this.duration = value;
    }

    /**
     * Gets the value of the locator property.
     * 
     * @return
     *     possible object is
     *     {@link LocatorType }
     *     
     */
    public LocatorType getLocator() {
        return locator;
    }

    /**
     * Sets the value of the locator property.
     * 
     * @param value
     *     allowed object is
     *     {@link LocatorType }
     *     
     */
    public void setLocator(LocatorType value) {
        this.locator = value;
    }

    /**
     * Gets the value of the size property.
     * 
     * @return
     *     possible object is
     *     {@link DimensionType }
     *     
     */
    public DimensionType getSize() {
        return size;
    }

    /**
     * Sets the value of the size property.
     * 
     * @param value
     *     allowed object is
     *     {@link DimensionType }
     *     
     */
    public void setSize(DimensionType value) {
        this.size = value;
    }

    /**
     * Gets the value of the video property.
     * 
     * @return
     *     possible object is
     *     {@link VideoType }
     *     
     */
    public VideoType getVideo() {
        return video;
    }

    /**
     * Sets the value of the video property.
     * 
     * @param value
     *     allowed object is
     *     {@link VideoType }
     *     
     */
    public void setVideo(VideoType value) {
        this.video = value;
    }

    /**
     * Gets the value of the customFields property.
     * 
     * @return
     *     possible object is
     *     {@link CustomFieldsType }
     *     
     */
    public CustomFieldsType getCustomFields() {
        return customFields;
    }

    /**
     * Sets the value of the customFields property.
     * 
     * @param value
     *     allowed object is
     *     {@link CustomFieldsType }
     *     
     */
    public void setCustomFields(CustomFieldsType value) {
        this.customFields = value;
    }

    /**
     * Gets the value of the customFieldsCL11 property.
     * 
     * @return
     *     possible object is
     *     {@link CustomFieldsType }
     *     
     */
    public CustomFieldsType getCustomFieldsCL11() {
        // This value is read independently of getCustomFields. Either, both or neither may be
        // null.
        return customFieldsCL11;
    }

    /**
     * Sets the value of the customFieldsCL11 property.
     * 
     * @param value
     *     allowed object is
     *     {@link CustomFieldsType }
     *     
     */
    public void setCustomFieldsCL11(CustomFieldsType value) {
        this.customFieldsCL11 = value;
    }

}
