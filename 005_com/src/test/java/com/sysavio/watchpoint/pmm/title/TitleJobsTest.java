/*
 * Stores titles through the platform services and checks what the title services do with them:
 * read back, quick search, versioned update, rollback, retire, delete, copy and overwrite.
 * storeOfferTitle parses the metadata, builds an unsaved asset from it, sets the Offer content
 * class id and the shared source partner, then creates the title through the UI service; other
 * test classes reuse it, sourcePartner and found. Each test stores a title of its own, so no test
 * depends on another's data, while the one source partner is cached in a static field for the
 * whole run.
 */
package com.sysavio.watchpoint.pmm.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ericsson.cms.search.TitleSearchResult.SearchRow;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.metadatamanager.MetadataManagerStart;
import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.watchpoint.pmm.boot.StartedPlatform;
import com.sysavio.watchpoint.pmm.core.IPMMUIService;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.partner.PartnerManager;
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

    /**
     * The default registry is the one the started platform fills, shared by every lookup here.
     */
    private static final ServiceRegistry registry = ServiceRegistry.getDefault();

    /**
     * The action source handed to each update, rollback, retire and save in these tests.
     */
    private static final TitleActionSource SOURCE = new TitleActionSource("test", null, "1");

    /** A title of the Offer content class, created through the licence check and stored. */
    public static Title storeOfferTitle() throws Exception {
        return storeOfferTitle(MetadataManagerStart.PACKAGE);
    }

    /** The same with the given metadata document in the internal specification. */
    public static Title storeOfferTitle(String metadata) throws Exception {
        Document document = MetadataManagerStart.parse(metadata);
        Title title = new Title();
        // The factory is chosen from the parsed document; the first asset it builds becomes the
        // title's asset, not yet saved on its own.
        title.setAsset(SpecHandlerFactory.getInstance(document).createNewAssetWithoutSave(document).get(0));
        title.setContentClassId(registry.lookup(IContentClassService.class).getContentClassIdByName("Offer"));
        // Every stored title gets the same cached source partner, which the ingest tests also read
        // the provider id of.
        title.setPartnerId(sourcePartner().getId());
        return create(title);
    }

    private static Partner partner;

    /** The source partner of the stored titles, created once a run under a provider id of its own. */
    public static synchronized Partner sourcePartner() {
        // The synchronized null check creates the partner once per JVM; the nanoTime suffix keeps
        // its provider id distinct from partners left by earlier runs in the same database.
        if (partner == null) {
            Partner created = new Partner();
            created.setName("Studio A");
            created.setProviderId("studio-" + System.nanoTime());
            created.setType(PartnerType.SOURCE);
            partner = registry.lookup(PartnerManager.class).createPartner(created);
        }
        return partner;
    }

    private static Title create(Title title) throws Exception {
        // Passes the same three values SOURCE is built from, with null for the other two
        // arguments, and returns the title from the creation result, which carries the stored id.
        return registry.lookup(IPMMUIService.class).createTitle(title, "test", null, "1", null).getTitle();
    }

    /** Waits for the quick search to find the title (the index is written when the transaction commits). */
    public static SearchRow found(long titleId) throws Exception {
        ITitleSearchService search = registry.lookup(ITitleSearchService.class);
        SearchRow row = null;
        // Sleeps before each try, up to 30 tries of 500 ms, about fifteen seconds; if the title
        // never shows up it returns null, which the callers assert against.
        for (int i = 0; i < 30 && row == null; i++) {
            Thread.sleep(500);
            // Searches for the id as text in MASTER mode and then takes this title's row out of
            // the result, so other titles matching the text do not count.
            row = search.getTitlesQuickSearch(String.valueOf(titleId), null, null, null, Collections.emptyList(),
                    CriteriaMode.MASTER).getRow(titleId);
        }
        return row;
    }

    @Test
    public void offerTitleIsStoredIndexedAndFound() throws Exception {
        Title title = storeOfferTitle();

        Title stored = registry.lookup(ITitleManager.class).get(title.getId());
        // The stored asset is read back through the title manager and must still carry its
        // Provider field.
        assertNotNull(stored.getAsset().getField("/Fields/Provider"));
        assertNotNull(found(title.getId()));
    }

    @Test
    public void updateStoresTheChangeAsANewVersionAndKeepsTheFormerOne() throws Exception {
        ITitleManager titles = registry.lookup(ITitleManager.class);
        // getForUpdate is used before changing the asset, and its version is kept to fetch the
        // former version later.
        Title title = titles.getForUpdate(storeOfferTitle().getId());
        String first = title.getVersion();
        title.getAsset().getField("/Fields/Provider").setValue("Studio B");

        titles.update(title, SOURCE);

        Title updated = titles.get(title.getId());
        assertEquals("Studio B", updated.getAsset().getField("/Fields/Provider").getValue());
        // The stored version string changes on update, while get with the first version still
        // returns the former Provider value "Studio A".
        assertNotEquals(first, updated.getVersion());
        assertEquals("Studio A", titles.get(title.getId(), first).getAsset().getField("/Fields/Provider").getValue());
        assertTrue(registry.lookup(ITitleCompareService.class).isTitleDifferentFromVersion(title.getId(), first));
    }

    @Test
    public void rollbackStoresTheFormerVersionAsTheNewest() throws Exception {
        ITitleManager titles = registry.lookup(ITitleManager.class);
        Title title = titles.getForUpdate(storeOfferTitle().getId());
        String first = title.getVersion();
        title.getAsset().getField("/Fields/Provider").setValue("Studio B");
        titles.update(title, SOURCE);

        // The title is rolled back to the first version with the flag false; afterwards the newest
        // version again reads "Studio A".
        titles.rollback(title.getId(), first, false, SOURCE);

        assertEquals("Studio A", titles.get(title.getId()).getAsset().getField("/Fields/Provider").getValue());
    }

    @Test
    public void retiredTitleIsRetired() throws Exception {
        ITitleManager titles = registry.lookup(ITitleManager.class);
        Title title = storeOfferTitle();

        titles.retire(title.getId(), SOURCE);

        assertEquals(TitleStatus.RETIRED, titles.get(title.getId()).getStatus());
    }

    @Test
    public void deletedTitleIsNoLongerActive() throws Exception {
        ITitleManager titles = registry.lookup(ITitleManager.class);
        Title title = storeOfferTitle();

        // delete reports success with true, after which isActive reports the title as no longer
        // active.
        assertTrue(titles.delete(title.getId()));

        assertFalse(titles.isActive(title.getId()));
    }

    @Test
    public void copyIsStoredAndComparesEqualToItsOriginal() throws Exception {
        Title title = storeOfferTitle();
        ITitleCopyService copies = registry.lookup(ITitleCopyService.class);

        // createTitleCopy gives a title that create then stores, and the copy service maps the new
        // id back to its original.
        Title copy = create(copies.createTitleCopy(title.getId(), true));

        assertEquals(title.getId(), copies.getOriginalTitleId(copy.getId()));
        // The brief is read from the copy's first TITLE asset and must equal the original's "Night
        // Train".
        assertEquals("Night Train", registry.lookup(ITitleManager.class).get(copy.getId()).getAsset()
                .getAllAssetsOfType("TITLE").get(0).getField("/Fields/TitleBrief").getValue());
        assertFalse(registry.lookup(ITitleCompareService.class).isTitleDifferentFromCopy(copy.getId()));
    }

    @Test
    public void overwrittenCopyTakesTheOriginalsChange() throws Exception {
        ITitleManager titles = registry.lookup(ITitleManager.class);
        ITitleCopyService copies = registry.lookup(ITitleCopyService.class);
        Title title = storeOfferTitle();
        Title copy = create(copies.createTitleCopy(title.getId(), true));
        // The original is re-read for update after the copy exists, so the change lands only on
        // the original.
        title = titles.getForUpdate(title.getId());
        title.getAsset().getField("/Fields/Provider").setValue("Studio B");
        titles.update(title, SOURCE);
        // Before the overwrite, the copy must differ from its changed original; otherwise the
        // final check would prove nothing.
        assertTrue(registry.lookup(ITitleCompareService.class).isTitleDifferentFromCopy(copy.getId()));

        // overwriteTitleCopy returns the copy carrying the original's content, and save stores it
        // under the copy's id.
        titles.save(copies.overwriteTitleCopy(copy.getId()), SOURCE);

        assertEquals("Studio B", titles.get(copy.getId()).getAsset().getField("/Fields/Provider").getValue());
        assertFalse(registry.lookup(ITitleCompareService.class).isTitleDifferentFromCopy(copy.getId()));
    }
}
