package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Mark.
 * 		If mark is specified,  at least one of the two fields must be present.
 * 		
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Mark", propOrder = {

})
public class Mark {

    // In and Out use the xs:time schema type. Only the time-of-day fields apply, for example
    // 00:10:30, and no date part is written.
    @XmlElement(name = "In")
    @XmlSchemaType(name = "time")
    protected XMLGregorianCalendar in;
    // Both In and Out may be null. The rule that at least one is present is not checked by this
    // class.
    @XmlElement(name = "Out")
    @XmlSchemaType(name = "time")
    protected XMLGregorianCalendar out;

    /**
     * 		The wall-clock time corresponding to the descriptions of In above.
     * 		
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getIn() {
        return in;
    }

    /**
     * Sets the value of the in property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setIn(XMLGregorianCalendar value) {
        // No ordering between In and Out is checked here. An In later than Out is stored as given.
        this.in = value;
    }

    /**
     * 		The wall-clock time corresponding to the description of Out above.
     * 		
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getOut() {
        return out;
    }

    /**
     * Sets the value of the out property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setOut(XMLGregorianCalendar value) {
        this.out = value;
    }

}
