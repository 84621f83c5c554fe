/*
 * JAXB registry for the content class model. It gives a no-argument factory method for each bound
 * type and wraps ContentClassType and MetadataType as the top-level contentClass and metadata
 * elements. A JAXB context built from this class can use those declarations to unmarshal documents
 * whose root is either element.
 */
package com.sysavio.content.contentclass.jaxb.model;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    /**
     * Both names use the empty namespace, so the root elements must carry no namespace for these
     * declarations to match.
     */
    private static final QName _ContentClass_QNAME = new QName("", "contentClass");
    private static final QName _Metadata_QNAME = new QName("", "metadata");

    public ObjectFactory() {
    }

    /**
     * Each create method just returns a new empty instance; the lists inside are created later by
     * their lazy getters.
     */
    public ContentClassPartnerListType createContentClassPartnerListType() {
        return new ContentClassPartnerListType();
    }

    public OptionsType createOptionsType() {
        return new OptionsType();
    }

    public ContentClassType createContentClassType() {
        return new ContentClassType();
    }

    public DisabledOptionsType createDisabledOptionsType() {
        return new DisabledOptionsType();
    }

    public ContentClassPartnerType createContentClassPartnerType() {
        return new ContentClassPartnerType();
    }

    public OptionType createOptionType() {
        return new OptionType();
    }

    public AssetType createAssetType() {
        return new AssetType();
    }

    public FieldType createFieldType() {
        return new FieldType();
    }

    public MetadataType createMetadataType() {
        return new MetadataType();
    }

    /**
     * Wraps a ContentClassType as a contentClass root element; the null scope argument makes it a
     * global declaration.
     */
    @XmlElementDecl(namespace = "", name = "contentClass")
    public JAXBElement<ContentClassType> createContentClass(ContentClassType value) {
        return new JAXBElement<ContentClassType>(_ContentClass_QNAME, ContentClassType.class, null, value);
    }

    /**
     * Same for metadata, so a MetadataType can also be marshalled or unmarshalled as a document
     * root.
     */
    @XmlElementDecl(namespace = "", name = "metadata")
    public JAXBElement<MetadataType> createMetadata(MetadataType value) {
        return new JAXBElement<MetadataType>(_Metadata_QNAME, MetadataType.class, null, value);
    }

}
