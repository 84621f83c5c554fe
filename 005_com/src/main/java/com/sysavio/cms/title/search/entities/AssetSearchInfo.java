package com.sysavio.cms.title.search.entities;

import java.util.Map;

/**
 * One asset of a title as the asset info provider reads it: title, partner, asset, the asset's
 * place in an asset list (-1 outside a list), type, parent asset and metadata values by column.
 */
public class AssetSearchInfo {

    private final Long titleId;
    private final Long partnerId;
    private final Long assetId;
    private final Long assetMapId;
    private final String assetType;
    private final Long parent;
    private final Map<String, String> metadataFields;

    public AssetSearchInfo(Long titleId, Long partnerId, Long assetId, Long assetMapId, String assetType,
            Long parent, Map<String, String> metadataFields) {
        this.titleId = titleId;
        this.partnerId = partnerId;
        this.assetId = assetId;
        this.assetMapId = assetMapId;
        this.assetType = assetType;
        this.parent = parent;
        this.metadataFields = metadataFields;
    }

    public Long getTitleId() {
        return titleId;
    }

    public Long getPartnerId() {
        return partnerId;
    }

    public Long getAssetId() {
        return assetId;
    }

    public Long getAssetMapId() {
        return assetMapId;
    }

    public String getAssetType() {
        return assetType;
    }

    public Long getParent() {
        return parent;
    }

    public Map<String, String> getMetadataFields() {
        return metadataFields;
    }
}
