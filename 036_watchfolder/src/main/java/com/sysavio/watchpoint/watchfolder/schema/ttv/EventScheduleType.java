/*
 * Records the planned and actual start and end instants of an event as four separate xs:dateTime
 * values. The children may appear in any order, and each value is null when its element is absent.
 */
package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EventScheduleType", propOrder = {
})
public class EventScheduleType {

    // Nothing here checks that an end follows its start, or that an actual time matches its
    // scheduled one. Any comparison must handle null and use XMLGregorianCalendar.compare, which
    // can return INDETERMINATE when time zones differ or are missing.
    @XmlElement(name = "ScheduleStart")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar scheduleStart;
    @XmlElement(name = "ScheduleEnd")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar scheduleEnd;
    // The actual times are separate from the scheduled ones, so a scheduled event may have
    // ScheduleStart set while ActualStart is still null.
    @XmlElement(name = "ActualStart")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar actualStart;
    @XmlElement(name = "ActualEnd")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar actualEnd;

    public XMLGregorianCalendar getScheduleStart() {
        return scheduleStart;
    }

    public void setScheduleStart(XMLGregorianCalendar value) {
        this.scheduleStart = value;
    }

    public XMLGregorianCalendar getScheduleEnd() {
        return scheduleEnd;
    }

    public void setScheduleEnd(XMLGregorianCalendar value) {
        this.scheduleEnd = value;
    }

    public XMLGregorianCalendar getActualStart() {
        return actualStart;
    }

    public void setActualStart(XMLGregorianCalendar value) {
        this.actualStart = value;
    }

    public XMLGregorianCalendar getActualEnd() {
        return actualEnd;
    }

    public void setActualEnd(XMLGregorianCalendar value) {
        this.actualEnd = value;
    }

}
