/*
 * Compares two titles by their underlying assets, using the injected asset compare service. A null
 * title becomes a null asset before the call, so null handling rests with that service.
 * isDifferent returns only a yes/no verdict, while compare wraps the asset report in a title
 * report that also keeps both titles.
 */
package com.sysavio.watchpoint.pmm.title.compare;

import com.sysavio.metadatamanager.IAssetCompareService;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.compare.IAssetCompareReport;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.compare.ITitleCompareReport;
import com.sysavio.watchpoint.pmm.entities.compare.TitleCompareReport;

class TitleComparator
{
    private final IAssetCompareService assetCompareService;

    TitleComparator( IAssetCompareService assetCompareService )
    {
        this.assetCompareService = assetCompareService;
    }

    public boolean isDifferent( Title title1, Title title2 )
    {
        Asset asset1 = ( title1 != null ) ? title1.getAsset() : null;
        Asset asset2 = ( title2 != null ) ? title2.getAsset() : null;

        return assetCompareService.areAssetsDifferent( asset1, asset2 );
    }

    public ITitleCompareReport compare( Title title1, Title title2 )
    {
        // The report holds the titles as given, including nulls, before the asset comparison fills
        // in its asset part.
        TitleCompareReport report = new TitleCompareReport( title1, title2 );

        Asset asset1 = ( title1 != null ) ? title1.getAsset() : null;
        Asset asset2 = ( title2 != null ) ? title2.getAsset() : null;
        IAssetCompareReport assetReport = assetCompareService.compareAssets( asset1, asset2 );

        report.setAssetCompareReport( assetReport );
        return report;
    }
}
