package com.sysavio.content.contentclass.jaxb.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Content class partner type of the content class xml.
 * 
 * Contains a name element and a metadata element.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ContentClassPartnerType", propOrder = {
    "name",
    "metadata"
})
public class ContentClassPartnerType {
    // With FIELD access and no annotations these map to child elements, emitted in the propOrder
    // sequence name then metadata.
    protected String name;
    protected MetadataType metadata;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public MetadataType getMetadata() {
        return metadata;
    }

    public void setMetadata(MetadataType value) {
        this.metadata = value;
    }

}
