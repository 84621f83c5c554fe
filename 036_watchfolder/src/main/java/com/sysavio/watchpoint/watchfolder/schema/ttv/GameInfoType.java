package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for GameInfoType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="GameInfoType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="Codec" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="ExecutionPlatform" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GameInfoType", propOrder = {

})
public class GameInfoType {

    // Codec and ExecutionPlatform form an all group: they may come in either order, each at most
    // once, and stay null when absent.
    @XmlElement(name = "Codec")
    protected String codec;
    @XmlElement(name = "ExecutionPlatform")
    protected String executionPlatform;

    /**
     * Gets the value of the codec property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCodec() {
        // An empty Codec element reads as an empty string, not null. No codec name is checked.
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
     * Gets the value of the executionPlatform property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getExecutionPlatform() {
        return executionPlatform;
    }

    /**
     * Sets the value of the executionPlatform property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setExecutionPlatform(String value) {
        // Null leaves ExecutionPlatform out of the marshalled output.
        this.executionPlatform = value;
    }

}
