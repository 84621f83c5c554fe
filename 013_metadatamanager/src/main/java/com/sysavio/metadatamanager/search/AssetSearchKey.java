/*
 * Constants whose toString returns a short key instead of the constant name: ASSET_ID prints id
 * and PARENT_ASSET_TYPE prints parentAsset.type, while name() still gives the constant name.
 */
package com.sysavio.metadatamanager.search;

public enum AssetSearchKey
{

    ASSET_ROOT("root"),
    ASSET_STATE("state"),
    FIELDS("fields"),
    TTV_XPATH("ttvXPath"),
    PARENT_ASSET("parentAsset"),
    ASSET_ID("id"),
    ASSET_TYPE("type"),
    PARENT_ASSET_TYPE("parentAsset.type"),
    FIELD_VALUE("value"),
    ROOT_TYPE("PACKAGE"),
    ORIGINAL_ASSET_ID("originalAssetID");
    
    private String key;
    
    private AssetSearchKey(String key)
    {
        this.key = key;
    }
    
    public String toString()
    {
        return key;
    }
}
