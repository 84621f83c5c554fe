package com.sysavio.watchpoint.pmm.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of mapping an arrived asset file to a title: the status and "[titleId|fileId|validationSuccess|assetType]"
 * per mapped title.
 */
public class AssetMapInfo {

    public enum Status {
        MATCHED_TITLE_UPDATED, NO_MATCH, MULTIPLE_MATCHES
    }

    private Status status;
    private final List<String> mappedTitles = new ArrayList<>();

    public AssetMapInfo(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public void addMappedTitle(Long titleId, Long fileId, boolean validationSuccess, String assetType) {
        mappedTitles.add("[" + titleId + "|" + fileId + "|" + validationSuccess + "|" + assetType + "]");
    }

    /** The mapped titles, comma separated. */
    public String getMappedTitles() {
        return String.join(",", mappedTitles);
    }
}
