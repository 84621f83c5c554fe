/*
 * Groups the playout descriptions for three streaming formats, one each for the HssPlayouts,
 * HlsPlayouts and CmafPlayouts elements, in separately typed fields. The elements may come in any
 * order, and any of them may be missing and is then null, so a reader must check each before use.
 */
package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for PlayoutsType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PlayoutsType", propOrder = {

})
public class PlayoutsType {

    // Each format holds a single object, not a list, so one PlayoutsType carries at most one entry
    // per format.
    @XmlElement(name = "HssPlayouts")
    protected HssPlayoutsType hssPlayouts;
    @XmlElement(name = "HlsPlayouts")
    protected HlsPlayoutsType hlsPlayouts;
    @XmlElement(name = "CmafPlayouts")
    protected CmafPlayoutsType cmafPlayouts;

    public HssPlayoutsType getHssPlayouts() {
        return hssPlayouts;
    }

    public void setHssPlayouts(HssPlayoutsType value) {
        this.hssPlayouts = value;
    }

    public HlsPlayoutsType getHlsPlayouts() {
        return hlsPlayouts;
    }

    public void setHlsPlayouts(HlsPlayoutsType value) {
        this.hlsPlayouts = value;
    }

    public CmafPlayoutsType getCmafPlayouts() {
        return cmafPlayouts;
    }

    public void setCmafPlayouts(CmafPlayoutsType value) {
        this.cmafPlayouts = value;
    }

}
