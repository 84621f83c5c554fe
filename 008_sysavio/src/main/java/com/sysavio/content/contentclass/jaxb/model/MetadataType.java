/*
 * JAXB binding for a metadata block: a list of asset elements plus an optional version attribute.
 * Assets are reached only through the live list returned by getAsset.
 */
package com.sysavio.content.contentclass.jaxb.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MetadataType", propOrder = {
    "asset"
})
public class MetadataType {

    @XmlElement(required = true)
    protected List<AssetType> asset;
    // Optional attribute; null leaves it out of the XML.
    @XmlAttribute
    protected String version;

    // Lazily creates the list so it is never null, and returns it by reference; callers change the
    // asset list by editing this list.
    public List<AssetType> getAsset() {
        if (asset == null) {
            asset = new ArrayList<AssetType>();
        }
        return this.asset;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String value) {
        this.version = value;
    }

}
