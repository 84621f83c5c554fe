package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for GameFieldTypes complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="GameFieldTypes">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="AssetClass" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="AssetName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Verb" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="ApplicationInfo" type="{}ApplicationInfoType" minOccurs="0"/>
 *         &lt;element name="Description" type="{}DescriptionType" minOccurs="0"/>
 *         &lt;element name="Duration" type="{}DurationType" minOccurs="0"/>
 *         &lt;element name="ExternalIdentifiers" type="{}ExternalIdentifiersType" minOccurs="0"/>
 *         &lt;element name="Identifier" type="{}IdentifierType" minOccurs="0"/>
 *         &lt;element name="ProductInfo" type="{}ProductInfoType" minOccurs="0"/>
 *         &lt;element name="ProviderInfo" type="{}ProviderInfoType" minOccurs="0"/>
 *         &lt;element name="Version" type="{}VersionType" minOccurs="0"/>
 *         &lt;element name="GameInfo" type="{}GameInfoType" minOccurs="0"/>
 *         &lt;element name="Content" type="{}ContentType" minOccurs="0"/>
 *         &lt;element name="Video" type="{}VideoType" minOccurs="0"/>
 *         &lt;element name="CustomFields" type="{}CustomFieldsType" minOccurs="0"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GameFieldTypes", propOrder = {

})
public class GameFieldTypes {

    // These fifteen elements form an all group. The empty propOrder lets them appear in any order,
    // each at most once. A field stays null when its element is absent, so callers must null-check
    // every getter.
    @XmlElement(name = "AssetClass")
    protected String assetClass;
    @XmlElement(name = "AssetName")
    protected String assetName;
    // Verb is a plain string. No set of allowed values is checked here, so the text from the file
    // is passed on as is.
    @XmlElement(name = "Verb")
    protected String verb;
    @XmlElement(name = "ApplicationInfo")
    protected ApplicationInfoType applicationInfo;
    @XmlElement(name = "Description")
    protected DescriptionType description;
    @XmlElement(name = "Duration")
    protected DurationType duration;
    // This holds a wrapper object. When the element is absent, getExternalIdentifiers returns
    // null, so check it before calling getExternalIdentifier, whose own list is never null.
    @XmlElement(name = "ExternalIdentifiers")
    protected ExternalIdentifiersType externalIdentifiers;
    // There is a single Identifier here, while ExternalIdentifiers holds a list. Both use
    // IdentifierType, so a change to that type affects both.
    @XmlElement(name = "Identifier")
    protected IdentifierType identifier;
    @XmlElement(name = "ProductInfo")
    protected ProductInfoType productInfo;
    @XmlElement(name = "ProviderInfo")
    protected ProviderInfoType providerInfo;
    @XmlElement(name = "Version")
    protected VersionType version;
    @XmlElement(name = "GameInfo")
    protected GameInfoType gameInfo;
    // Content, Video, Duration and CustomFields reuse the types found in FileFieldTypes. Changing
    // one of those types changes both file and game fields.
    @XmlElement(name = "Content")
    protected ContentType content;
    @XmlElement(name = "Video")
    protected VideoType video;
    @XmlElement(name = "CustomFields")
    protected CustomFieldsType customFields;

    /**
     * Gets the value of the assetClass property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAssetClass() {
        // An empty AssetClass element reads as an empty string, not null.
        return assetClass;
    }

    /**
     * Sets the value of the assetClass property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAssetClass(String value) {
        // Null leaves AssetClass out of the marshalled output.
        this.assetClass = value;
    }

    /**
     * Gets the value of the assetName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAssetName() {
        return assetName;
    }

    /**
     * Sets the value of the assetName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAssetName(String value) {
        this.assetName = value;
    }

    /**
     * Gets the value of the verb property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVerb() {
        return verb;
    }

    /**
     * Sets the value of the verb property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVerb(String value) {
        this.verb = value;
    }

    /**
     * Gets the value of the applicationInfo property.
     * 
     * @return
     *     possible object is
     *     {@link ApplicationInfoType }
     *     
     */
    public ApplicationInfoType getApplicationInfo() {
        return applicationInfo;
    }

    /**
     * Sets the value of the applicationInfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link ApplicationInfoType }
     *     
     */
    public void setApplicationInfo(ApplicationInfoType value) {
        this.applicationInfo = value;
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
     * Gets the value of the duration property.
     * 
     * @return
     *     possible object is
     *     {@link DurationType }
     *     
     */
    public DurationType getDuration() {
        return duration;
    }

    /**
     * Sets the value of the duration property.
     * 
     * @param value
     *     allowed object is
     *     {@link DurationType }
     *     
     */
    public void setDuration(DurationType value) {
        this.duration = value;
    }

    /**
     * Gets the value of the externalIdentifiers property.
     * 
     * @return
     *     possible object is
     *     {@link ExternalIdentifiersType }
     *     
     */
    public ExternalIdentifiersType getExternalIdentifiers() {
        // This returns the stored wrapper itself. Changes made through it show up on the next
        // marshal.
        return externalIdentifiers;
    }

    /**
     * Sets the value of the externalIdentifiers property.
     * 
     * @param value
     *     allowed object is
     *     {@link ExternalIdentifiersType }
     *     
     */
    public void setExternalIdentifiers(ExternalIdentifiersType value) {
        // Setting replaces the whole wrapper; entries added to the previous one are not carried
        // over. Null omits ExternalIdentifiers.
        this.externalIdentifiers = value;
    }

    /**
     * Gets the value of the identifier property.
     * 
     * @return
     *     possible object is
     *     {@link IdentifierType }
     *     
     */
    public IdentifierType getIdentifier() {
        return identifier;
    }

    /**
     * Sets the value of the identifier property.
     * 
     * @param value
     *     allowed object is
     *     {@link IdentifierType }
     *     
     */
    public void setIdentifier(IdentifierType value) {
        // Null omits Identifier. The ExternalIdentifiers list is not touched.
        this.identifier = value;
    }

    /**
     * Gets the value of the productInfo property.
     * 
     * @return
     *     possible object is
     *     {@link ProductInfoType }
     *     
     */
    public ProductInfoType getProductInfo() {
        return productInfo;
    }

    /**
     * Sets the value of the productInfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link ProductInfoType }
     *     
     */
    public void setProductInfo(ProductInfoType value) {
        this.productInfo = value;
    }

    /**
     * Gets the value of the providerInfo property.
     * 
     * @return
     *     possible object is
     *     {@link ProviderInfoType }
     *     
     */
    public ProviderInfoType getProviderInfo() {
        return providerInfo;
    }

    /**
     * Sets the value of the providerInfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link ProviderInfoType }
     *     
     */
    public void setProviderInfo(ProviderInfoType value) {
        this.providerInfo = value;
    }

    /**
     * Gets the value of the version property.
     * 
     * @return
     *     possible object is
     *     {@link VersionType }
     *     
     */
    public VersionType getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     * 
     * @param value
     *     allowed object is
     *     {@link VersionType }
     *     
     */
    public void setVersion(VersionType value) {
        this.version = value;
    }

    /**
     * Gets the value of the gameInfo property.
     * 
     * @return
     *     possible object is
     *     {@link GameInfoType }
     *     
     */
    public GameInfoType getGameInfo() {
        return gameInfo;
    }

    /**
     * Sets the value of the gameInfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link GameInfoType }
     *     
     */
    public void setGameInfo(GameInfoType value) {
        // Null omits GameInfo, which drops both Codec and ExecutionPlatform from the output.
        this.gameInfo = value;
    }

    /**
     * Gets the value of the content property.
     * 
     * @return
     *     possible object is
     *     {@link ContentType }
     *     
     */
    public ContentType getContent() {
        return content;
    }

    /**
     * Sets the value of the content property.
     * 
     * @param value
     *     allowed object is
     *     {@link ContentType }
     *     
     */
    public void setContent(ContentType value) {
        this.content = value;
    }

    /**
     * Gets the value of the video property.
     * 
     * @return
     *     possible object is
     *     {@link VideoType }
     *     
     */
    public VideoType getVideo() {
        return video;
    }

    /**
     * Sets the value of the video property.
     * 
     * @param value
     *     allowed object is
     *     {@link VideoType }
     *     
     */
    public void setVideo(VideoType value) {
        this.video = value;
    }

    /**
     * Gets the value of the customFields property.
     * 
     * @return
     *     possible object is
     *     {@link CustomFieldsType }
     *     
     */
    public CustomFieldsType getCustomFields() {
        // Returns null when CustomFields was absent. There is no second CustomFields-CL1_1 field
        // here, unlike FileFieldTypes.
        return customFields;
    }

    /**
     * Sets the value of the customFields property.
     * 
     * @param value
     *     allowed object is
     *     {@link CustomFieldsType }
     *     
     */
    public void setCustomFields(CustomFieldsType value) {
        this.customFields = value;
    }

}
