/*
 * Carries two optional xs:dateTime values, a start time and an original air date, as
 * XMLGregorianCalendar objects.
 */
package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ShowtimeType", propOrder = {

})
public class ShowtimeType {

    // The calendar keeps whatever time zone the XML gave, or none. Nothing in this class converts
    // values to UTC despite the field name.
    @XmlElement(name = "StartTimeInUtc")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar startTimeInUtc;

    @XmlElement(name = "OriginalAirDate")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar originalAirDate;


    public XMLGregorianCalendar getStartTimeInUtc() {
        return startTimeInUtc;
    }


    // Stores the caller's mutable calendar itself, so later changes to that object alter what is
    // marshalled.
    public void setStartTimeInUtc(XMLGregorianCalendar value) {
        this.startTimeInUtc = value;
    }


    public XMLGregorianCalendar getOriginalAirDate() {
        return originalAirDate;
    }


    public void setOriginalAirDate(XMLGregorianCalendar value) {
        this.originalAirDate = value;
    }

}
