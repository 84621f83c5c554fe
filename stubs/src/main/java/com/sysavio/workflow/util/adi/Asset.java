/* Stand-in for the workflow engine's ADI 1.1 metadata parser (outside product): reads an ADI document with the JDK DOM and XPath. */
package com.sysavio.workflow.util.adi;

public class Asset {
    private final String contentType;
    private final String assetId;

    public Asset(String contentType, String assetId) {
        this.contentType = contentType;
        this.assetId = assetId;
    }

    /** The Asset_Class of the asset (movie, poster, preview, ...). */
    public String getContentType() {
        return contentType;
    }

    public String getAssetId() {
        return assetId;
    }
}
