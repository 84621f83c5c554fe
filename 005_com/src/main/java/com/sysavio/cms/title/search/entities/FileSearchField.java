package com.sysavio.cms.title.search.entities;

/**
 * A condition on a file of the title, under the asset type that holds it; an inverted condition
 * matches the titles that have no such file.
 */
public class FileSearchField extends SearchField {

    private String parentAssetType;
    private boolean invert;

    public String getParentAssetType() {
        return parentAssetType;
    }

    public void setParentAssetType(String parentAssetType) {
        this.parentAssetType = parentAssetType;
    }

    public boolean isInvert() {
        return invert;
    }

    public void setInvert(boolean invert) {
        this.invert = invert;
    }
}
