package com.sysavio.content.contentclass.util;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassAsset;
import com.sysavio.content.contentclass.entities.ContentClassField;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.content.contentclass.entities.ContentClassPartner;

import java.util.Collection;

/**
 * Merges a ContentClass with a ContentClassPartner.
 * 
 */
public class ContentClassIngestMerger {
    
    /**
     * Result holds partner assets first (merged with the class asset at the same path when one
     * exists), then class assets whose path the partner lacks. Either argument may be null;
     * provider fields are then added to every asset.
     */
    public ContentClassMetadata mergeMetadata(ContentClass cc, ContentClassPartner ccp){
        ContentClassMetadata contentClassMetadata = cc == null ? null : cc.getMetadata();
        ContentClassMetadata partnerMetadata = ccp == null ? null : ccp.getMetadata();
        
        ContentClassMetadata newMetadata = new ContentClassMetadata();
        
        if(partnerMetadata !=null){
            Collection<ContentClassAsset> pAssets = partnerMetadata.getAssetList();
            
            if(pAssets !=null){
                for(ContentClassAsset pAsset : pAssets){
                    // Assets are matched by path only; a copy of the partner asset is added when
                    // unmatched.
                    ContentClassAsset ccAsset = contentClassMetadata == null ? null : contentClassMetadata.getAsset(pAsset.getPath());
                    if(ccAsset != null){
                        ContentClassAsset mergedAsset = mergeAssets(ccAsset, pAsset);
                        newMetadata.addAsset(mergedAsset);
                    }
                    else{
                        newMetadata.addAsset(pAsset.createCopy());
                    }
                }
            }
        }
        
        // Second pass adds only class assets the partner did not define, so an asset present in
        // both is never added twice.
        if(contentClassMetadata != null){
            Collection<ContentClassAsset> ccAssets = contentClassMetadata.getAssetList();
            
            if(ccAssets !=null){
                for(ContentClassAsset ccAsset : ccAssets){
                    ContentClassAsset pAsset = partnerMetadata == null ? null : partnerMetadata.getAsset(ccAsset.getPath());
                    if(pAsset == null){
                        newMetadata.addAsset(ccAsset.createCopy());
                    }
                }
            }
        }
        
        addProviders(newMetadata, ccp);
        
        return newMetadata;
    }
    
    private static final String PATH_PROVIDER_BASE = "/Fields/ProviderInfo";
    private static final String PATH_PROVIDER_ID = PATH_PROVIDER_BASE + "/Identifier/Id";
    private static final String PATH_PROVIDER_NAME = PATH_PROVIDER_BASE + "/Name";
    
    /**
     * Adds ProviderInfo, Name, Identifier and Id to every asset, whether or not each asset came
     * from the partner. Defaults are null when ccp is null.
     */
    private void addProviders(ContentClassMetadata metadata, ContentClassPartner ccp){
        if(metadata == null){
            return;
        }
        
        Collection<ContentClassAsset> assets = metadata.getAssetList();
        
        if(assets ==null || assets.isEmpty()){
            return;
        }
        
        String providerName = ccp == null ? null : ccp.getPartnerName();
        String providerId = ccp == null ? null : ccp.getProviderId();
        
        for(ContentClassAsset asset : assets){
            // Parent nodes are added explicitly before their children so each level exists as its
            // own field entry.
            asset.addFieldAndParents(new ContentClassField(PATH_PROVIDER_BASE));
            ContentClassField field = new ContentClassField(PATH_PROVIDER_NAME);
            field.setDefaultValue(providerName);
            asset.addFieldAndParents(field);
            
            asset.addFieldAndParents(new ContentClassField(PATH_PROVIDER_BASE + "/Identifier"));
            field = new ContentClassField(PATH_PROVIDER_ID);
            field.setDefaultValue(providerId);
            asset.addFieldAndParents(field);
        }
    }
    
    /**
     * Copy keeps the class asset's own properties; fields are rebuilt as partner fields first,
     * then class-only fields.
     */
    private ContentClassAsset mergeAssets(ContentClassAsset contentClassAsset, ContentClassAsset partnerAsset){
        if(contentClassAsset == null){//Not sure how this might happen
            return null;
        }
        
        if(partnerAsset == null){//Not sure how this might happen
            return contentClassAsset;
        }
        
        ContentClassAsset newAsset = contentClassAsset.createCopyWithoutFields();
        
        Collection<ContentClassField> pFields = partnerAsset.getFieldList();
        if(pFields !=null){
            for(ContentClassField pField : pFields){
                // A field present in both is merged; a partner-only field is taken as is.
                ContentClassField ccField = contentClassAsset.getField(pField.getPath());
                if(ccField != null){
                    ContentClassField mergedField = mergeFields(ccField, pField);
                    newAsset.addFieldAndParents(mergedField);
                }
                else{
                    newAsset.addFieldAndParents(pField);
                }
            }
        }
        
        Collection<ContentClassField> ccFields = contentClassAsset.getFieldList();
        if(ccFields !=null){
            for(ContentClassField ccField : ccFields){
                ContentClassField pField = partnerAsset.getField(ccField.getPath());
                if(pField == null){
                    newAsset.addFieldAndParents(ccField);
                }
            }
        }
               
        return newAsset;
    }
    
    private ContentClassField mergeFields(ContentClassField contentClassField, ContentClassField partnerField){
        if(contentClassField == null){//Not sure how this might happen
            return null;
        }
        
        if(contentClassField != null && partnerField == null){//Not sure how this might happen
            return contentClassField;
        }
        
        // Starts from the class field, so only the default value, the lock flag and the disabled
        // option keys can come from the partner.
        ContentClassField newField = new ContentClassField(contentClassField);
        
        // A null partner default leaves the class default in place, so a partner cannot clear a
        // default by omitting it.
        if(partnerField.getDefaultValue() !=null){
            newField.setDefaultValue(partnerField.getDefaultValue());
        }
        
        // Locking is one-way: the result is locked if either side is locked.
        boolean isLocked = contentClassField.isLocked() ? true : partnerField.isLocked();
        newField.setLocked(isLocked);
        
        newField.addDisabledOptionKeys(partnerField.getDisabledOptionKeys());
               
        return newField;
    }
    

}
