/*
 * Binds two optional string elements, SourceProviderId and SourceAssetId, to fields for JAXB; each
 * is null when its element is absent.
 */
package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The empty propOrder leaves the child order open, so the two elements may appear in either order
 * in the XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DerivedType", propOrder = {

})
public class DerivedType {

    @XmlElement(name = "SourceProviderId")
    protected String sourceProviderId;
    @XmlElement(name = "SourceAssetId")
    protected String sourceAssetId;

    public String getSourceProviderId() {
        return sourceProviderId;
    }

    public void setSourceProviderId(String value) {
        this.sourceProviderId = value;
    }

    public String getSourceAssetId() {
        return sourceAssetId;
    }

    public void setSourceAssetId(String value) {
        this.sourceAssetId = value;
    }

}
