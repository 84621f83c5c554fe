/*
 * Holds three separate timing values for one element: a display string, a start offset and a
 * duration string. The empty propOrder lets the children appear in any order, and each field stays
 * null when its element is absent.
 */
package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DurationType", propOrder = {
})
public class DurationType {

    @XmlElement(name = "DisplayDuration")
    protected String displayDuration;
    // Bound to xs:time, so StartOffset carries a clock-style value such as 00:01:30 and not a
    // count of seconds. The two string fields are stored as given and are never parsed here.
    @XmlElement(name = "StartOffset")
    @XmlSchemaType(name = "time")
    protected XMLGregorianCalendar startOffset;
    @XmlElement(name = "Duration")
    protected String duration;

    public String getDisplayDuration() {
        return displayDuration;
    }


    public void setDisplayDuration(String value) {
        this.displayDuration = value;
    }


    public XMLGregorianCalendar getStartOffset() {
        return startOffset;
    }


    public void setStartOffset(XMLGregorianCalendar value) {
        this.startOffset = value;
    }


    public String getDuration() {
        return duration;
    }


    public void setDuration(String value) {
        this.duration = value;
    }
}
