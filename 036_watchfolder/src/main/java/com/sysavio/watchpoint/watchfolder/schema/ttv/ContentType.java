package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for ContentType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ContentType", propOrder = {

})
public class ContentType {

    // These are twenty-one optional children in an unordered set, per the empty propOrder, and
    // each reads back null when absent. Element names come from these annotations, so renaming a
    // field leaves the XML unchanged, but editing a name value does change it.
    @XmlElement(name = "Expression")
    protected String expression;
    // The leading underscore is needed because default is a Java keyword. The element is still
    // named Default.
    @XmlElement(name = "Default")
    protected String _default;
    @XmlElement(name = "Locator")
    protected LocatorType locator;
    @XmlElement(name = "Description")
    protected DescriptionType description;
    // Size is a DimensionType element separate from SizeInBytes below. This class does not keep
    // the two in step.
    @XmlElement(name = "Size")
    protected DimensionType size;
    // Checksum is kept as text exactly as read. No algorithm or length is checked here.
    @XmlElement(name = "Checksum")
    protected String checksum;
    @XmlElement(name = "Medium")
    protected MediumType medium;
    @XmlElement(name = "AssetAckTo")
    protected LocatorType assetAckTo;
    // With field access the binding uses this field. The getMIMEType and setMIMEType names have no
    // effect on the XML.
    @XmlElement(name = "MIMEType")
    protected String mimeType;
    @XmlElement(name = "Resolution")
    protected String resolution;
    // Null means WasPitched was absent, which is not the same as false.
    @XmlElement(name = "WasPitched")
    protected Boolean wasPitched;
    // Bound as xs:dateTime, unlike the time-only Start and End in ContentPointerType, so date,
    // time and zone all round-trip.
    @XmlElement(name = "LastPitchDate")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar lastPitchDate;
    @XmlElement(name = "PitchedFilename")
    protected String pitchedFilename;
    // BigInteger maps xs:integer with no size limit, so byte counts beyond Long.MAX_VALUE (about
    // 9.2e18) still parse. Use longValueExact where a long is needed; it throws
    // ArithmeticException on overflow instead of truncating.
    @XmlElement(name = "SizeInBytes")
    protected BigInteger sizeInBytes;
    @XmlElement(name = "Type")
    protected String type;
    @XmlElement(name = "NetworkType")
    protected String networkType;
    @XmlElement(name = "PlayReady")
    protected Boolean playReady;
    // URLs are plain strings. No parsing or validation happens on read or set.
    @XmlElement(name = "WebInitiatorUrl")
    protected String webInitiatorUrl;
    @XmlElement(name = "LicenseServerProxyUrl")
    protected String licenseServerProxyUrl;
    // xs:float keeps about seven significant digits, so 29.97 is stored as a nearby binary value,
    // not exactly. Compare with a tolerance, not with equals.
    @XmlElement(name = "FrameRate")
    protected Float frameRate;
    // ActualFrameRate is stored independently of FrameRate. Nothing here checks that they agree.
    @XmlElement(name = "ActualFrameRate")
    protected Float actualFrameRate;
    @XmlElement(name = "Codec")
    protected String codec;

    /**
     * Gets the value of the expression property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getExpression() {
        return expression;
    }

    /**
     * Sets the value of the expression property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setExpression(String value) {
        this.expression = value;
    }

    /**
     * Gets the value of the default property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDefault() {
        return _default;
    }

    /**
     * Sets the value of the default property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDefault(String value) {
        this._default = value;
    }

    /**
     * Gets the value of the locator property.
     * 
     * @return
     *     possible object is
     *     {@link LocatorType }
     *     
     */
    public LocatorType getLocator() {
        return locator;
    }

    /**
     * Sets the value of the locator property.
     * 
     * @param value
     *     allowed object is
     *     {@link LocatorType }
     *     
     */
    public void setLocator(LocatorType value) {
        this.locator = value;
    }

    /**
     * Gets the value of the description property.
     * 
     * @return
     *     possible object is
     *     {@link DescriptionType }
     *     
     */
    public DescriptionType getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *     allowed object is
     *     {@link DescriptionType }
     *     
     */
    public void setDescription(DescriptionType value) {
        this.description = value;
    }

    /**
     * Gets the value of the size property.
     * 
     * @return
     *     possible object is
     *     {@link DimensionType }
     *     
     */
    public DimensionType getSize() {
        return size;
    }

    /**
     * Sets the value of the size property.
     * 
     * @param value
     *     allowed object is
     *     {@link DimensionType }
     *     
     */
    public void setSize(DimensionType value) {
        this.size = value;
    }

    /**
     * Gets the value of the checksum property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getChecksum() {
        return checksum;
    }

    /**
     * Sets the value of the checksum property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setChecksum(String value) {
        this.checksum = value;
    }

    /**
     * Gets the value of the medium property.
     * 
     * @return
     *     possible object is
     *     {@link MediumType }
     *     
     */
    public MediumType getMedium() {
        return medium;
    }

    /**
     * Sets the value of the medium property.
     * 
     * @param value
     *     allowed object is
     *     {@link MediumType }
     *     
     */
    public void setMedium(MediumType value) {
        this.medium = value;
    }

    /**
     * Gets the value of the assetAckTo property.
     * 
     * @return
     *     possible object is
     *     {@link LocatorType }
     *     
     */
    public LocatorType getAssetAckTo() {
        return assetAckTo;
    }

    /**
     * Sets the value of the assetAckTo property.
     * 
     * @param value
     *     allowed object is
     *     {@link LocatorType }
     *     
     */
    public void setAssetAckTo(LocatorType value) {
        // Stores the reference as given. Passing the same LocatorType used for Locator makes both
        // fields share one object.
        this.assetAckTo = value;
    }

    /**
     * Gets the value of the mimeType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMIMEType() {
        return mimeType;
    }

    /**
     * Sets the value of the mimeType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMIMEType(String value) {
        this.mimeType = value;
    }

    /**
     * Gets the value of the resolution property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getResolution() {
        return resolution;
    }

    /**
     * Sets the value of the resolution property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setResolution(String value) {
        this.resolution = value;
    }

    /**
     * Gets the value of the wasPitched property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isWasPitched() {
        return wasPitched;
    }

    /**
     * Sets the value of the wasPitched property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setWasPitched(Boolean value) {
        this.wasPitched = value;
    }

    /**
     * Gets the value of the lastPitchDate property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getLastPitchDate() {
        return lastPitchDate;
    }

    /**
     * Sets the value of the lastPitchDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setLastPitchDate(XMLGregorianCalendar value) {
        // Stores the passed calendar itself, so mutating it afterwards also changes this object.
        this.lastPitchDate = value;
    }

    /**
     * Gets the value of the pitchedFilename property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPitchedFilename() {
        return pitchedFilename;
    }

    /**
     * Sets the value of the pitchedFilename property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPitchedFilename(String value) {
        this.pitchedFilename = value;
    }

    /**
     * Gets the value of the sizeInBytes property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getSizeInBytes() {
        return sizeInBytes;
    }

    /**
     * Sets the value of the sizeInBytes property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setSizeInBytes(BigInteger value) {
        // Null omits SizeInBytes when marshalling. Negative values are not rejected here.
        this.sizeInBytes = value;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setType(String value) {
        this.type = value;
    }

    /**
     * Gets the value of the networkType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNetworkType() {
        return networkType;
    }

    /**
     * Sets the value of the networkType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNetworkType(String value) {
        this.networkType = value;
    }

    /**
     * Gets the value of the playReady property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isPlayReady() {
        return playReady;
    }

    /**
     * Sets the value of the playReady property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setPlayReady(Boolean value) {
        this.playReady = value;
    }

    /**
     * Gets the value of the webInitiatorUrl property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getWebInitiatorUrl() {
        return webInitiatorUrl;
    }

    /**
     * Sets the value of the webInitiatorUrl property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setWebInitiatorUrl(String value) {
        this.webInitiatorUrl = value;
    }

    /**
     * Gets the value of the licenseServerProxyUrl property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLicenseServerProxyUrl() {
        return licenseServerProxyUrl;
    }

    /**
     * Sets the value of the licenseServerProxyUrl property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLicenseServerProxyUrl(String value) {
        this.licenseServerProxyUrl = value;
    }

    /**
     * Gets the value of the frameRate property.
     * 
     * @return
     *     possible object is
     *     {@link Float }
     *     
     */
    public Float getFrameRate() {
        return frameRate;
    }

    /**
     * Sets the value of the frameRate property.
     * 
     * @param value
     *     allowed object is
     *     {@link Float }
     *     
     */
    public void setFrameRate(Float value) {
        this.frameRate = value;
    }

    /**
     * Gets the value of the actualFrameRate property.
     * 
     * @return
     *     possible object is
     *     {@link Float }
     *     
     */
    public Float getActualFrameRate() {
        return actualFrameRate;
    }

    /**
     * Sets the value of the actualFrameRate property.
     * 
     * @param value
     *     allowed object is
     *     {@link Float }
     *     
     */
    public void setActualFrameRate(Float value) {
        this.actualFrameRate = value;
    }

    /**
     * Gets the value of the codec property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCodec() {
        return codec;
    }

    /**
     * Sets the value of the codec property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCodec(String value) {
        this.codec = value;
    }

}
