/*
 * Builds a new ContentClassMetadata that combines a content class's metadata with the metadata of
 * one content class/partner combination, and either argument may be null. Partner assets are
 * handled first: an asset whose path also exists in the content class is merged field by field
 * through mergeAssets and mergeFields, and otherwise a copy is taken. Assets that only the content
 * class has are then copied in, and the reference title is taken from the content class side
 * alone. Last, addProviders gives every asset in the result the provider info fields, using the
 * partner's name and id as default values.
 */
package com.sysavio.content.contentclass.util;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassAsset;
import com.sysavio.content.contentclass.entities.ContentClassField;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.content.contentclass.entities.ContentClassPartner;
import com.sysavio.content.contentclass.entities.ReferenceTitle;

import java.util.Collection;

/**
 * 
 * Provide methods to merge information in a content class with information in a content class/partner combination.
 * 
 */
public class ContentClassUIMerger {

    /**
     * Holds no state, so one instance can serve any number of merges.
     */
    public ContentClassUIMerger() {
    }

    /**
     * The result lists partner assets in partner order, then class-only assets in class order.
     * With both arguments null, it has no assets and no reference title.
     */
    public ContentClassMetadata mergeMetadata(ContentClass cc, ContentClassPartner ccp) {
        ContentClassMetadata contentClassMetadata = cc == null ? null : cc.getMetadata();
        ContentClassMetadata partnerMetadata = ccp == null ? null : ccp.getMetadata();

        ContentClassMetadata newMetadata = new ContentClassMetadata();

        if (partnerMetadata != null) // Defaults
        {
            Collection<ContentClassAsset> pAssets = partnerMetadata.getAssetList();

            if (pAssets != null) {
                for (ContentClassAsset pAsset : pAssets) {

                    // Assets are matched by path. A partner asset with no matching class asset is
                    // still kept.
                    ContentClassAsset ccAsset = (contentClassMetadata == null) ? null : contentClassMetadata.getAsset(pAsset
                            .getPath());

                    if (ccAsset != null) {

                        ContentClassAsset mergedAsset = mergeAssets(ccAsset, pAsset);
                        newMetadata.addAsset(mergedAsset);
                    }
                    else {
                        // A copy is added here, so addProviders never edits the partner's own
                        // asset object.
                        newMetadata.addAsset(pAsset.createCopy());
                    }
                }
            }
        }

        // Only class assets whose path the partner lacks are added in this loop, because shared
        // paths were merged above. Without the pAsset check those assets would appear twice.
        if (contentClassMetadata != null) // Fixed
        {

            Collection<ContentClassAsset> ccAssets = contentClassMetadata.getAssetList();

            if (ccAssets != null) {
                for (ContentClassAsset ccAsset : ccAssets) {
                    ContentClassAsset pAsset = (partnerMetadata == null) ? null : partnerMetadata.getAsset(ccAsset.getPath());

                    if (pAsset == null) {
                        newMetadata.addAsset(ccAsset.createCopy());
                    }
                }

            }

            // A reference title on the partner metadata is never used. Only the content class's
            // reference title reaches the result.
            ReferenceTitle referenceTitle = contentClassMetadata.getReferenceTitle();

            newMetadata.setReferenceTitle(referenceTitle);
        }

        // Merge provider information in to every asset
        addProviders(newMetadata, ccp);

        return newMetadata;
    }

    /**
     * Adds the provider info fields, with the partner's name and id as defaults, to every asset.
     */
    private void addProviders(ContentClassMetadata metadata, ContentClassPartner ccp) {
        if (metadata == null) {
            return;
        }

        Collection<ContentClassAsset> assets = metadata.getAssetList();

        if (assets == null || assets.isEmpty()) {
            return;
        }

        // With a null partner the four fields are still created, but they get no defaults.
        String providerName = (ccp == null) ? null : ccp.getPartnerName();
        String providerId = (ccp == null) ? null : ccp.getProviderId();

        for (ContentClassAsset asset : assets) {

            // The two directory entries get a null default, so an existing directory field is left
            // untouched.
            addFieldToAsset(asset, "/Fields/ProviderInfo", null); // Provider info dir
            addFieldToAsset(asset, "/Fields/ProviderInfo/Name", providerName); // Name
            addFieldToAsset(asset, "/Fields/ProviderInfo/Identifier", null); // Identifier dir
            addFieldToAsset(asset, "/Fields/ProviderInfo/Identifier/Id", providerId);

        }

    }

    /**
     * @param asset
     * @param fieldPath
     * @param fieldDefaultValue
     */
    private void addFieldToAsset(ContentClassAsset asset, String fieldPath, String fieldDefaultValue) {
        // An existing field keeps all its settings. Only a non-null default overwrites its default
        // value. For example, with ccp null, an existing Name field with default "X" keeps "X".
        ContentClassField field = asset.getField(fieldPath);

        if (field == null) {
            field = new ContentClassField(fieldPath);
            asset.addFieldAndParents(field);
        }

        if (fieldDefaultValue != null) {
            field.setDefaultValue(fieldDefaultValue);
        }
    }

    /**
     * The result starts as a field-less copy of the class asset. Fields are then added in three
     * groups: merged fields for paths both sides have, partner-only fields, and finally class-only
     * fields.
     */
    private ContentClassAsset mergeAssets(ContentClassAsset contentClassAsset, ContentClassAsset partnerAsset) {
        if (contentClassAsset == null) {
            return null;
        }

        // Returns the class asset itself, not a copy. mergeMetadata only calls this with two
        // non-null assets.
        if (partnerAsset == null) {
            return contentClassAsset;
        }

        ContentClassAsset newAsset = contentClassAsset.createCopyWithoutFields();

        Collection<ContentClassField> pFields = partnerAsset.getFieldList();

        if (pFields != null) {
            for (ContentClassField pField : pFields) {
                ContentClassField ccField = contentClassAsset.getField(pField.getPath());

                if (ccField != null) {
                    ContentClassField mergedField = mergeFields(ccField, pField);
                    newAsset.addFieldAndParents(mergedField);
                }
                else {
                    newAsset.addFieldAndParents(pField);
                }
            }
        }

        Collection<ContentClassField> ccFields = contentClassAsset.getFieldList();

        if (ccFields != null) {
            for (ContentClassField ccField : ccFields) {
                ContentClassField pField = partnerAsset.getField(ccField.getPath());

                // Fields whose path the partner also has were already merged in the loop above, so
                // they are skipped here.
                if (pField == null) {
                    newAsset.addFieldAndParents(ccField);
                }
            }

        }

        return newAsset;
    }

    private ContentClassField mergeFields(ContentClassField contentClassField, ContentClassField partnerField) {
        if (contentClassField == null) {
            return null;
        }

        if (partnerField == null) {
            return contentClassField;
        }

        ContentClassField newField = new ContentClassField(contentClassField); // Copy to keep CC base
                                                                               // fields

        if (partnerField.getDefaultValue() != null) {
            // A partner default replaces the class default only when the partner's default is
            // non-null.
            newField.setDefaultValue(partnerField.getDefaultValue());
        }

        boolean isLocked = false;

        // The field is locked if either side locks it, so a partner can add a lock but never lift
        // the class's lock. For example, class unlocked with partner locked gives locked, and
        // class locked with partner unlocked also gives locked.
        if (contentClassField.isLocked()) {
            isLocked = true;
        }
        else {
            isLocked = partnerField.isLocked();
        }
        newField.setLocked(isLocked);

        // The partner's disabled option keys are added to whatever the copy took from the class
        // field.
        newField.addDisabledOptionKeys(partnerField.getDisabledOptionKeys());

        return newField;
    }
}
