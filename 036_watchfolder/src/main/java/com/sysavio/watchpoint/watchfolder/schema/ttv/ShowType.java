/*
 * Holds an AmsValidate flag and two IdentifierType ids, ProviderId and AssetId, each optional and
 * in any order.
 */
package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ShowType", propOrder = {

})
public class ShowType {

    // Null when the element is missing, which differs from an explicit false. Callers that unbox
    // it must handle null.
    @XmlElement(name = "AmsValidate")
    protected Boolean amsValidate;
    @XmlElement(name = "ProviderId")
    protected IdentifierType providerId;
    @XmlElement(name = "AssetId")
    protected IdentifierType assetId;


    public Boolean isAmsValidate() {
        return amsValidate;
    }


    public void setAmsValidate(Boolean value) {
        this.amsValidate = value;
    }


    public IdentifierType getProviderId() {
        return providerId;
    }


    public void setProviderId(IdentifierType value) {
        this.providerId = value;
    }


    // This asset id is an IdentifierType element, unlike SeasonType's numeric assetId attribute.
    public IdentifierType getAssetId() {
        return assetId;
    }


    public void setAssetId(IdentifierType value) {
        this.assetId = value;
    }

}
