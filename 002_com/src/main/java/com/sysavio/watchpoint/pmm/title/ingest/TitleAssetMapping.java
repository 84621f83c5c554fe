package com.sysavio.watchpoint.pmm.title.ingest;

import java.io.Serializable;
import java.util.Collection;

/**
 * An asset of a title with the content files found for it that are not mapped yet.
 */
public class TitleAssetMapping implements Serializable {

    private static final long serialVersionUID = -5903528040771180164L;

    private final TitleAsset titleAsset;

    private final Collection<String> filePaths;

    public TitleAssetMapping(TitleAsset titleAsset, Collection<String> filePaths) {
        this.titleAsset = titleAsset;
        this.filePaths = filePaths;
    }

    public TitleAsset getTitleAsset() {
        return titleAsset;
    }

    public Collection<String> getFilePaths() {
        return filePaths;
    }
}
