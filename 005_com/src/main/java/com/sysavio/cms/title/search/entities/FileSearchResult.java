package com.sysavio.cms.title.search.entities;

/**
 * A file found by name: the title and the asset it belongs to.
 */
public class FileSearchResult {

    private final Long titleId;
    private final Long assetId;

    public FileSearchResult(Long titleId, Long assetId) {
        this.titleId = titleId;
        this.assetId = assetId;
    }

    public Long getTitleId() {
        return titleId;
    }

    public Long getAssetId() {
        return assetId;
    }
}
