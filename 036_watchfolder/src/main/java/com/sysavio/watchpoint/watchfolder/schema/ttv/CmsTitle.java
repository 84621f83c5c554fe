package com.sysavio.watchpoint.watchfolder.schema.ttv;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for cmsTitle complex type.
 *
 */
@JacksonXmlRootElement(localName = "cmsTitle")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cmsTitle", propOrder = {
        "href",
        "metadata"
})
public class CmsTitle {

    // href is mapped as a child element named href, not as an XML attribute.
    @XmlElement(name = "href")
    protected String href;
    @XmlElement(name = "metadata")
    protected Metadata metadata;

    /**
     * Gets the value of the href property.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getHref() {
        return href;
    }

    /**
     * Sets the value of the href property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setHref(String value) {
        this.href = value;
    }

    /**
     * Gets the value of the metadata property, creating it when absent.
     *
     * @return possible object is
     *         {@link Metadata }
     *
     */
    public Metadata getMetadata() {
        // This getter never returns null. Calling it on an object that had no metadata stores a
        // new empty Metadata, so a later marshal writes an empty metadata element.
        if (metadata == null)
            this.metadata = new Metadata();
        return metadata;
    }

    /**
     * Sets the value of the metadata property.
     *
     * @param value allowed object is
     *              {@link Metadata }
     *
     */
    public void setMetadata(Metadata value) {
        this.metadata = value;
    }

}
