package com.sysavio.content.contentclass.util;

import com.sysavio.content.contentclass.entities.ContentClassAsset;
import com.sysavio.content.contentclass.entities.ContentClassField;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;

import java.util.Collection;

/**
 * Takes two <code>ContentClassMetadata</code> objects and merges them. All metadata from the partner
 * config will be an override. New fields will be added into the existing content class metadata.
 */
public class ContentClassMerger {

	/**
	 * Merge metadata from two <code>ContentClassMetadata</code> objects. Returns a new
	 * <code>ContentClassMetadata</code> with all merged metadata.
	 * 
	 * @param contentClassMetadata - content class metadata
	 * @param partnerMetadata - partner config metadata
	 * @return new metadata with all merged values
	 */
	public ContentClassMetadata mergeMetadata(ContentClassMetadata contentClassMetadata, ContentClassMetadata partnerMetadata) {
		// Always create a new content class metadata object
		ContentClassMetadata newMetadata = new ContentClassMetadata();
		
		// Loop through each of the partner assets
		if (partnerMetadata != null) {
			// Partner assets go in first, merged with any content class asset of the same path, so
			// the result lists partner-side assets before those only the content class has.
			Collection<ContentClassAsset> pAssets = partnerMetadata.getAssetList();
			if (pAssets != null) {
				for (ContentClassAsset pAsset : pAssets) {
					ContentClassAsset ccAsset = null;
					
					// Determine if the content class metadata has the same asset
					if (contentClassMetadata != null) {
						// Assets are matched by path alone.
						ccAsset = contentClassMetadata.getAsset(pAsset.getPath());
					}
					
					if (ccAsset != null) {
						// Merge the assets
						ContentClassAsset mergedAsset = mergeAssets(ccAsset, pAsset);
						
						// Add the asset to the new metadata
						newMetadata.addAsset(mergedAsset);
					}
					else {
						// Add the partner asset to the new metadata
						newMetadata.addAsset(pAsset);
					}
				}
			}
		}

		// Loop through each of the content class assets
		if (contentClassMetadata != null) {
			Collection<ContentClassAsset> ccAssets = contentClassMetadata.getAssetList();
			if (ccAssets != null) {
				for (ContentClassAsset ccAsset : ccAssets) {
					ContentClassAsset pAsset = null;
					
					// Determine if the partner metadata has the same asset
					if (partnerMetadata != null) {
						pAsset = partnerMetadata.getAsset(ccAsset.getPath());
					}
					
					// Assets the partner also has were already added in the first loop; skipping
					// them here keeps each path in the result once.
					if (pAsset == null) {
						// Add the ccAsset + fields to the new metadata
						newMetadata.addAsset(ccAsset);
					}
				}
			}
		}
		
		return newMetadata;
	}
	
	/**
	 * Merge two <code>ContentClassAsset</code> objects. Returns a new merged 
	 * <code>ContentClassAsset</code>.
	 * 
	 * @param contentClassAsset - content class asset
	 * @param partnerAsset - partner config asset
	 * @return a new merged asset
	 */
	private ContentClassAsset mergeAssets(ContentClassAsset contentClassAsset, ContentClassAsset partnerAsset) {
		// These guards return whichever side is present, or null when both are absent;
		// mergeMetadata only calls this with two non-null assets.
		if (contentClassAsset == null && partnerAsset == null) {
			return null;
		}
		if (contentClassAsset == null && partnerAsset != null) {
			return partnerAsset;
		}
		
		if (contentClassAsset != null && partnerAsset == null) {
			return contentClassAsset;
		}
		
		// Create a new asset based on the content class asset path
		ContentClassAsset newAsset = new ContentClassAsset(contentClassAsset.getPath());

		// Loop through the field list and perform the merge
		Collection<ContentClassField> pFields = partnerAsset.getFieldList();
		if (pFields != null) {
			for (ContentClassField pField : pFields) {
				// Partner fields on a path the content class lacks are added as they are.
				ContentClassField ccField = contentClassAsset.getField(pField.getPath());
				if (ccField != null) {
					// Merge the fields
					ContentClassField mergedField = mergeFields(ccField, pField);
					
					// Add the mergedField to the new asset
					newAsset.addField(mergedField);
				}
				else {
					// Add the pField to the new asset
					newAsset.addField(pField);
				}
			}
		}

		// Loop through the content class fields
		Collection<ContentClassField> ccFields = contentClassAsset.getFieldList();
		if (ccFields != null) {
			for (ContentClassField ccField : ccFields) {
				// Fields with a partner counterpart were handled above, so only content-class-only
				// fields are added here.
				ContentClassField pField = partnerAsset.getField(ccField.getPath());
				if (pField == null) {
					// Add the ccField to the new asset
					newAsset.addField(ccField);
				}
			}
		}
		
		return newAsset;
	}
	
	/**
	 * Merge two <code>ContentClassField</code> objects. Returns a new merged <code>ContentClassField</code>
	 * with merged overrides.
	 * 
	 * @param contentClassField - ContentClassField
	 * @param partnerField - partner field override
	 * @return new merged field
	 */
	private ContentClassField mergeFields(ContentClassField contentClassField, ContentClassField partnerField) {
		if (contentClassField == null && partnerField == null) {
			return null;
		}
		if (contentClassField == null && partnerField != null) {
			return partnerField;
		}
		
		if (contentClassField != null && partnerField == null) {
			return contentClassField;
		}
		
		// Start from the content class field; only the default value, the lock and the disabled
		// option keys take partner input.
		ContentClassField newField = new ContentClassField(contentClassField);
		
		// A null partner default keeps the content class default rather than clearing it.
		if (partnerField.getDefaultValue() != null) {
			newField.setDefaultValue(partnerField.getDefaultValue());
		}
		
		// Set the locked value.  If the content class is locked then it shouldn't matter what the partner
		// sets it to be.
		boolean isLocked = false;
		// Locked on either side gives locked, so a partner can lock a field but never unlock one.
		if (contentClassField.isLocked()) {
			isLocked = true;
		}
		else {
			isLocked = partnerField.isLocked();
		}
			
		newField.setLocked(isLocked);
		
		// Add the disabled option keys
		newField.addDisabledOptionKeys(partnerField.getDisabledOptionKeys());

		return newField;
	}
}
