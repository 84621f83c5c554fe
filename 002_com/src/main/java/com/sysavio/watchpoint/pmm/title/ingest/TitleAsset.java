/*
 * Immutable pair of title and asset ids with value equality, so it can serve as a map key or set
 * element; either id may be null, and Objects.equals and Objects.hash handle nulls consistently.
 */
package com.sysavio.watchpoint.pmm.title.ingest;

import java.io.Serializable;
import java.util.Objects;

/**
 * An asset of a title, named by the two ids.
 */
public class TitleAsset implements Serializable {

    private static final long serialVersionUID = 4427085331929318817L;

    private final Long titleId;

    private final Long assetId;

    public TitleAsset(Long titleId, Long assetId) {
        this.titleId = titleId;
        this.assetId = assetId;
    }

    public Long getTitleId() {
        return titleId;
    }

    public Long getAssetId() {
        return assetId;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TitleAsset)) {
            return false;
        }
        TitleAsset other = (TitleAsset) obj;
        // Both ids must match; the same asset id under another title is a different key.
        return Objects.equals(titleId, other.titleId) && Objects.equals(assetId, other.assetId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(titleId, assetId);
    }

    @Override
    public String toString() {
        // e.g. title 5 and asset 7 print "title 5 asset 7".
        return "title " + titleId + " asset " + assetId;
    }
}
