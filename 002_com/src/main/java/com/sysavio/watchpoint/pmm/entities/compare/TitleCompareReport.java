/*
 * Holds two titles fixed at construction and an asset comparison report that stays null until
 * setAssetCompareReport is called; only that report can change later.
 */
package com.sysavio.watchpoint.pmm.entities.compare;

import com.sysavio.metadatamanager.model.compare.IAssetCompareReport;
import com.sysavio.watchpoint.pmm.entities.Title;

/**
 * Holds the two compared titles and the report on their assets.
 */
public class TitleCompareReport implements ITitleCompareReport {

    private final Title title1;
    private final Title title2;
    private IAssetCompareReport assetCompareReport;

    public TitleCompareReport(Title title1, Title title2) {
        this.title1 = title1;
        this.title2 = title2;
    }

    /**
     * May be called again; the last report set replaces any earlier one.
     */
    public void setAssetCompareReport(IAssetCompareReport assetCompareReport) {
        this.assetCompareReport = assetCompareReport;
    }
}
