/*
 * Describes one policy entry as six optional text elements in any order; the class stores them and
 * interprets none of them.
 */
package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for PolicyType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PolicyType", propOrder = {

})
public class PolicyType {

    // OriginalMediaPointId and MediaPointId are two independent strings; nothing here links or
    // compares them.
    @XmlElement(name = "OriginalMediaPointId")
    protected String originalMediaPointId;
    @XmlElement(name = "MediaPointId")
    protected String mediaPointId;
    // Duration and Priority stay strings, so no unit, number format or range is checked; code that
    // computes with them must parse them and handle bad text itself. The Duration element of
    // PosterFieldTypes uses the structured DurationType instead.
    @XmlElement(name = "Duration")
    protected String duration;
    @XmlElement(name = "Priority")
    protected String priority;
    // Href is kept as given, with no URI parsing or resolution.
    @XmlElement(name = "Href")
    protected String href;
    @XmlElement(name = "Verb")
    protected String verb;

    public String getOriginalMediaPointId() {
        return originalMediaPointId;
    }

    public void setOriginalMediaPointId(String value) {
        this.originalMediaPointId = value;
    }

    public String getMediaPointId() {
        return mediaPointId;
    }

    public void setMediaPointId(String value) {
        this.mediaPointId = value;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String value) {
        this.duration = value;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String value) {
        this.priority = value;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String value) {
        this.href = value;
    }

    public String getVerb() {
        return verb;
    }

    public void setVerb(String value) {
        this.verb = value;
    }

}
