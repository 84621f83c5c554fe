package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CategoryPathType complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CategoryPathType", propOrder = {

})
public class CategoryPathType {

    // The empty propOrder leaves these elements unordered. Each one is optional and stays null
    // when absent.
    @XmlElement(name = "Locator")
    protected LocatorType locator;
    // TargetMSO is kept as raw text. It is not parsed or checked against any value.
    @XmlElement(name = "TargetMSO")
    protected String targetMSO;
    // Provider reuses ProviderInfoType, the same type as BoxcoverFieldTypes.providerInfo.
    @XmlElement(name = "Provider")
    protected ProviderInfoType provider;
    // AssetId here is an IdentifierType child element. It is not the BigInteger assetId attribute
    // of BoxcoverType, so values cannot be copied between the two directly.
    @XmlElement(name = "AssetId")
    protected IdentifierType assetId;
    @XmlElement(name = "Version")
    protected VersionType version;
    // Rights and BillingInfo are separate optional blocks. Setting one never fills in the other.
    @XmlElement(name = "Rights")
    protected RightsType rights;
    // BillingInfo is a BillingByFormatsType even though the field is named billingInfo.
    @XmlElement(name = "BillingInfo")
    protected BillingByFormatsType billingInfo;

    /**
     * Gets the value of the locator property.
     *
     * @return possible object is
     *         {@link LocatorType }
     *
     */
    public LocatorType getLocator() {
        return locator;
    }

    /**
     * Sets the value of the locator property.
     *
     * @param value allowed object is
     *              {@link LocatorType }
     *
     */
    public void setLocator(LocatorType value) {
        this.locator = value;
    }

    /**
     * Gets the value of the targetMSO property.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getTargetMSO() {
        return targetMSO;
    }

    /**
     * Sets the value of the targetMSO property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setTargetMSO(String value) {
        this.targetMSO = value;
    }

    /**
     * Gets the value of the provider property.
     *
     * @return possible object is
     *         {@link ProviderInfoType }
     *
     */
    public ProviderInfoType getProvider() {
        return provider;
    }

    /**
     * Sets the value of the provider property.
     *
     * @param value allowed object is
     *              {@link ProviderInfoType }
     *
     */
    public void setProvider(ProviderInfoType value) {
        this.provider = value;
    }

    /**
     * Gets the value of the assetId property.
     *
     * @return possible object is
     *         {@link IdentifierType }
     *
     */
    public IdentifierType getAssetId() {
        // Returns null when AssetId is absent. Code that reads identifiers from it must check for
        // null first.
        return assetId;
    }

    /**
     * Sets the value of the assetId property.
     *
     * @param value allowed object is
     *              {@link IdentifierType }
     *
     */
    public void setAssetId(IdentifierType value) {
        this.assetId = value;
    }

    /**
     * Gets the value of the version property.
     *
     * @return possible object is
     *         {@link VersionType }
     *
     */
    public VersionType getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     *
     * @param value allowed object is
     *              {@link VersionType }
     *
     */
    public void setVersion(VersionType value) {
        this.version = value;
    }

    /**
     * Gets the value of the rights property.
     *
     * @return possible object is
     *         {@link RightsType }
     *
     */
    public RightsType getRights() {
        return rights;
    }

    /**
     * Sets the value of the rights property.
     *
     * @param value allowed object is
     *              {@link RightsType }
     *
     */
    public void setRights(RightsType value) {
        this.rights = value;
    }

    /**
     * Gets the value of the billingInfo property.
     *
     * @return possible object is
     *         {@link BillingByFormatsType }
     *
     */
    public BillingByFormatsType getBillingInfo() {
        return billingInfo;
    }

    /**
     * Sets the value of the billingInfo property.
     *
     * @param value allowed object is
     *              {@link BillingByFormatsType }
     *
     */
    public void setBillingInfo(BillingByFormatsType value) {
        this.billingInfo = value;
    }

}
