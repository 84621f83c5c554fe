/*
 * Converts content class entities to and from the JAXB model objects that form their XML. The
 * create*Type methods walk the entity tree downward (class, then metadata, then assets, then
 * fields, then options) and build matching JAXB objects. The create* entity methods walk the
 * parsed JAXB tree back the same way. The two directions share only the version constant: it is
 * stamped on the class and metadata elements on write, and on read it is checked, with a warning,
 * on the class element. The factory keeps no per-call state, so one instance can serve any number
 * of conversions.
 */
package com.sysavio.content.contentclass.jaxb;

import com.sysavio.content.contentclass.entities.ContentClass;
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

import org.apache.log4j.Logger;

public class ContentClassJaxbFactory {

    /**
     * Written into both the class element and the metadata element. createContentClass compares
     * the class element's version with it but converts anyway on a mismatch, and the metadata
     * element's version is never checked on read.
     */
    private static final String        CONTENT_CLASS_VERSION = "3.1";

    private static Logger logger = Logger
            .getLogger(ContentClassJaxbFactory.class); 

    public ContentClassJaxbFactory() {
    }

    /**
     * Copies the top-level attributes and the default metadata only; partner overrides are added
     * by createContentClassTypeWithPartners. A null cc, type or special usage throws
     * NullPointerException here.
     */
    public ContentClassType createContentClassType(final ContentClass cc) {
        ContentClassType type = new ContentClassType();
        type.setVersion(CONTENT_CLASS_VERSION);
        // Stores the enum ordinal, so reordering or inserting constants in ContentClass.Type
        // changes what existing XML means; createContentClass reads it back with getTypeById.
        type.setType(cc.getType().ordinal());
        // Flags are written as true or null, never false, so a false flag leaves the attribute out
        // of the XML. createContentClass maps a missing isDefault back to false.
        type.setIsDefault(cc.isDefault() ? true : null);
        type.setName(cc.getName());
        type.setDescription(cc.getDescription());
        // Stored in the enum's string form and read back with SpecialUsage.valueOf, so for a round
        // trip this string must match a constant name.
        type.setUsage(cc.getSpecialUsage().toString());
        // Null or empty metadata yields null, so the class element then has no metadata child.
        type.setMetadata(createMetadataType(cc.getMetadata()));
       
        return type;
        
    }

    /** Create a JAXB element for a content class, with specified partner overrides
     * 
     * @param cc
     * @param partners
     * @return
     */
    public ContentClassType createContentClassTypeWithPartners(final ContentClass cc, final List<ContentClassPartner> partners) {
        ContentClassType type = createContentClassType(cc);

        // A null or empty list leaves the partners element unset, so the result is the same as
        // from createContentClassType.
        if (partners != null && !partners.isEmpty()) {
            type.setPartners(new ContentClassPartnerListType());
            List<ContentClassPartnerType> pTypeList = type.getPartners().getPartner();
                
            for (ContentClassPartner partner : partners) {
                ContentClassPartnerType pType = new ContentClassPartnerType();
                pType.setName(partner.getPartnerName());
                // Each partner carries its own metadata tree, converted like the class's; a
                // partner whose metadata is empty is written with no metadata element.
                pType.setMetadata(createMetadataType(partner.getMetadata()));
                
                pTypeList.add(pType);
            }
        }
        
        return type;
    }
    
    /** Create a JAXB element for content class metadata
     * 
     * @param ccMetadata
     * @return 
     */
    public MetadataType createMetadataType(final ContentClassMetadata ccMetadata) {
        // Empty metadata returns null just as null metadata does. On read,
        // createContentClassMetadata then gets null and returns null, so an empty metadata object
        // comes back as null, not as an empty one.
        if (ccMetadata == null || ccMetadata.isEmpty()) {
            return null;
        }
        
        MetadataType metadata = new MetadataType();
        metadata.setVersion(CONTENT_CLASS_VERSION);
        
        List<AssetType> assetTypes = metadata.getAsset();
        for (ContentClassAsset asset : ccMetadata.getAssetList()) {
            AssetType assetType = createAssetType(asset);
            if (assetType != null) {
                assetTypes.add(assetType);
            }
        }
        
        return metadata;
    }
    
    /**
     * Builds one asset element and its field elements in the collection's iteration order; a null
     * field collection yields an asset with no fields.
     */
    private AssetType createAssetType(final ContentClassAsset asset) {
        AssetType at = new AssetType();
        at.setPath(asset.getPath());
        // Same true-or-null rule as the class flags; the entity's disabled flag is written under
        // the hidden name and read back into setDisabled by createContentClassAsset.
        at.setIsHidden(asset.isDisabled() ? true : null);
        at.setMin(asset.getMin());
        at.setMax(asset.getMax());
        at.setBatchMin(asset.getBatchMin());
        at.setBatchMax(asset.getBatchMax());
        at.setHideFileView(asset.isHideFileView() ? true : null);
        at.setRequiresFile(asset.isRequiresFile() ? true : null);
        
        List<FieldType> fieldTypes = at.getField();
        Collection<ContentClassField> fields = asset.getFieldList();
        if (fields != null) {
            for (ContentClassField field : fields) {
                FieldType fieldType = createFieldType(field);
                if (fieldType != null) {
                    fieldTypes.add(fieldType);
                }
            }
        }
        
        return at;
    }

    /**
     * Copies one field with its option list and disabled option keys; every boolean flag follows
     * the true-or-null rule, so false flags are omitted.
     */
    private FieldType createFieldType(final ContentClassField field) {
        FieldType ft = new FieldType();
        ft.setPath(field.getPath());
        ft.setValue(field.getDefaultValue());
        // Stored by string form and parsed back with ContentClassField.FieldType.valueOf; a null
        // type simply omits the attribute.
        if (field.getFieldType() != null) {
            ft.setFieldType(field.getFieldType().toString());
        }
        ft.setIsHidden(field.isDisabled() ? true : null);
        // The entity's hideInUIOnly maps to the hideInUI attribute, and createContentClassField
        // maps it back to setHideInUIOnly.
        ft.setHideInUI(field.hideInUIOnly() ? true : null);
        ft.setIsLocked(field.isLocked() ? true : null);
        ft.setIsRequired(field.isRequired() ? true : null);
        ft.setIsAttribute(field.isAttribute() ? true : null);
        ft.setIncludeInBatch(field.getIncludeInBatch() ? true : null);
        ft.setMin(field.getMin());
        ft.setMax(field.getMax());
		ft.setIsAutofillable(field.isAutofillable() ? true : null);
		ft.setAutofillProvider(field.getAutofillProvider());
		ft.setDisplayPattern(field.getDisplayPattern());
        
        List<ContentClassOption> options = field.getOptions();
        // An empty list writes no options element, exactly like a null list.
        if (options != null && !options.isEmpty()) {
            OptionsType optionsType = new OptionsType();
            for (ContentClassOption option : options) {
                OptionType optionType = new OptionType();
                optionType.setValue(option.getValue());
                optionType.setDisplayName(option.getDisplayName());
                optionsType.getOption().add(optionType);
            }
            ft.setOptions(optionsType);
        }
       
        // Unlike options, a non-null but empty key list still writes an empty disabledOptions
        // element.
        if (field.getDisabledOptionKeys() != null) {
            DisabledOptionsType ot = new DisabledOptionsType();
            ot.getKey().addAll(field.getDisabledOptionKeys());
            ft.setDisabledOptions(ot);   
        }
        
        return ft;
    }

    /**
     * Rebuilds the entity from a parsed class element; a null element returns null. A missing
     * usage or one that names no constant makes SpecialUsage.valueOf throw, which the service's
     * unmarshal methods wrap.
     */
    public ContentClass createContentClass(final ContentClassType type) {
        if (type == null) {
            return null;
        }
        
        if (!CONTENT_CLASS_VERSION.equals(type.getVersion())) {
            logger.warn("Wrong content class version. Expected " + CONTENT_CLASS_VERSION + ", but got " + type.getVersion());
        }
        ContentClass cc = new ContentClass();
        // The ordinal written by createContentClassType; an unknown one falls back to Content.
        cc.setType(ContentClass.getTypeById(type.getType()));
        // A missing attribute means false, matching the true-or-null form that
        // createContentClassType writes.
        cc.setDefault(type.isIsDefault() == null ? false : type.isIsDefault());
        cc.setName(type.getName());
        cc.setDescription(type.getDescription());
        cc.setSpecialUsage(ContentClass.SpecialUsage.valueOf(type.getUsage()));
        
        // Any partners element is not read here; ContentClassJaxbService converts those separately
        // with createContentClassPartner.
        cc.setMetadata(createContentClassMetadata(type.getMetadata()));
        return cc;
    }

    /** Creates a partner override from JAXB type.
     * 
     * @param type
     * @return
     */
    public ContentClassPartner createContentClassPartner(final ContentClassPartnerType type) {
        // The partner element does not carry the content class name, so the service sets it after
        // this returns. A null type throws NullPointerException.
        ContentClassPartner ccp = new ContentClassPartner();
        ccp.setPartnerName(type.getName());
        ccp.setMetadata(createContentClassMetadata(type.getMetadata()));
        
        return ccp;
    }
    
    /** Creates content class metadata object from the JAXB element
     * 
     * @param metadata
     * @return
     */
    public ContentClassMetadata createContentClassMetadata(final MetadataType metadata) {
        // Null gives null, but an element that is present with no assets gives an empty metadata
        // object.
        if (metadata == null) {
            return null;
        }
        
        ContentClassMetadata assets  = new ContentClassMetadata();
        List<AssetType> assetTypes = metadata.getAsset();
        if (assetTypes != null) {
            for (AssetType assetType : assetTypes) {
                ContentClassAsset asset = createContentClassAsset(assetType);
                if (asset != null) {
                    assets.addAsset(asset);
                }
            }
        }

        return assets;
    }

    private ContentClassAsset createContentClassAsset(final AssetType assetType) {
        if (assetType == null) {
            return null;
        }
        
        ContentClassAsset asset = new ContentClassAsset(assetType.getPath());
        // The hidden attribute maps back to disabled, the inverse of createAssetType.
        asset.setDisabled(assetType.isIsHidden());
        asset.setMin(assetType.getMin());
        asset.setMax(assetType.getMax());
        asset.setBatchMin(assetType.getBatchMin());
        asset.setBatchMax(assetType.getBatchMax());
        asset.setHideFileView(assetType.isHideFileView());
        asset.setRequiresFile(assetType.isRequiresFile());

        List<FieldType> fieldTypes = assetType.getField();
        if (fieldTypes != null) {
            for (FieldType fieldType : fieldTypes) {
                ContentClassField field = createContentClassField(fieldType);
                if (field != null) {
                    asset.addField(field);
                }
            }
        }
        
        return asset;
    }

    private ContentClassField createContentClassField(final FieldType fieldType) {
        if (fieldType == null) {
            return null;
        }
        
        ContentClassField field = new ContentClassField(fieldType.getPath());
        
        field.setDefaultValue(fieldType.getValue());
        String type = fieldType.getFieldType();
        if (type != null) {
            // valueOf throws for a name that is not a FieldType constant, which fails the whole
            // conversion.
            field.setFieldType(ContentClassField.FieldType.valueOf(type));
        }
        field.setDisabled(fieldType.isIsHidden());
        field.setHideInUIOnly(fieldType.isHideInUI());
        field.setLocked(fieldType.isIsLocked());
        field.setRequired(fieldType.isIsRequired());
        field.setAttribute(fieldType.isIsAttribute());
               
        field.setMin(fieldType.getMin());
        field.setMax(fieldType.getMax());
        
        field.setIncludeInBatch(fieldType.isIncludeInBatch());
		field.setAutofillable(fieldType.isIsAutofillable());
		field.setAutofillProvider(fieldType.getAutofillProvider());
		field.setDisplayPattern(fieldType.getDisplayPattern());

		// Options are added in XML order through addOption.
		if (fieldType.getOptions() != null) {
			List<OptionType> list = fieldType.getOptions().getOption();
			if (list != null && !list.isEmpty()) {
				for (OptionType optionType : list) {
					ContentClassOption option = new ContentClassOption(
							optionType.getValue(), optionType.getDisplayName());
					field.addOption(option);
				}
			}
		}
		// The element's whole key list is passed at once; an empty disabledOptions element passes
		// an empty list.
		if (fieldType.getDisabledOptions() != null) {
			field.addDisabledOptionKeys(fieldType.getDisabledOptions().getKey());
		}
        
        return field;
    }
}
