package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * MarketExtType.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MarketExtType", propOrder = {

})
public class MarketExtType {

    // The three children are unordered and optional. Name is free text and is not matched against
    // MarketType.Region.
    @XmlElement(name = "Name")
    protected String name;
    // Price is a boxed Float, so null means no Price element. Float is binary, so 4.99 is held as
    // the nearest float value; compare prices with a tolerance, not ==.
    @XmlElement(name = "Price")
    protected Float price;
    // SubMarketName is stored independently of Name. Neither value is checked against the other.
    @XmlElement(name = "SubMarketName")
    protected String subMarketName;

    /**
     * 		The name of the market with which this market is affiliated (for example, San
     * 		Francisco is affiliated in the Bay Area, hence the Bay Area region).
     * 		
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * 		The price of the content offering within this market (for example, within the Bay
     * 		Area).
     * 		
     * 
     * @return
     *     possible object is
     *     {@link Float }
     *     
     */
    public Float getPrice() {
        return price;
    }

    /**
     * Sets the value of the price property.
     * 
     * @param value
     *     allowed object is
     *     {@link Float }
     *     
     */
    public void setPrice(Float value) {
        this.price = value;
    }

    /**
     * Gets the value of the subMarketName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSubMarketName() {
        return subMarketName;
    }

    /**
     * Sets the value of the subMarketName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSubMarketName(String value) {
        this.subMarketName = value;
    }

}
