/*
 * Translates content class domain objects to and from the generated JAXB model types used for XML.
 * The write path starts at createContentClassType or createContentClassTypeWithPartners. These
 * call createMetadataType, which builds an AssetType for each asset and a FieldType for each
 * field, with its options and disabled option keys. The read path mirrors this, from
 * createContentClass or createContentClassPartner down through createContentClassMetadata,
 * createContentClassAsset and createContentClassField. Boolean flags are always written as TRUE or
 * null, never FALSE, and the factory keeps no state between calls.
 */
package com.sysavio.content.contentclass.jaxb;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClass.SpecialUsage;
import com.sysavio.content.contentclass.entities.ContentClass.Type;
import com.sysavio.content.contentclass.entities.ContentClassAsset;
import com.sysavio.content.contentclass.entities.ContentClassField;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.content.contentclass.entities.ContentClassOption;
import com.sysavio.content.contentclass.entities.ContentClassPartner;
import com.sysavio.content.contentclass.jaxb.model.AssetType;
import com.sysavio.content.contentclass.jaxb.model.ContentClassPartnerListType;
import com.sysavio.content.contentclass.jaxb.model.ContentClassPartnerType;
import com.sysavio.content.contentclass.jaxb.model.ContentClassType;
import com.sysavio.content.contentclass.jaxb.model.DisabledOptionsType;
import com.sysavio.content.contentclass.jaxb.model.FieldType;
import com.sysavio.content.contentclass.jaxb.model.MetadataType;
import com.sysavio.content.contentclass.jaxb.model.OptionType;
import com.sysavio.content.contentclass.jaxb.model.OptionsType;

import java.util.Collection;
import java.util.List;

public class ContentClassJaxbFactory {

    /**
     * Version stamped on each written ContentClassType and MetadataType. The read path copies
     * whatever version the XML carries instead of this constant.
     */
    public final static String CONTENT_CLASS_VERSION = "2.5";

    /**
     * Type is written as its ordinal and usage as its string form. createContentClass reads these
     * back with an integer switch and SpecialUsage.valueOf. Partners are not included here.
     */
    public ContentClassType createContentClassType(ContentClass cc) {
        ContentClassType ccType = new ContentClassType();
        ccType.setVersion(CONTENT_CLASS_VERSION);
        ccType.setType(cc.getType().ordinal());
        // A non-default class leaves isDefault null rather than FALSE, and createContentClass
        // treats null as false.
        ccType.setIsDefault(cc.isDefault() ? Boolean.TRUE : null);
        ccType.setName(cc.getName());
        ccType.setDescription(cc.getDescription());
        ccType.setUsage(cc.getSpecialUsage().toString());
        // Null or empty metadata sets a null metadata property.
        ccType.setMetadata(createMetadataType(cc.getMetadata()));
        return ccType;
    }
    
    /**
     * Partner entries carry only a name and metadata. Neither the content class id nor the partner
     * id is written.
     */
    public ContentClassType createContentClassTypeWithPartners(ContentClass cc, List<ContentClassPartner> list) {
        // Populate a ContentClassType per the content class.
        ContentClassType ccType = createContentClassType(cc);
        // Create a ContentClassPartnerListType for the list of ContentClassPartners within the ContentClass.
        // Leave as a null member of ccType if the content class does not have a non-empty list of partners.
        if (list != null && !list.isEmpty()) {
            ccType.setPartners(new ContentClassPartnerListType());
            List<ContentClassPartnerType> partnerList = ccType.getPartners().getPartner();
            for (ContentClassPartner partner : list) {
                // Make a ContentClassPartnerType for each ContentClassPartner.
                ContentClassPartnerType ccPartnerType = new ContentClassPartnerType();
                // Populate the ContentClassPartnerType from the given partner.
                ccPartnerType.setName(partner.getPartnerName());
                // Partner metadata goes through the same createMetadataType, so empty partner
                // metadata also becomes null.
                ccPartnerType.setMetadata(createMetadataType(partner.getMetadata()));
                // Add ccPartnerType to the list.
                partnerList.add(ccPartnerType);
            }
        }
        return ccType;
    }

    /**
     * Returns null, not an empty MetadataType, when metadata is null or empty. Otherwise assets
     * are converted in list order.
     */
    public MetadataType createMetadataType(ContentClassMetadata metadata) {
        if (metadata == null || metadata.isEmpty()) {
            return null;
        }
        MetadataType metaType = new MetadataType();
        metaType.setVersion(CONTENT_CLASS_VERSION);
        // The JAXB-generated getter returns the live list held by metaType, so adding to it fills
        // the model.
        List<AssetType> assetTypeList = metaType.getAsset();
        for (ContentClassAsset asset : metadata.getAssetList()) {
            AssetType assetType = createAssetType(asset);
            if (assetType != null) {
                assetTypeList.add(assetType);
            }
        }
        return metaType;
    }

    /**
     * Copies the asset limits as they are and turns the three flags into TRUE or null. Fields are
     * copied in iteration order when the field list is non-null.
     */
    private AssetType createAssetType(ContentClassAsset asset) {
        AssetType assetType = new AssetType();
        assetType.setPath(asset.getPath());
        assetType.setIsHidden(asset.isDisabled() ? Boolean.TRUE : null);
        assetType.setMin(asset.getMin());
        assetType.setMax(asset.getMax());
        assetType.setBatchMin(asset.getBatchMin());
        assetType.setBatchMax(asset.getBatchMax());
        assetType.setHideFileView(asset.isHideFileView() ? Boolean.TRUE : null);
        assetType.setRequiresFile(asset.isRequiresFile() ? Boolean.TRUE : null);

        List<FieldType> fieldTypeList = assetType.getField();
        Collection<ContentClassField> fieldList = asset.getFieldList();
        if (fieldList != null) {
            for (ContentClassField field : fieldList) {
                FieldType fieldType = createFieldType(field);
                if (fieldType != null) {
                    fieldTypeList.add(fieldType);
                }
            }
        }
        return assetType;
    }

    private FieldType createFieldType(ContentClassField field) {
        FieldType fieldType = new FieldType();
        fieldType.setPath(field.getPath());
        fieldType.setValue(field.getDefaultValue());
        fieldType.setIsHidden(field.isDisabled() ? Boolean.TRUE : null);
        fieldType.setIsLocked(field.isLocked() ? Boolean.TRUE : null);
        fieldType.setIsRequired(field.isRequired() ? Boolean.TRUE : null);
        fieldType.setIsAttribute(field.isAttribute() ? Boolean.TRUE : null);
        fieldType.setIncludeInBatch(field.getIncludeInBatch() ? Boolean.TRUE : null);
        fieldType.setMin(field.getMin());
        fieldType.setMax(field.getMax());
        fieldType.setIsAutofillable(field.isAutofillable() ? Boolean.TRUE : null);
        fieldType.setAutofillProvider(field.getAutofillProvider());
        fieldType.setDisplayPattern(field.getDisplayPattern());

        List<ContentClassOption> fieldOptionList = field.getOptions();
        // An options element is built only for a non-empty list, so an empty list and a null list
        // both write no options.
        if (fieldOptionList != null && !fieldOptionList.isEmpty()) {
            OptionsType optionsType = new OptionsType();
            for (ContentClassOption option : fieldOptionList) {
                OptionType optionType = new OptionType();
                optionType.setValue(option.getValue());
                optionType.setDisplayName(option.getDisplayName());
                optionsType.getOption().add(optionType);
            }
            fieldType.setOptions(optionsType);
        }
        // Unlike options, disabled keys are written whenever the collection is non-null, so an
        // empty collection still gives an empty DisabledOptionsType.
        if (field.getDisabledOptionKeys() != null) {
            DisabledOptionsType disabledOptionsType = new DisabledOptionsType();
            disabledOptionsType.getKey().addAll(field.getDisabledOptionKeys());
            fieldType.setDisabledOptions(disabledOptionsType);
        }
        return fieldType;
    }
    
    /**
     * Returns null for null input. Otherwise the class takes its version from the XML rather than
     * from CONTENT_CLASS_VERSION.
     */
    public ContentClass createContentClass(ContentClassType ccType) {
        if (ccType == null) {
            return null;
        }
        ContentClass cc = new ContentClass();
        cc.setVersion(ccType.getVersion());
        // A missing type, or any code other than 1 or 2 (including 0), maps to Package. For
        // example, 2 gives Category.
        Integer ccInt = ccType.getType();
        if (ccInt == null) {
			cc.setType(Type.Package);
		} else if (ccInt == 1) {
			cc.setType(Type.Series);
		} else if (ccInt == 2) {
			cc.setType(Type.Category);
		} else {
			cc.setType(Type.Package);
		}
        // An absent isDefault flag counts as false.
        cc.setDefault(ccType.isIsDefault() == null ? false : ccType.isIsDefault());
        cc.setName(ccType.getName());
        cc.setDescription(ccType.getDescription());
        // valueOf needs the exact constant name. An unknown usage string throws
        // IllegalArgumentException and a missing one throws NullPointerException;
        // ContentClassJaxbService wraps both in ContentClassPersistenceException.
        cc.setSpecialUsage(SpecialUsage.valueOf(ccType.getUsage()));
        cc.setMetadata(createContentClassMetadata(ccType.getMetadata()));
        return cc;
    }

    /**
     * Restores only the name and metadata. ContentClassJaxbService sets the owning class name
     * afterwards when it unmarshals partners.
     */
    public ContentClassPartner createContentClassPartner(ContentClassPartnerType partnerType) {
        ContentClassPartner partner = new ContentClassPartner();
        partner.setPartnerName(partnerType.getName());
        partner.setMetadata(createContentClassMetadata(partnerType.getMetadata()));
        return partner;
    }
    
    /**
     * A null metadata element gives null, but a present element with no assets gives an empty
     * ContentClassMetadata carrying the XML version.
     */
    public ContentClassMetadata createContentClassMetadata(MetadataType metaType) {
        if (metaType == null) {
            return null;
        }
        ContentClassMetadata metadata = new ContentClassMetadata();
        metadata.setVersion(metaType.getVersion());
        
        List<AssetType> assetList = metaType.getAsset();
        if (assetList != null) {
            for (AssetType assetType : assetList) {
                ContentClassAsset asset = createContentClassAsset(assetType);
                if (asset != null) {
                    metadata.addAsset(asset);
                }
            }
        }
        return metadata;
    }

    private ContentClassAsset createContentClassAsset(AssetType assetType) {
        if (assetType == null) {
            return null;
        }
        // The path goes to the constructor and the limits and flags are copied directly. Fields
        // are then added in document order, and null entries are skipped.
        ContentClassAsset asset = new ContentClassAsset(assetType.getPath());
        asset.setDisabled(assetType.isIsHidden());
        asset.setMin(assetType.getMin());
        asset.setMax(assetType.getMax());
        asset.setBatchMin(assetType.getBatchMin());
        asset.setBatchMax(assetType.getBatchMax());
        asset.setHideFileView(assetType.isHideFileView());
        asset.setRequiresFile(assetType.isRequiresFile());

        List<FieldType> fieldTypeList = assetType.getField();
        if (fieldTypeList != null) {
            for (FieldType fieldType : fieldTypeList) {
                ContentClassField field = createContentClassField(fieldType);
                if (field != null) {
                    asset.addField(field);
                }
            }
        }
        return asset;
    }

    /**
     * Mirrors createFieldType: scalar properties are copied directly, and options are rebuilt as
     * value and display-name pairs in document order. Disabled keys are added only when their
     * element is present.
     */
    private ContentClassField createContentClassField(FieldType fieldType) {
        if (fieldType == null) {
            return null;
        }
        ContentClassField field = new ContentClassField(fieldType.getPath());
        field.setDefaultValue(fieldType.getValue());
        field.setDisabled(fieldType.isIsHidden());
        field.setLocked(fieldType.isIsLocked());
        field.setRequired(fieldType.isIsRequired());
        field.setAttribute(fieldType.isIsAttribute());
        field.setMin(fieldType.getMin());
        field.setMax(fieldType.getMax());
        field.setIncludeInBatch(fieldType.isIncludeInBatch());
        field.setAutofillable(fieldType.isIsAutofillable());
        field.setAutofillProvider(fieldType.getAutofillProvider());
        field.setDisplayPattern(fieldType.getDisplayPattern());
        
        if (fieldType.getOptions() != null) {
            List<OptionType> optionList = fieldType.getOptions().getOption();
            if (optionList != null && !optionList.isEmpty()) {
                for (OptionType option : optionList) {
                    field.addOption(new ContentClassOption(option.getValue(), option.getDisplayName()));
                }
            }
        }
        if (fieldType.getDisabledOptions() != null) {
            field.addDisabledOptionKeys(fieldType.getDisabledOptions().getKey());
        }
        
        return field;
    }

}
