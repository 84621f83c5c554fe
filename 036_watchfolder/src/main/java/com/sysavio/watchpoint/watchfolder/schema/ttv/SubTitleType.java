/*
 * Holds a single optional PID text element. JAXB binds the field directly, and the accessors
 * expose it.
 */
package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SubTitleType", propOrder = {

})
public class SubTitleType {

    @XmlElement(name = "PID")
    protected String pid;


    // Returns null when no PID element was read.
    public String getPID() {
        return pid;
    }


    public void setPID(String value) {
        this.pid = value;
    }

}
