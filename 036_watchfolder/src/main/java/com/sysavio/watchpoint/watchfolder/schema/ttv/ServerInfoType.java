/*
 * Pairs a server type string with a VendorType vendor element. Both are optional and, with an
 * empty propOrder, may appear in either order.
 */
package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ServerInfoType", propOrder = {

})
public class ServerInfoType {

    @XmlElement(name = "ServerType")
    protected String serverType;
    @XmlElement(name = "ServerVendor")
    protected VendorType serverVendor;


    // Returns the text as read, or null if the ServerType element was missing.
    public String getServerType() {
        return serverType;
    }


    public void setServerType(String value) {
        this.serverType = value;
    }


    public VendorType getServerVendor() {
        return serverVendor;
    }


    public void setServerVendor(VendorType value) {
        this.serverVendor = value;
    }

}
