/*
 * Groups the Media, MediaPoints and Policies children of an ESNI element, reached through
 * EncryptedFieldTypes.getESNI. The children may come in any order, and each field is null when its
 * element is absent.
 */
package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ESNIType", propOrder = { })
public class ESNIType {

    // Each child is held by reference: a setter replaces the object, and a null value leaves that
    // element out when writing.
    @XmlElement(name = "Media")
    protected MediaType media;
    @XmlElement(name = "MediaPoints")
    protected MediaPointsType mediaPoints;
    @XmlElement(name = "Policies")
    protected PoliciesType policies;


    public MediaType getMedia() {
        return media;
    }


    public void setMedia(MediaType value) {
        this.media = value;
    }


    public MediaPointsType getMediaPoints() {
        return mediaPoints;
    }


    public void setMediaPoints(MediaPointsType value) {
        this.mediaPoints = value;
    }


    public PoliciesType getPolicies() {
        return policies;
    }


    public void setPolicies(PoliciesType value) {
        this.policies = value;
    }

}
