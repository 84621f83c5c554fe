/*
 * Converts content class entities to the JAXB model used for XML, and back again. On the way out,
 * createContentClassType stamps the version and walks metadata, then assets, then fields and their
 * options. On the way in, createContentClass walks the same tree in reverse through
 * createContentClassMetadata. Boolean flags are written as true or null, so JAXB leaves false
 * flags out of the XML. They are read back as the possibly null Boolean values that JAXB supplies.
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

/**
 *******************************************
 * Factory for operations with JAXB modules.
 * 
 *******************************************
 */
public class ContentClassJaxbFactory {
	/**
	 * Written on each outbound content class and metadata element and compared on input, where a
	 * mismatch only logs a warning.
	 */
	private static final String CONTENT_CLASS_VERSION = "3.1";
	
	private static Logger logger = Logger.getLogger(ContentClassJaxbFactory.class);

	/*** Entities -> JAXB ***/
	
	public ContentClassType createContentClassType(ContentClass cc) {
		ContentClassType type = new ContentClassType();
		type.setVersion(CONTENT_CLASS_VERSION);
		// The type is stored as its enum ordinal, which createContentClass maps back through its
		// switch.
		type.setType(cc.getType().ordinal());
		// Writes true or null rather than false, so a class that is not the default carries no
		// isDefault value in the XML.
		type.setIsDefault(cc.isDefault()?true:null);
		type.setName(cc.getName());
		type.setDescription(cc.getDescription());
		type.setUsage(cc.getSpecialUsage().toString());
		type.setMetadata(createMetadataType(cc.getMetadata()));		
		return type;		
	}

	public ContentClassType createContentClassTypeWithPartners(ContentClass cc, List<ContentClassPartner> partners) {
		ContentClassType type = createContentClassType(cc);
		// A null or empty partner list leaves the partners element unset instead of writing an
		// empty list.
		if(partners==null || partners.isEmpty()) {
			
			return type;
		}		
		type.setPartners(new ContentClassPartnerListType());
		List<ContentClassPartnerType> pTypeList = type.getPartners().getPartner();
		
		for (ContentClassPartner partner : partners) {
			ContentClassPartnerType pType = new ContentClassPartnerType();
			pType.setName(partner.getPartnerName());
			pType.setMetadata(createMetadataType(partner.getMetadata()));
			pTypeList.add(pType);
		}
		return type;		
	}	
	public MetadataType createMetadataType(ContentClassMetadata ccMetadata) {
		// ccMetadata is null - means we have no data for this class
		if (ccMetadata == null || ccMetadata.isEmpty()) return null;
		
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

	
	private AssetType createAssetType(ContentClassAsset asset) {
		AssetType at = new AssetType();
		at.setPath(asset.getPath());
		at.setIsHidden(asset.isDisabled()?true:null);
		at.setMin(asset.getMin());
		at.setMax(asset.getMax());
		at.setBatchMin(asset.getBatchMin());
		at.setBatchMax(asset.getBatchMax());
		at.setHideFileView(asset.isHideFileView()?true:null);
		at.setRequiresFile(asset.isRequiresFile()?true:null);
		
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

	
	private FieldType createFieldType(ContentClassField field) {
		FieldType ft = new FieldType();
		ft.setPath(field.getPath());
		ft.setValue(field.getDefaultValue());		
		if (field.getFieldType() != null) {
			// The field type is written with its enum toString and read back with valueOf, so a
			// round trip works only while these give the same name.
			ft.setFieldType(field.getFieldType().toString());
		}
		ft.setIsHidden(field.isDisabled()?true:null);
		ft.setHideInUI(field.hideInUIOnly()?true:null);
		ft.setIsLocked(field.isLocked()?true:null);
		ft.setIsRequired(field.isRequired()?true:null);
		ft.setIsAttribute(field.isAttribute()?true:null);
		ft.setIncludeInBatch(field.getIncludeInBatch()?true:null);
		ft.setMin(field.getMin());
		ft.setMax(field.getMax());
		ft.setIsAutofillable(field.isAutofillable()?true:null);
		ft.setAutofillProvider(field.getAutofillProvider());
		ft.setDisplayPattern(field.getDisplayPattern());

		List<ContentClassOption> options = field.getOptions();
		// The options element is created only when the field has at least one option; a null or
		// empty list leaves it out.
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
		// Disabled keys are written whenever the list is non-null, unlike options. An empty list
		// therefore still produces an empty disabledOptions element.
		if (field.getDisabledOptionKeys() != null) {
			DisabledOptionsType ot = new DisabledOptionsType();
			ot.getKey().addAll(field.getDisabledOptionKeys());
			ft.setDisabledOptions(ot);
		}
		return ft;
	}
	
	/*** JAXB -> Entities ***/
	
	public ContentClass createContentClass(ContentClassType type) {
		if (type == null) return null;
		// A version mismatch does not stop the conversion; the class is still built from whatever
		// values are present.
		if (!CONTENT_CLASS_VERSION.equals(type.getVersion())) {
			logger.warn("Wrong content class version. Expected " + CONTENT_CLASS_VERSION + ", but got " + type.getVersion());
		}
		
		ContentClass cc = new ContentClass();
		// Maps the stored ordinal back to a type. Any number outside 0 to 3, such as 7, reaches
		// the default branch and becomes Package.
		switch (type.getType()) {
		case 0:
			cc.setType(ContentClass.Type.Package);
			break;
		case 1:
			cc.setType(ContentClass.Type.Series);
			break;
		case 2:
			cc.setType(ContentClass.Type.Category);
			break;
		case 3:
			cc.setType(ContentClass.Type.Offer);
			break;
		default:
			cc.setType(ContentClass.Type.Package);
			break;
		}
		// A missing isDefault (null) reads as false. This matches the outbound side, which writes
		// false as null.
		cc.setDefault(type.isIsDefault()==null?false:type.isIsDefault());
		cc.setName(type.getName());
		cc.setDescription(type.getDescription());
		// Enum valueOf throws IllegalArgumentException for an unknown usage name and
		// NullPointerException when usage is absent. Either one aborts the whole conversion.
		cc.setSpecialUsage(ContentClass.SpecialUsage.valueOf(type.getUsage()));
		cc.setMetadata(createContentClassMetadata(type.getMetadata()));
		return cc;
	}


	/**
	 * Copies the partner name and converts the partner's metadata. Absent metadata leaves the
	 * partner's metadata null.
	 */
	public ContentClassPartner createContentClassPartner(ContentClassPartnerType type) {
		ContentClassPartner ccp = new ContentClassPartner();
		ccp.setPartnerName(type.getName());
		ccp.setMetadata(createContentClassMetadata(type.getMetadata()));
		return ccp;
	}
	
	
	public ContentClassMetadata createContentClassMetadata(MetadataType metadata) {
		// Null metadata yields null, but metadata with no assets yields an empty
		// ContentClassMetadata rather than null.
		if (metadata == null) return null;
		
		ContentClassMetadata assets = new ContentClassMetadata();
		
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


	private ContentClassAsset createContentClassAsset(AssetType assetType) {
		if (assetType == null) return null;
		ContentClassAsset asset = new ContentClassAsset(assetType.getPath());
		// This flag and the other Boolean flags below are passed on as read from JAXB, where an
		// absent value is null.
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

	
	private ContentClassField createContentClassField(FieldType fieldType) {
		if (fieldType == null) return null;
		ContentClassField field = new ContentClassField(fieldType.getPath());
		field.setDefaultValue(fieldType.getValue());		
		String type = fieldType.getFieldType();
		if (type != null) {
			// The same valueOf rule applies here: an unknown field type name throws
			// IllegalArgumentException, and a missing one leaves the field type unset.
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
		
		// Options are added in the order they appear in the XML. An options element with no option
		// entries adds none.
		if (fieldType.getOptions() != null) {
			List<OptionType> list = fieldType.getOptions().getOption();
			if (list != null && !list.isEmpty()) {
				for (OptionType optionType : list) {
					ContentClassOption option = new ContentClassOption(optionType.getValue(), optionType.getDisplayName());
					field.addOption(option);
				}
			}
		}		
		// Keys are copied only when a disabledOptions element was present in the input. An empty
		// element adds an empty key list.
		if (fieldType.getDisabledOptions() != null) {
			field.addDisabledOptionKeys(fieldType.getDisabledOptions().getKey());
		}
		
		return field;
	}
	
	
}
