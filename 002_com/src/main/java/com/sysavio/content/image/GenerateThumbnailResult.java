package com.sysavio.content.image;

import com.sysavio.metadatamanager.model.Asset;

/**
 * Whether an asset needs a new thumbnail: either it already has an up-to-date one (generated), or
 * the path of the original image to make it from. The thumbnail path is filled in once it is
 * known.
 */
public class GenerateThumbnailResult {

    private final Asset asset;

    private final boolean generated;

    private final String originalPath;

    private String thumbnailPath;

    public GenerateThumbnailResult(Asset asset, boolean generated) {
        this.asset = asset;
        this.generated = generated;
        this.originalPath = null;
    }

    public GenerateThumbnailResult(Asset asset, String originalPath) {
        this.asset = asset;
        this.generated = false;
        this.originalPath = originalPath;
    }

    public Asset getAsset() {
        return asset;
    }

    public boolean isGenerated() {
        return generated;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }
}
