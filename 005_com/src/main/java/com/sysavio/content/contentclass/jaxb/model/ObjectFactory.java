package com.sysavio.content.contentclass.jaxb.model;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Factory for creating content class entities.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Empty namespace URI: the root elements are unqualified, so documents must use contentClass
     * and metadata with no namespace.
     */
    private final static QName _ContentClass_QNAME = new QName("", "contentClass");
    private final static QName _Metadata_QNAME = new QName("", "metadata");

    /**
     * Create a new ObjectFactory.
     */
    public ObjectFactory() {
    }

    /**
     * Create a ContentClassPartnerListType.
     * 
     * @return the partner list type.
     */
    public ContentClassPartnerListType createContentClassPartnerListType() {
        // JAXB uses these no-argument factory methods to create instances during unmarshalling;
        // each returns a fresh, empty object.
        return new ContentClassPartnerListType();
    }

    /**
     * Create an options type.
     * 
     * @return the Options type.
     */
    public OptionsType createOptionsType() {
        return new OptionsType();
    }

    /**
     * Create a ContentClassType.
     * 
     * @return the ContentClassType.
     */
    public ContentClassType createContentClassType() {
        return new ContentClassType();
    }

    /**
     * Create a DisabledOptionsType.
     * 
     * @return the DisabledOptionsType.
     */
    public DisabledOptionsType createDisabledOptionsType() {
        return new DisabledOptionsType();
    }

    /**
     * Create a ContentClassPartnerType.
     * 
     * @return the ContentClassPartnerType.
     */
    public ContentClassPartnerType createContentClassPartnerType() {
        return new ContentClassPartnerType();
    }

    /**
     * Create an OptionType.
     * 
     * @return the OptionType.
     */
    public OptionType createOptionType() {
        return new OptionType();
    }

    /**
     * Create an AssetType.
     * 
     * @return the asset type.
     */
    public AssetType createAssetType() {
        return new AssetType();
    }

    /**
     * Create a FieldType.
     * 
     * @return the field type.
     */
    public FieldType createFieldType() {
        return new FieldType();
    }

    /**
     * Create a MetadataType.
     * 
     * @return the metadata type.
     */
    public MetadataType createMetadataType() {
        return new MetadataType();
    }

    /**
     * Create a ContentClassType qualified.
     * 
     * @param value the ContentClassType to qualify.
     * @return the qualified ContentClassType.
     */
    @XmlElementDecl(namespace = "", name = "contentClass")
    public JAXBElement<ContentClassType> createContentClass(ContentClassType value) {
        // Wraps the value so it can be marshalled as a contentClass root element, since
        // ContentClassType has no @XmlRootElement; the null scope makes it a global element.
        return new JAXBElement<ContentClassType>(_ContentClass_QNAME, ContentClassType.class, null, value);
    }

    /**
     * Create a MetadataType qualified.
     * 
     * @param value the MetadataType to qualify.
     * @return the qualified MetadataType.
     */
    @XmlElementDecl(namespace = "", name = "metadata")
    public JAXBElement<MetadataType> createMetadata(MetadataType value) {
        // Same wrapping for a standalone metadata root element.
        return new JAXBElement<MetadataType>(_Metadata_QNAME, MetadataType.class, null, value);
    }

}
