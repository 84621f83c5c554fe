package com.sysavio.watchpoint.pmm.title;

import static org.junit.Assert.assertNotNull;

import com.ericsson.cms.search.TitleSearchResult.SearchRow;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.metadatamanager.MetadataManagerStart;
import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.watchpoint.pmm.boot.StartedPlatform;
import com.sysavio.watchpoint.pmm.core.IPMMUIService;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.Collections;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * The service-layer jobs on a stored title. The title is created as the title pages create one
 * (PMMUIService.createTitle) in the seeded Offer content class, whose titles the licence check lets
 * pass (LicenseFilter.CONTENT_CLASS_FILTER); its metadata is MetadataManagerStart.PACKAGE in the
 * internal specification. Runs on the started platform of PlatformStartTest.
 */
public class TitleJobsTest extends StartedPlatform {

    private static final ServiceRegistry registry = ServiceRegistry.getDefault();

    /** A title of the Offer content class, created through the licence check and stored. */
    public static Title storeOfferTitle() throws Exception {
        Document document = MetadataManagerStart.parse(MetadataManagerStart.PACKAGE);
        Title title = new Title();
        title.setAsset(SpecHandlerFactory.getInstance(document).createNewAssetWithoutSave(document).get(0));
        title.setContentClassId(((IContentClassService) registry.lookup(IContentClassService.class)).getContentClassIdByName("Offer"));
        return ((IPMMUIService) registry.lookup(IPMMUIService.class)).createTitle(title, "test", null, "1", null).getTitle();
    }

    /** Waits for the quick search to find the title (the index is written when the transaction commits). */
    public static SearchRow found(long titleId) throws Exception {
        ITitleSearchService search = (ITitleSearchService) registry.lookup(ITitleSearchService.class);
        SearchRow row = null;
        for (int i = 0; i < 30 && row == null; i++) {
            Thread.sleep(500);
            row = search.getTitlesQuickSearch(String.valueOf(titleId), null, null, null, Collections.emptyList(),
                    CriteriaMode.MASTER).getRow(titleId);
        }
        return row;
    }

    @Test
    public void offerTitleIsStoredIndexedAndFound() throws Exception {
        Title title = storeOfferTitle();

        Title stored = ((ITitleManager) registry.lookup(ITitleManager.class)).get(title.getId());
        assertNotNull(stored.getAsset().getField("/Fields/Provider"));
        assertNotNull(found(title.getId()));
    }
}
