package com.sysavio.content.contentclass.util;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassAsset;
import com.sysavio.content.contentclass.entities.ContentClassField;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.content.contentclass.entities.ContentClassPartner;

import java.util.Collection;

/**
 * A helper class that can merge together a ContentClass and a ContentClassPartner to
 * create one ContentClassMetadata for use by the UI.  For fields found in both classes,
 * the default-value, the locked-flag and the disabled option keys of the partner
 * field are overlaid on the content class field.
 */
public class ContentClassUIMerger {

    /**
     * Merges together the ContentClass and ContentClassPartner into a single metadata.
     * The returned metadata will contain 1 ContentClassAsset for each assetPath
     * found in either class.  For assets found in both classes, the metadata fields
     * within the ContentClass will be merged with corresponding fields found in the
     * ContentClassPartner.  Every asset additionally gets the provider info fields,
     * whose name and id default values are taken from the partner.
     * @param cc the content class, may be null
     * @param ccp the content class partner, may be null
     * @return the new merged-metadata
     */
    public ContentClassMetadata mergeMetadata(ContentClass cc, ContentClassPartner ccp) {

        ContentClassMetadata contentClassMetadata = (cc == null ? null : cc.getMetadata());
        ContentClassMetadata partnerMetadata = (ccp == null ? null : ccp.getMetadata());
        ContentClassMetadata newMetadata = new ContentClassMetadata();

        //first, add all assets that can be found in the partner-metadata to the new-metadata...
        //but, merge them with the contentClassMetadata found for the same asset path if any
        if (partnerMetadata != null) {
            Collection<ContentClassAsset> pAssets = partnerMetadata.getAssetList();
            if (pAssets != null) {
                for (ContentClassAsset pAsset : pAssets) {
                    // Partner assets come first, so when a path exists in both, the merged asset
                    // is the one added and the content-class copy is skipped by the second loop.
                    ContentClassAsset ccAsset = (contentClassMetadata == null ? null : contentClassMetadata.getAsset(pAsset.getPath()));
                    if (ccAsset != null) {
                        ContentClassAsset mergedAsset = mergeAssets(ccAsset, pAsset);
                        newMetadata.addAsset(mergedAsset);
                    } else {
                        // A copy is added, so addProviders never edits the partner's own asset.
                        newMetadata.addAsset(pAsset.createCopy());
                    }
                }
            }
        }

        //then, add all assets found in the content-class metadata that do not exist in the partner-class
        if (contentClassMetadata != null) {
            Collection<ContentClassAsset> ccAssets = contentClassMetadata.getAssetList();
            if (ccAssets != null) {
                for (ContentClassAsset ccAsset : ccAssets) {
                    // An asset counts as already handled only by an exact path match with the
                    // partner metadata; assets with differing paths both appear in the result.
                    ContentClassAsset pAsset = (partnerMetadata == null ? null : partnerMetadata.getAsset(ccAsset.getPath()));
                    if (pAsset == null) {
                        // A copy is added, so the provider defaults set below leave the content
                        // class's metadata unchanged.
                        newMetadata.addAsset(ccAsset.createCopy());
                    }
                }
            }
        }

        // Provider fields are added after merging so every asset gets them, including assets
        // present in only one of the two classes.
        addProviders(newMetadata, ccp);

        return newMetadata;

    }

    //helper to ensure providerInfo fields are in every asset of the metadata, with the
    //partner's name and provider id as default values
    private void addProviders(ContentClassMetadata metadata, ContentClassPartner ccp) {
        if (metadata == null) {
            return;
        }
        Collection<ContentClassAsset> assets = metadata.getAssetList();
        if ((assets == null) || (assets.isEmpty())) {
            return;
        }
        // With no partner, the name and id defaults are set to null, which clears any default the
        // content class had for them.
        String providerName = (ccp == null ? null : ccp.getPartnerName());
        String providerId = (ccp == null ? null : ccp.getProviderId());
        for (ContentClassAsset asset : assets) {
            String providerInfoPath = "/Fields/ProviderInfo";
            // Each level of the ProviderInfo path is created only when absent, so existing field
            // settings from either class are kept and only the default value changes.
            if (asset.getField(providerInfoPath) == null) {
                asset.addFieldAndParents(new ContentClassField(providerInfoPath));
            }
            String provNamePath = "/Fields/ProviderInfo/Name";
            ContentClassField provNameField = asset.getField(provNamePath);
            if (provNameField == null) {
                provNameField = new ContentClassField(provNamePath);
                asset.addFieldAndParents(provNameField);
            }
            // Set unconditionally: the partner's name always wins over a default already on the
            // field, even when it is null.
            provNameField.setDefaultValue(providerName);

            String provIdentPath = "/Fields/ProviderInfo/Identifier";
            if (asset.getField(provIdentPath) == null) {
                asset.addFieldAndParents(new ContentClassField(provIdentPath));
            }
            String provIndentIdPath = "/Fields/ProviderInfo/Identifier/Id";
            ContentClassField provIndentIdField = asset.getField(provIndentIdPath);
            if (provIndentIdField == null) {
                provIndentIdField = new ContentClassField(provIndentIdPath);
                asset.addFieldAndParents(provIndentIdField);
            }
            provIndentIdField.setDefaultValue(providerId);

        }

    }


    /**
     * Slightly more specific version of merge-metadata, merges the 2 assets together
     * into a new asset that contains the fields found in either asset;
     * the fields that exist in both assets will merge.
     * @param contentClassAsset the content class asset
     * @param partnerAsset the partner asset
     * @return the new merged-asset
     */
    private ContentClassAsset mergeAssets(final ContentClassAsset contentClassAsset, final ContentClassAsset partnerAsset) {
        if (contentClassAsset == null) {
            return null;
        }
        if (partnerAsset == null) {
            return contentClassAsset;
        }
        // The merged asset keeps the content-class asset's non-field properties; only the field
        // list is rebuilt from both sides.
        ContentClassAsset newAsset = contentClassAsset.createCopyWithoutFields();

        //first, add all fields of the partnerAsset, merging those that also exist in the contentClassAsset
        Collection<ContentClassField> pFields = partnerAsset.getFieldList();
        if (pFields != null) {
            for (ContentClassField pField : pFields) {
                ContentClassField ccField = contentClassAsset.getField(pField.getPath());
                if (ccField != null) {
                    ContentClassField mergedField = mergeFields(ccField, pField);
                    newAsset.addFieldAndParents(mergedField);
                } else {
                    // Partner-only fields are added as the same instances, not copies.
                    newAsset.addFieldAndParents(pField);
                }
            }
        }

        //then add the fields of the contentClassAsset whose path does not exist in the partnerAsset
        Collection<ContentClassField> ccFields = contentClassAsset.getFieldList();
        if (ccFields != null) {
            for (ContentClassField ccField : ccFields) {
                // A field is skipped here when the partner has the same path, because the first
                // loop already added its merged form.
                ContentClassField pField = partnerAsset.getField(ccField.getPath());
                if (pField == null) {
                    newAsset.addFieldAndParents(ccField);
                }
            }
        }
        return newAsset;

    }


    /**
     * Creates a new field metadata entry by copying the contentClassField and
     * overlaying the default value, locked state and disabled option keys of the partnerField.
     * @param contentClassField the content class field
     * @param partnerField the partner field
     * @return a new field containing the merging of both
     */
    private ContentClassField mergeFields(ContentClassField contentClassField, ContentClassField partnerField) {

        if  (contentClassField == null) {
            return null;
        }
        // The second check on contentClassField is always true at this point; a missing partner
        // field returns the original instance, not a copy.
        if  ((contentClassField != null) && (partnerField == null)) {
            return contentClassField;
        }

        // The copy keeps the merge from modifying the content class field itself.
        ContentClassField newField = new ContentClassField(contentClassField);


        // A null partner default keeps the content class default; any non-null value, including an
        // empty string, replaces it.
        if (!(partnerField.getDefaultValue() == null)) {
            //a partner default value overrides the content class default value
            newField.setDefaultValue(partnerField.getDefaultValue());
        }

        // Locking can only be added by the partner, never removed: the field is locked if either
        // side locks it.
        boolean isLocked = (contentClassField.isLocked() ? true : partnerField.isLocked());
        newField.setLocked(isLocked);

        // Disabled option keys are added to the content class keys rather than replacing them.
        newField.addDisabledOptionKeys(partnerField.getDisabledOptionKeys());

        return newField;

    }


}
