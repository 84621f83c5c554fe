package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CmafPlayoutType complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CmafPlayoutType", propOrder = {

})
public class CmafPlayoutType {

    // Url is stored as raw text. Nothing checks or parses it as a URL.
    @XmlElement(name = "Url")
    protected String url;

    /**
     * Gets the value of the url property.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getUrl() {
        return url;
    }

    /**
     * Sets the value of the url property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setUrl(String value) {
        this.url = value;
    }

}
