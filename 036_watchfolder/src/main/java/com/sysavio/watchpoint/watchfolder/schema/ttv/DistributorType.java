/*
 * Binds a distributor's Name and Code strings and a nested RoyaltyInfoType element for JAXB; all
 * three are optional and null when missing.
 */
package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The empty propOrder allows Name, RoyaltyInfo and Code in any order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DistributorType", propOrder = {

})
public class DistributorType {

    @XmlElement(name = "Name")
    protected String name;
    @XmlElement(name = "RoyaltyInfo")
    protected RoyaltyInfoType royaltyInfo;
    @XmlElement(name = "Code")
    protected String code;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    // Returns the stored reference, so changes made to it appear when this distributor is
    // marshalled.
    public RoyaltyInfoType getRoyaltyInfo() {
        return royaltyInfo;
    }

    public void setRoyaltyInfo(RoyaltyInfoType value) {
        this.royaltyInfo = value;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String value) {
        this.code = value;
    }

}
