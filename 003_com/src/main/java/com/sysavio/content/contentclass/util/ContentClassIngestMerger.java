package com.sysavio.content.contentclass.util;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassAsset;
import com.sysavio.content.contentclass.entities.ContentClassField;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.content.contentclass.entities.ContentClassPartner;

import java.util.Collection;

/**
 * This class merges the metadata definitions of a ContentClass and a Partner into a single definition.
 *
 */
public class ContentClassIngestMerger
{
	/**
	 * Given a ContentClass version (values for this CC) and Partner version (values for this partner), this will merge together the two 
	 * metadata structures into a single set.
	 *   Assets found in both are merged at the field level. Assets found in only one of them are added as they are.
	 * Provider name and id fields are then added to every asset.
	 * @param cc The content class to obtain the metadata from.
	 * @param ccp The partner/content class association to obtain the metadata from.
	 * @return The merged ContentClassMetadata.
	 */
	public ContentClassMetadata mergeMetadata(ContentClass cc, ContentClassPartner ccp)
	{
		// Either side may be null, and a null side contributes no assets. The result is never
		// null: with both sides null it is an empty metadata object.
		ContentClassMetadata contentClassMetadata = (cc == null) ? null : cc.getMetadata();
		ContentClassMetadata partnerMetadata = (ccp == null) ? null : ccp.getMetadata();

		ContentClassMetadata newMetadata = new ContentClassMetadata();
		
		// Assets are matched by path. This pass handles assets present in both sets as well as
		// partner-only assets.
		if (partnerMetadata != null)
		{
			Collection<ContentClassAsset> pAssets = partnerMetadata.getAssetList();
			if (pAssets != null)
			{
				for (ContentClassAsset pAsset : pAssets)
				{
					ContentClassAsset ccAsset = contentClassMetadata == null ? null : contentClassMetadata.getAsset(pAsset.getPath());
					if (ccAsset != null)
					{
						// need to merge this asset, not just take the content class definition
						ContentClassAsset mergedAsset = mergeAssets(ccAsset, pAsset);
						newMetadata.addAsset(mergedAsset);
					}
					else
					{
						// content class does not have this asset definition, add a copy of the partner's
						newMetadata.addAsset(pAsset.createCopy());
					}
				}
			}
		}			

		if (contentClassMetadata != null)
		{
			// now loop through content class metadata and add any assets not found in partnerMetadata
			Collection<ContentClassAsset> ccAssets = contentClassMetadata.getAssetList();
			if (ccAssets != null)
			{
				for (ContentClassAsset ccAsset : ccAssets)
				{
					// Assets found in both sets were already merged above and are skipped here, so
					// each path is added once.
					ContentClassAsset pAsset = partnerMetadata == null ? null : partnerMetadata.getAsset(ccAsset.getPath());
					if (pAsset == null)
					{
						// partner does not have this asset path definition, add a copy of it
						newMetadata.addAsset(ccAsset.createCopy());
					}
				}
			}
		}
		
		addProviders(newMetadata, ccp);
		
		return (newMetadata);
	}
	
	/**
	 * Adds the provider name and provider id fields (with the partner values as defaults) to every asset of the metadata.
	 * @param metadata The metadata to add the fields to.
	 * @param ccp The partner/content class association to obtain the provider values from.
	 */
	private void addProviders(ContentClassMetadata metadata, ContentClassPartner ccp)
	{
		if (metadata == null)
		{
			return;
		}

		Collection<ContentClassAsset> assets = metadata.getAssetList();
		if (assets == null || assets.isEmpty())
		{
			return;
		}
		
		// A null partner still gets provider fields added, with null default values.
		String providerName = (ccp == null) ? null : ccp.getPartnerName();
		String providerId = (ccp == null) ? null : ccp.getProviderId();
		
		for (ContentClassAsset asset : assets)
		{
			// Each parent element is added before its child: ProviderInfo, then Name, then
			// Identifier, then Id.
			asset.addFieldAndParents(new ContentClassField("/Fields/ProviderInfo"));
			ContentClassField field = new ContentClassField(ContentClassTitleBuilder.PATH_PROVIDER_NAME);
			field.setDefaultValue(providerName);
			asset.addFieldAndParents(field);
			asset.addFieldAndParents(new ContentClassField("/Fields/ProviderInfo/Identifier"));
			field = new ContentClassField(ContentClassTitleBuilder.PATH_PROVIDER_ID);
			field.setDefaultValue(providerId);
			asset.addFieldAndParents(field);
		}
	}

	/**
	 * Since we utilize same element paths, only merge at the field level.
	 * @param contentClassAsset The content class asset definition.
	 * @param partnerAsset The partner asset definition.
	 * @return The merged asset.
	 */
	private ContentClassAsset mergeAssets(ContentClassAsset contentClassAsset, ContentClassAsset partnerAsset)
	{
		if (contentClassAsset == null)
		{
			return (null);
		}
		if (partnerAsset == null)
		{
			return (contentClassAsset);
		}	
		
    	// The copy starts with no fields, so the two loops below add each field path exactly once.
    	ContentClassAsset newAsset = contentClassAsset.createCopyWithoutFields();
    	
    	// merge fields
		Collection<ContentClassField> pFields = partnerAsset.getFieldList();
		if (pFields != null)
		{
			for (ContentClassField pField : pFields)
			{
				// A field found on both sides is merged. A field found only in the partner asset
				// is added as it is.
				ContentClassField ccField = contentClassAsset.getField(pField.getPath());
				if (ccField != null)
				{
					// merge the fields
		    		ContentClassField mergedField = mergeFields(ccField, pField);
					newAsset.addFieldAndParents(mergedField);
				}
				else
					newAsset.addFieldAndParents(pField);
			}
		}
    	
		Collection<ContentClassField> ccFields = contentClassAsset.getFieldList();
		if (ccFields != null)
		{
			for (ContentClassField ccField : ccFields)
			{
				// Fields present in both assets were merged in the first loop and are skipped
				// here.
				ContentClassField pField = partnerAsset.getField(ccField.getPath());
				if (pField == null)
					newAsset.addFieldAndParents(ccField);
			}
		}
    	
    	return (newAsset);
	}

	/**
	 * Since we are merging two definitions of the same field, this merge is as follows:
	 * 1) start from a copy of the content class field
	 * 2) use the defaultValue from the partner definition, if it has one
	 * 3) use the locked value if either of them is locked
	 * 4) combine the disabled lists.
	 * @param contentClassField The content class field definition.
	 * @param partnerField The partner field definition.
	 * @return The merged field.
	 */
	private ContentClassField mergeFields(ContentClassField contentClassField, ContentClassField partnerField)
	{
		if (contentClassField == null)
			return (null);
		if (contentClassField != null && partnerField == null)
			return (contentClassField);
		
		ContentClassField newField = new ContentClassField(contentClassField);
		
		// The partner default replaces the content class default only when the partner default is
		// non-null.
		if (partnerField.getDefaultValue() != null)
		{
			newField.setDefaultValue(partnerField.getDefaultValue());
		}
		
		// if either are locked, the new field is locked
		boolean isLocked = (contentClassField.isLocked()) ? true : partnerField.isLocked();
		newField.setLocked(isLocked);
		
		// The partner's disabled option keys are added to those of the merged field.
		newField.addDisabledOptionKeys(partnerField.getDisabledOptionKeys());

		return (newField);
	}
}
