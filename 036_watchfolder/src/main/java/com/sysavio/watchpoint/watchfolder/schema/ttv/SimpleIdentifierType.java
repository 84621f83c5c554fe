/*
 * Pairs an Id string with an Organization string, both optional text elements that may appear in
 * either order.
 */
package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SimpleIdentifierType", propOrder = {

})
public class SimpleIdentifierType {

    @XmlElement(name = "Id")
    protected String id;
    @XmlElement(name = "Organization")
    protected String organization;


    // Returns the Id text unchanged, or null when the element is absent. No format check happens
    // here.
    public String getId() {
        return id;
    }


    public void setId(String value) {
        this.id = value;
    }


    public String getOrganization() {
        return organization;
    }


    public void setOrganization(String value) {
        this.organization = value;
    }

}
