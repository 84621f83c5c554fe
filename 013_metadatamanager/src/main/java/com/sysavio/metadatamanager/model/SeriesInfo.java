/*
 * Holds a series document id and a season asset id as nullable Long values, set through the
 * two-argument constructor or the setters, with no check that they belong together.
 */
package com.sysavio.metadatamanager.model;

/**
 * Manage series information for content season.
 *
 */
public class SeriesInfo {
    /**
     * Package-private, so classes in this package can read and write it directly.
     */
    Long seriesDocumentId;
    Long seasonAssetId;

    public SeriesInfo(){}

    public SeriesInfo(Long seriesDocumentId, Long seasonAssetId){
        this.seriesDocumentId = seriesDocumentId;
        this.seasonAssetId = seasonAssetId;
    }

    public Long getSeriesDocumentId() {
        return seriesDocumentId;
    }

    public void setSeriesDocumentId(Long seriesDocumentId) {
        this.seriesDocumentId = seriesDocumentId;
    }

    public Long getSeasonAssetId() {
        return seasonAssetId;
    }

    public void setSeasonAssetId(Long seasonAssetId) {
        this.seasonAssetId = seasonAssetId;
    }
}
