package com.sysavio.watchpoint.pmm.title.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.criteria.SearchColumn;
import com.sysavio.cms.title.search.IAssetInfoProvider;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.watchpoint.pmm.boot.StartedPlatform;
import com.sysavio.watchpoint.pmm.title.TitleJobsTest;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * The title search's and the asset info provider's PostgreSQL statements over stored titles
 * (TitleJobsTest.storeOfferTitle: the metadata of MetadataManagerStart.PACKAGE), on the started platform.
 */
public class StoredTitleSearchTest extends StartedPlatform {

    private final List<String> cleanup = new ArrayList<String>();

    @After
    public void removeRows() throws SQLException {
        try (Connection c = connect()) {
            for (int i = cleanup.size() - 1; i >= 0; i--) {
                c.createStatement().executeUpdate(cleanup.get(i));
            }
        }
    }

    /** A missing-content search finds the title whose content class asks a file of the type, not the other. */
    @Test
    public void missingContentSearchFindsTitlesByTheirContentClass() throws Exception {
        // the statement pairs each asset's path with its requiresFile attribute by position: each asset names one
        long needsFile = titleOfClass("true");
        long other = titleOfClass("false");
        ITitleSearchService search = ServiceRegistry.getDefault().lookup(ITitleSearchService.class);

        List<Long> found = search.getTitleIdsIncludeAllcopies(new ExpValue(new PredicateRightValue("", "PACKAGE/MOVIE",
                FieldType.ASSET, Collections.<String>emptyList(), LogicalOperator.MISSINGCONTENT, "string", false)));

        assertTrue(found.toString(), found.contains(needsFile));
        assertFalse(found.toString(), found.contains(other));
    }

    /**
     * The asset info provider reads an asset list's assets out of its titles' documents (the assets the
     * list maps, in list order), and a title's assets other than its files.
     */
    @Test
    public void assetInfoProviderReadsTheAssetsOfAnAssetListAndOfATitle() throws Exception {
        long titleId = TitleJobsTest.storeOfferTitle().getId();
        long listId = query("insert into pmm_titlelist (titlelisttypeid) values (4) returning id_");
        cleanup.add("delete from pmm_titlelist where id_ = " + listId);
        String assetId = "(select cast((xpath('//%s/@assetId', document))[1] as text)::bigint from mdm_metadata, pmm_title "
                + "where document_id = mdmdocid and id_ = " + titleId + ")";
        query("insert into cms_assetlist_asset_map (assetlist_id, title_id, asset_id, order_) values (" + listId + ", " + titleId
                + ", " + String.format(assetId, "Movie") + ", 1), (" + listId + ", " + titleId + ", " + String.format(assetId, "Title")
                + ", 2) returning assetlist_id");
        cleanup.add("delete from cms_assetlist_asset_map where assetlist_id = " + listId);
        IAssetInfoProvider provider = ServiceRegistry.getDefault().lookup(IAssetInfoProvider.class);
        List<SearchColumn> columns = Collections.singletonList(new SearchColumn("Package/Title", "/Fields/TitleBrief",
                FieldType.ASSET, "string", false));

        assertEquals(2, provider.getTitleAssetInfo(listId, columns).size());
        // Package, Title and Movie; the Movie's File is left out
        assertEquals(3, provider.getAssetInfo(titleId, columns).size());
        // an id column is left out of the fields, as of the result columns
        assertEquals(3, provider.getAssetInfo(titleId, Arrays.asList(columns.get(0),
                new SearchColumn("Package/Title", "id", FieldType.ASSET, "integer", false))).size());
    }

    /** A stored title moved to a new content class whose PACKAGE/MOVIE asset requires a file or not. */
    private long titleOfClass(String movieRequiresFile) throws Exception {
        long titleId = TitleJobsTest.storeOfferTitle().getId();
        long contentClassId = query("insert into pmm_content_class (name, content_class_type_id, data) values ('search-" + titleId
                + "', 0, '<metadata version=\"3.1\"><asset path=\"PACKAGE\" requiresFile=\"false\"/><asset path=\"PACKAGE/MOVIE\" "
                + "requiresFile=\"" + movieRequiresFile + "\"/></metadata>') returning id");
        cleanup.add("delete from pmm_content_class where id = " + contentClassId);
        query("update pmm_title set content_class_id = " + contentClassId + " where id_ = " + titleId + " returning id_");
        return titleId;
    }

    private static long query(String sql) throws SQLException {
        try (Connection c = connect(); ResultSet rs = c.createStatement().executeQuery(sql)) {
            rs.next();
            return rs.getLong(1);
        }
    }

    private static Connection connect() throws SQLException {
        return DriverManager.getConnection("jdbc:postgresql://localhost:5432/cms?currentSchema=wfs", "cms", "cms");
    }
}
