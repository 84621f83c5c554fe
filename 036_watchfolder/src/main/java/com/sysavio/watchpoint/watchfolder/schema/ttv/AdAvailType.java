/*
 * JAXB binding for one ad-avail element holding a time, a duration in milliseconds, a count and an
 * action. All four are optional and may appear in any order.
 */
package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AdAvailType", propOrder = {
})
public class AdAvailType {

    // Time is kept as raw text; nothing here parses or checks its format.
    @XmlElement(name = "Time")
    protected String time;
    // BigInteger has no size limit and is null when the element is absent, so convert and
    // null-check it before doing arithmetic. The same holds for Count.
    @XmlElement(name = "DurationInMilliSeconds")
    protected BigInteger durationInMilliSeconds;
    @XmlElement(name = "Count")
    protected BigInteger count;
    // Action is free text; no fixed set of actions is enforced here.
    @XmlElement(name = "Action")
    protected String action;

    public String getTime() {
        return time;
    }

    public void setTime(String value) {
        this.time = value;
    }

    public BigInteger getDurationInMilliSeconds() {
        return durationInMilliSeconds;
    }

    public void setDurationInMilliSeconds(BigInteger value) {
        this.durationInMilliSeconds = value;
    }

    public BigInteger getCount() {
        return count;
    }

    public void setCount(BigInteger value) {
        this.count = value;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String value) {
        this.action = value;
    }

}
