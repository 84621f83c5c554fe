/*
 * Exposes title comparison as a registry service. Lookups by id, version or copy resolve Title
 * objects through the title manager or copy service. Each path then ends in compareTitles for a
 * full report, or in areTitlesDifferent for a boolean. Both looked-up services are fetched from
 * the default ServiceRegistry only in start, so id-based methods rely on start having run first. A
 * fresh TitleComparator is made per call and holds only the asset compare service given to the
 * constructor.
 */
package com.sysavio.watchpoint.pmm.title.compare;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.IAssetCompareService;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.compare.ITitleCompareReport;
import com.sysavio.watchpoint.pmm.title.ITitleCompareService;
import com.sysavio.watchpoint.pmm.title.ITitleCopyService;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceRegistry;

public class TitleCompareService implements ITitleCompareService
{
    private static final String SERVICE_NAME = "Title Compare Service";
    /**
     * Assigned in start rather than in the constructor, like titleCopyService; both stay null
     * until start runs.
     */
    private       ITitleManager   titleManager;
    private       ITitleCopyService titleCopyService;
    private final IAssetCompareService assetCompareService;

    public TitleCompareService( IAssetCompareService assetCompareService )
    {
        this.assetCompareService = assetCompareService;
    }

    public ITitleCompareReport compareTitles( Title title1, Title title2 )
    {
        // Comparators carry no state beyond the shared asset service, so creating one per call
        // costs nothing in correctness.
        TitleComparator comparator = new TitleComparator( assetCompareService );
        return comparator.compare( title1, title2 );
    }

    @Transactional
    public ITitleCompareReport compareTitleWithVersion( long titleId, String version )
    {
        // The unversioned get serves as the current title and is passed first, so it becomes the
        // first side of the report against the stored version of the same id.
        Title originalTitle = titleManager.get( titleId );
        Title versionedTitle = titleManager.get( titleId, version );
        return compareTitles( originalTitle, versionedTitle );
    }

    @Transactional
    public ITitleCompareReport compareTitleVersions( long titleId, String version1, String version2 )
    {
        // Both sides come from the same title id, so only the two version strings differ; version1
        // is the first side of the report.
        Title versionedTitle1 = titleManager.get( titleId, version1 );
        Title versionedTitle2 = titleManager.get( titleId, version2 );
        return compareTitles( versionedTitle1, versionedTitle2 );
    }

    @Transactional
    public ITitleCompareReport compareTitleWithCopy( long copiedTitleId )
    {
        Title copy = titleManager.get( copiedTitleId );
        // The original is passed first and the copy second, so the report reads original against
        // copy, matching the current-against-version order above.
        Title original = titleCopyService.getOriginalTitle( copiedTitleId );
        return compareTitles( original, copy );
    }

    @Override
    public boolean areTitlesDifferent( Title title1, Title title2 )
    {
        TitleComparator comparator = new TitleComparator( assetCompareService );
        return comparator.isDifferent( title1, title2 );
    }

    @Transactional
    public boolean isTitleDifferentFromVersion( long titleId, String version )
    {
        // Same lookups as compareTitleWithVersion, but only the boolean verdict is computed, not a
        // full report.
        Title originalTitle = titleManager.get( titleId );
        Title versionedTitle = titleManager.get( titleId, version );
        return areTitlesDifferent( originalTitle, versionedTitle );
    }

    @Transactional
    public boolean areTitleVersionsDifferent( long titleId, String version1, String version2 )
    {
        Title versionedTitle1 = titleManager.get( titleId, version1 );
        Title versionedTitle2 = titleManager.get( titleId, version2 );
        return areTitlesDifferent( versionedTitle1, versionedTitle2 );
    }

    @Transactional
    public boolean isTitleDifferentFromCopy( long copiedTitleId )
    {
        Title copy = titleManager.get( copiedTitleId );
        Title original = titleCopyService.getOriginalTitle( copiedTitleId );
        return areTitlesDifferent( original, copy );
    }

    @Override
    public String getServiceName()
    {
        return SERVICE_NAME;
    }

    @Override
    public void start()
    {
        titleManager = getService( ITitleManager.class );
        titleCopyService = getService( ITitleCopyService.class );
    }

    @Override
    public void stop()
    {

    }

    /**
     * Resolves a dependency from the default registry by its interface type; called only from
     * start.
     */
    private <T extends Service> T getService( Class<T> serviceClass )
    {
        ServiceRegistry registry = ServiceRegistry.getDefault();
        return registry.lookup( serviceClass );
    }

}
