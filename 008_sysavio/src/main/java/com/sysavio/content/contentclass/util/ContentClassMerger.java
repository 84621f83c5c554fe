package com.sysavio.content.contentclass.util;

import com.sysavio.content.contentclass.entities.ContentClassAsset;
import com.sysavio.content.contentclass.entities.ContentClassField;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;

import java.util.Collection;

/**
 * A class used to merge ContentClass metadata
 */
public class ContentClassMerger 
{
	/**
	 * Assets are matched by path; for matching paths the result is merged with cc2 taking
	 * priority, and assets found in only one input are copied as they are. Either input may be
	 * null.
	 */
	public ContentClassMetadata mergeMetadata(ContentClassMetadata cc1, ContentClassMetadata cc2)
	{
		ContentClassMetadata metadata = new ContentClassMetadata();
		
		// add everything in cc2, merging with cc1 where necessary
		if (cc2 != null && cc2.getAssetList() != null)
		{
			// cc2 assets are added first, so they come before cc1-only assets in the result.
			for (ContentClassAsset cc2Asset : (Collection<ContentClassAsset>) cc2.getAssetList())
			{
				ContentClassAsset cc1Asset = cc1 == null ? null : cc1.getAsset(cc2Asset.getPath());
				
				// get the merged asset
				if (cc1Asset != null)
				{
					metadata.addAsset(mergeAssets(cc1Asset, cc2Asset));
				}
				else
				{
					// The asset is added as is rather than copied, so the result shares objects
					// with the inputs.
					metadata.addAsset(cc2Asset);
				}
			}
		}
		
		// add everything in cc1 that wasn't merged above
		if (cc1 != null && cc1.getAssetList() != null)
		{
			for (ContentClassAsset cc1Asset : (Collection<ContentClassAsset>) cc1.getAssetList())
			{
				ContentClassAsset cc2Asset = cc2 == null ? null : cc2.getAsset(cc1Asset.getPath());
				
				// add only if cc2 doesn't have it
				if (cc2Asset == null)
				{
					metadata.addAsset(cc1Asset);
				}
			}
		}
		
		return metadata;
	}
	
	private ContentClassAsset mergeAssets(ContentClassAsset cc1Asset, ContentClassAsset cc2Asset)
	{
		// handle null cases
		if (cc1Asset == null && cc2Asset == null) 
			return null;
		else if (cc1Asset == null && cc2Asset != null) 
			return cc2Asset;
		else if (cc1Asset != null && cc2Asset == null) 
			return cc1Asset;
		
		// A new asset is built so that neither input is changed by the merge.
		ContentClassAsset mergedAsset = new ContentClassAsset(cc1Asset.getPath());
		
		// add everything in cc2Asset, merging with cc1 where necessary
		if (cc2Asset.getFieldList() != null)
		{
			for (ContentClassField cc2Field : (Collection<ContentClassField>) cc2Asset.getFieldList())
			{
				ContentClassField cc1Field = cc1Asset.getField(cc2Field.getPath());
				
				// get the merged field
				if (cc1Field != null)
				{
					mergedAsset.addField(mergeFields(cc1Field, cc2Field));
				}
				else
				{
					mergedAsset.addField(cc2Field);
				}
			}
		}
		
		// add everything in cc1Asset that wasn't merged above
		if (cc1Asset.getFieldList() != null)
		{
			// Only fields missing from cc2Asset are added here, so matched fields are not added
			// twice.
			for (ContentClassField cc1Field : (Collection<ContentClassField>) cc1Asset.getFieldList())
			{
				ContentClassField cc2Field = cc2Asset.getField(cc1Field.getPath());
				
				// add only if cc2Field doesn't have it
				if (cc2Field == null)
				{
					mergedAsset.addField(cc1Field);
				}
			}
		}
		
		return mergedAsset;
	}
	
	private ContentClassField mergeFields(ContentClassField cc1Field, ContentClassField cc2Field)
	{
		// handle null cases
		if (cc1Field == null && cc2Field == null) 
			return null;
		else if (cc1Field == null && cc2Field != null) 
			return cc2Field;
		else if (cc1Field != null && cc2Field == null) 
			return cc1Field;
		
		// Only called with two non-null fields sharing a path, so the path from cc1 serves for
		// both.
		ContentClassField mergedField = new ContentClassField(cc1Field.getPath());
		
		// default value
		mergedField.setDefaultValue(cc2Field.getDefaultValue() == null ? cc1Field.getDefaultValue() : cc2Field.getDefaultValue());
		
		// locked logic
		mergedField.setLocked(cc1Field.isLocked() ? true : cc2Field.isLocked());
		
		// merge disabled options
		mergedField.addDisabledOptionKeys(cc1Field.getDisabledOptionKeys());
		// The result holds the disabled keys of both fields.
		mergedField.addDisabledOptionKeys(cc2Field.getDisabledOptionKeys());
		
		return mergedField;
	}
}
