package com.sysavio.watchpoint.pmm.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of mapping arrived metadata to titles: the status, the mapped titles (see TitleMapInfo)
 * and, per title, the assets whose files could not be mapped automatically as
 * "[titleId|assetIds|assetNames]".
 */
public class MetadataMapInfo {

    public enum Status {
        TITLES_MERGED, TITLES_NOT_FOUND, DUPLICATE_ASSETS_FOUND
    }

    private Status status;
    private final TitleMapInfo mappedTitles = new TitleMapInfo(TitleMapInfo.Status.TITLES_MERGED);
    private final List<String> duplicateAssets = new ArrayList<>();

    public MetadataMapInfo(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void addMappedTitle(Long titleId, boolean validationSuccess, List<?> mappedAssets) {
        mappedTitles.addMappedTitle(titleId, validationSuccess, mappedAssets);
    }

    /** The mapped titles, comma separated. */
    public String getMappedTitles() {
        return mappedTitles.getMappedTitles();
    }

    public void addDuplicateAssets(Long titleId, List<String> assetNames, List<String> assetIds) {
        if (assetIds == null || assetIds.isEmpty()) {
            return;
        }
        duplicateAssets.add("[" + titleId + "|" + String.join(",", assetIds) + "|" + String.join(",", assetNames) + "]");
    }

    /** The duplicate assets, comma separated. */
    public String getDuplicateAssets() {
        return String.join(",", duplicateAssets);
    }
}
