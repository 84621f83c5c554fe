/*
 * JAXB binding for one partner entry: a name element followed by a metadata element, in the order
 * fixed by propOrder and mapped from the fields.
 */
package com.sysavio.content.contentclass.jaxb.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ContentClassPartnerType", propOrder = {
    "name",
    "metadata"
})
public class ContentClassPartnerType {

    // Both are optional elements, so a null value leaves that element out when marshalling.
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
