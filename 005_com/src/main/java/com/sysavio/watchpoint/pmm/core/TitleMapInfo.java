package com.sysavio.watchpoint.pmm.core;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.File;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Result of mapping an arrived package to titles: the status and, per mapped title,
 * "[titleId|validationSuccess|assets]" where assets lists "assetType:assetId" entries.
 */
public class TitleMapInfo {

    public enum Status {
        TITLES_MERGED, TITLES_NOT_FOUND
    }

    private Status status;
    private final List<String> mappedTitles = new ArrayList<>();

    public TitleMapInfo(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void addMappedTitle(Long titleId, boolean validationSuccess, List<?> mappedAssets) {
        List<String> assets = new ArrayList<>();
        if (mappedAssets != null) {
            for (Object asset : mappedAssets) {
                assets.add(asset instanceof Asset ? ((Asset) asset).getAssetType() + ":" + ((Asset) asset).getId()
                        : String.valueOf(asset));
            }
        }
        mappedTitles.add("[" + titleId + "|" + validationSuccess + "|" + String.join(",", assets) + "]");
    }

    /** A package's mapped assets, each with the file mapped to it; the assets are listed. */
    public void addMappedTitle(Long titleId, boolean validationSuccess, Map<Asset, File> mappedAssets) {
        addMappedTitle(titleId, validationSuccess, mappedAssets == null ? null : new ArrayList<>(mappedAssets.keySet()));
    }

    /** The mapped titles, comma separated. */
    public String getMappedTitles() {
        return String.join(",", mappedTitles);
    }
}
