package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * MarketType.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MarketType", propOrder = {

})
public class MarketType {

    // Region and Code are an unordered pair, and each may be absent. Region is free text.
    @XmlElement(name = "Region")
    protected String region;
    // The schema type is nonNegativeInteger, but the setter accepts any BigInteger. Callers must
    // keep the value at zero or above for the output to match the schema.
    @XmlElement(name = "Code")
    @XmlSchemaType(name = "nonNegativeInteger")
    protected BigInteger code;

    /**
     * 		For use with submarkets: A man-readable string that identifies the coverage/access
     * 		domain (for example, Bay Area in the US.). Since submarkets can cross real-world
     * 		boundaries (e.g. provinces), a specific parent market must be identified through Code
     * 		below.
     * 		
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRegion() {
        return region;
    }

    /**
     * Sets the value of the region property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRegion(String value) {
        this.region = value;
    }

    /**
     * 		A machine-readable numeric code that is associated with an industry standard set or is
     * 		proprietary to the receiving catalogue system. It indicates the coverage/access domain
     * 		of this market.
     * 		
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getCode() {
        return code;
    }

    /**
     * Sets the value of the code property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setCode(BigInteger value) {
        this.code = value;
    }

}
