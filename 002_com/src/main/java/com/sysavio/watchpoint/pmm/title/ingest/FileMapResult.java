package com.sysavio.watchpoint.pmm.title.ingest;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.File;

/**
 * The result of mapping one file of an ingest to the title: the asset it belongs to (none when it
 * could not be mapped), the file entry made for it, and whether it is the metadata document.
 */
public class FileMapResult {

    private final String path;

    private final Asset parentAsset;

    private final File file;

    private final boolean metadata;

    public FileMapResult(String path, Asset parentAsset, File file, boolean metadata) {
        this.path = path;
        this.parentAsset = parentAsset;
        this.file = file;
        this.metadata = metadata;
    }

    public String getPath() {
        return path;
    }

    public Asset getParentAsset() {
        return parentAsset;
    }

    public File getFile() {
        return file;
    }

    public boolean isMetadata() {
        return metadata;
    }

    public boolean isMapped() {
        return parentAsset != null;
    }
}
