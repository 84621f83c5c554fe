package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access means JAXB reads and writes these fields directly, so any logic added to the
 * getters or setters is skipped during unmarshalling and marshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AvailType", propOrder = {

})
public class AvailType {

    // The four time codes are kept as raw strings. No format or range is checked here, and each
    // stays null when its element is absent.
    @XmlElement(name = "TimeCodeOne")
    protected String timeCodeOne;
    @XmlElement(name = "TimeCodeTwo")
    protected String timeCodeTwo;
    @XmlElement(name = "TimeCodeThree")
    protected String timeCodeThree;
    @XmlElement(name = "TimeCodeFour")
    protected String timeCodeFour;
    // Id, Scope, Type and Position are plain strings with no value checks. A missing element
    // leaves null, and an empty element gives an empty string.
    @XmlElement(name = "Id")
    protected String id;
    @XmlElement(name = "Scope")
    protected String scope;
    @XmlElement(name = "Type")
    protected String type;
    @XmlElement(name = "Position")
    protected String position;

    /**
     * Gets the value of the timeCodeOne property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getTimeCodeOne() {
        return timeCodeOne;
    }

    /**
     * Sets the value of the timeCodeOne property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setTimeCodeOne(String value) {
        this.timeCodeOne = value;
    }

    /**
     * Gets the value of the timeCodeTwo property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getTimeCodeTwo() {
        return timeCodeTwo;
    }

    /**
     * Sets the value of the timeCodeTwo property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setTimeCodeTwo(String value) {
        this.timeCodeTwo = value;
    }

    /**
     * Gets the value of the timeCodeThree property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getTimeCodeThree() {
        return timeCodeThree;
    }

    /**
     * Sets the value of the timeCodeThree property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setTimeCodeThree(String value) {
        this.timeCodeThree = value;
    }

    /**
     * Gets the value of the timeCodeFour property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getTimeCodeFour() {
        return timeCodeFour;
    }

    /**
     * Sets the value of the timeCodeFour property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setTimeCodeFour(String value) {
        this.timeCodeFour = value;
    }

    /**
     * Gets the value of the id property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * Gets the value of the scope property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getScope() {
        return scope;
    }

    /**
     * Sets the value of the scope property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setScope(String value) {
        this.scope = value;
    }

    /**
     * Gets the value of the type property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setType(String value) {
        this.type = value;
    }

    /**
     * Gets the value of the position property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getPosition() {
        return position;
    }

    /**
     * Sets the value of the position property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setPosition(String value) {
        this.position = value;
    }

}
