/*
 * Holds the descriptive fields of one season as an object bound by JAXB. The XML reader fills the
 * protected fields directly, and the same fields are written back out. The getters and setters
 * only give program code access to those values. The empty propOrder leaves the child elements in
 * no fixed sequence, so any input order maps onto the same fields. SeasonType carries one of these
 * under its Fields element.
 */
package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SeasonFieldTypes", propOrder = {

})
public class SeasonFieldTypes {

    // Field access means JAXB reads and writes these annotated fields itself, not the accessors.
    // Renaming a field is therefore harmless, but changing an element name changes which XML it
    // matches.
    @XmlElement(name = "AssetClass")
    protected String assetClass;
    @XmlElement(name = "AssetName")
    protected String assetName;
    @XmlElement(name = "Content")
    protected ContentType content;
    @XmlElement(name = "Description")
    protected DescriptionType description;
    @XmlElement(name = "ProductInfo")
    protected ProductInfoType productInfo;
    @XmlElement(name = "ProviderInfo")
    protected ProviderInfoType providerInfo;
    @XmlElement(name = "SeasonID")
    protected IdentifierType seasonID;
    @XmlElement(name = "ExternalIdentifiers")
    protected ExternalIdentifiersType externalIdentifiers;
    // Sources wraps the list of SourceType entries, and this field stays null when the element is
    // absent.
    @XmlElement(name = "Sources")
    protected SourcesType sources;
    @XmlElement(name = "CustomFields")
    protected CustomFieldsType customFields;
    // The hyphenated element CustomFields-CL1_1 binds to its own field of the same
    // CustomFieldsType as CustomFields. The two blocks are read and written independently, so
    // setting one leaves the other untouched.
    @XmlElement(name = "CustomFields-CL1_1")
    protected CustomFieldsType customFieldsCL11;


    public String getAssetClass() {
        return assetClass;
    }


    public void setAssetClass(String value) {
        this.assetClass = value;
    }


    public String getAssetName() {
        return assetName;
    }


    public void setAssetName(String value) {
        this.assetName = value;
    }


    public ContentType getContent() {
        return content;
    }


    public void setContent(ContentType value) {
        this.content = value;
    }


    public DescriptionType getDescription() {
        return description;
    }


    public void setDescription(DescriptionType value) {
        this.description = value;
    }


    public ProductInfoType getProductInfo() {
        return productInfo;
    }


    public void setProductInfo(ProductInfoType value) {
        this.productInfo = value;
    }


    public ProviderInfoType getProviderInfo() {
        return providerInfo;
    }


    public void setProviderInfo(ProviderInfoType value) {
        this.providerInfo = value;
    }


    public IdentifierType getSeasonID() {
        return seasonID;
    }


    public void setSeasonID(IdentifierType value) {
        this.seasonID = value;
    }


    public ExternalIdentifiersType getExternalIdentifiers() {
        return externalIdentifiers;
    }


    public void setExternalIdentifiers(ExternalIdentifiersType value) {
        this.externalIdentifiers = value;
    }


    public SourcesType getSources() {
        return sources;
    }


    public void setSources(SourcesType value) {
        this.sources = value;
    }


    public CustomFieldsType getCustomFields() {
        return customFields;
    }


    public void setCustomFields(CustomFieldsType value) {
        this.customFields = value;
    }


    public CustomFieldsType getCustomFieldsCL11() {
        return customFieldsCL11;
    }


    // Storing null clears the CL1_1 block, so no such element is written on output.
    public void setCustomFieldsCL11(CustomFieldsType value) {
        this.customFieldsCL11 = value;
    }

}
