/*
 * Pairs a file path with the title assets matched to it and classifies the pairing by how many
 * assets there are. The type is recomputed from the collection on every call, and the three
 * has-checks and toString all depend on it, so changing the collection later changes what they
 * report.
 */
package com.sysavio.watchpoint.pmm.title.ingest;

import java.util.Collection;
import java.util.Iterator;

public class ContentMapping {

    private String filePath;
    private Collection<TitleAsset> titleAssets;

    public ContentMapping() {}

    public ContentMapping(String filePath, Collection<TitleAsset> titleAssets) {
        this.filePath = filePath;
        this.titleAssets = titleAssets;
    }

    public boolean hasUniqueMatch() {
        return IngestMappingType.UNIQUE_MATCH.equals(getMappingType());
    }

    public boolean hasNoMatch() {
        return IngestMappingType.NO_MATCH.equals(getMappingType());
    }

    public boolean hasDuplicateMatches() {
        return IngestMappingType.DUPLICATE_MATCHES.equals(getMappingType());
    }

    public String getFilePath() {
        return filePath;
    }

    public Collection<TitleAsset> getTitleAssets() {
        return titleAssets;
    }

    /**
     * Null or empty gives NO_MATCH, one asset gives UNIQUE_MATCH, and two or more give
     * DUPLICATE_MATCHES; three assets, for example, report duplicates.
     */
    public IngestMappingType getMappingType() {
        if(titleAssets == null || titleAssets.isEmpty())
            return IngestMappingType.NO_MATCH;
        if(titleAssets.size() == 1)
            return IngestMappingType.UNIQUE_MATCH;
        return IngestMappingType.DUPLICATE_MATCHES;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getMappingType());
        if(!IngestMappingType.NO_MATCH.equals(getMappingType())) {
            sb.append(". Matches: ");
            // This runs only with at least one asset, so the first next() always has an element;
            // each later asset is preceded by a comma.
            Iterator<TitleAsset> tai = titleAssets.iterator();
            sb.append(tai.next());
            while(tai.hasNext()) {
                sb.append(", ");
                sb.append(tai.next());
            }
        }
        return sb.toString();
    }
}
