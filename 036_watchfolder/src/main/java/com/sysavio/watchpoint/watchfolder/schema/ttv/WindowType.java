package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for WindowType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WindowType", propOrder = {

})
public class WindowType {

    // The empty propOrder means these child elements may appear in any order. Each field is null
    // when its element is absent.
    @XmlElement(name = "ContentType")
    protected String contentType;
    // EventExternalId is stored as text; no format is checked.
    @XmlElement(name = "EventExternalId")
    protected String eventExternalId;
    // ServiceCollectionId, ServiceCollectionName and ServiceCollectionOwnerId are independent
    // fields. Nothing here keeps them consistent with each other.
    @XmlElement(name = "ServiceCollectionId")
    protected String serviceCollectionId;
    @XmlElement(name = "ServiceCollectionName")
    protected String serviceCollectionName;
    @XmlElement(name = "ServiceCollectionOwnerId")
    protected String serviceCollectionOwnerId;
    // WindowName is free text; two windows may share the same name.
    @XmlElement(name = "WindowName")
    protected String windowName;
    // AudioLabels is a single string. Any list written inside it is not split here.
    @XmlElement(name = "AudioLabels")
    protected String audioLabels;

    /**
     * Gets the value of the contentType property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getContentType() {
        // Returns the text of this window's ContentType element, or null when it is absent.
        return contentType;
    }

    /**
     * Sets the value of the contentType property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setContentType(String value) {
        this.contentType = value;
    }

    /**
     * Gets the value of the eventExternalId property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getEventExternalId() {
        return eventExternalId;
    }

    /**
     * Sets the value of the eventExternalId property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setEventExternalId(String value) {
        // Stores the value as given; null removes the element from marshalled output.
        this.eventExternalId = value;
    }

    /**
     * Gets the value of the serviceCollectionId property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getServiceCollectionId() {
        return serviceCollectionId;
    }

    /**
     * Sets the value of the serviceCollectionId property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setServiceCollectionId(String value) {
        this.serviceCollectionId = value;
    }

    /**
     * Gets the value of the serviceCollectionName property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getServiceCollectionName() {
        return serviceCollectionName;
    }

    /**
     * Sets the value of the serviceCollectionName property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setServiceCollectionName(String value) {
        this.serviceCollectionName = value;
    }

    /**
     * Gets the value of the serviceCollectionOwnerId property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getServiceCollectionOwnerId() {
        return serviceCollectionOwnerId;
    }

    /**
     * Sets the value of the serviceCollectionOwnerId property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setServiceCollectionOwnerId(String value) {
        this.serviceCollectionOwnerId = value;
    }

    /**
     * Gets the value of the windowName property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getWindowName() {
        return windowName;
    }

    /**
     * Sets the value of the windowName property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setWindowName(String value) {
        this.windowName = value;
    }

    /**
     * Gets the value of the audioLabels property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getAudioLabels() {
        return audioLabels;
    }

    /**
     * Sets the value of the audioLabels property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setAudioLabels(String value) {
        this.audioLabels = value;
    }

}
