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
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * The title search's and the asset info provider's PostgreSQL statements over stored titles (rows of
 * pmm_title, their content classes and their documents in mdm_metadata), on the started platform.
 */
public class StoredTitleSearchTest extends StartedPlatform {

    private static final String DOCUMENT = "<ECMFSpec documentId=\"%d\" revision=\"1\"><Package assetId=\"%d\">"
            + "<Title assetId=\"%d\"><Fields><TitleBrief>Night Train</TitleBrief></Fields></Title>"
            + "<Movie assetId=\"%d\"><File assetId=\"%d\"><Fields><Locator><Uri>file:///media/train.mpg</Uri>"
            + "<Description><Text>ORIGINAL</Text></Description></Locator></Fields></File></Movie></Package></ECMFSpec>";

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
        long needsFile = title(contentClass("true"));
        long other = title(contentClass("false"));
        ITitleSearchService search = (ITitleSearchService) ServiceRegistry.getDefault().lookup(ITitleSearchService.class);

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
        long titleId = title("<metadata version=\"3.1\"><asset path=\"PACKAGE\"/></metadata>");
        long documentId = mdmDocId(titleId);
        long listId = insert("insert into pmm_titlelist (titlelisttypeid) values (4) returning id_", null);
        cleanup.add("delete from pmm_titlelist where id_ = " + listId);
        insert("insert into cms_assetlist_asset_map (assetlist_id, title_id, asset_id, order_) values (" + listId + ", "
                + titleId + ", " + (documentId + 3) + ", 1), (" + listId + ", " + titleId + ", " + (documentId + 2)
                + ", 2) returning assetlist_id", null);
        cleanup.add("delete from cms_assetlist_asset_map where assetlist_id = " + listId);
        IAssetInfoProvider provider = (IAssetInfoProvider) ServiceRegistry.getDefault().lookup(IAssetInfoProvider.class);
        List<SearchColumn> columns = Collections.singletonList(new SearchColumn("Package/Title", "/Fields/TitleBrief",
                FieldType.ASSET, "string", false));

        assertEquals(2, provider.getTitleAssetInfo(listId, columns).size());
        // Package, Title and Movie; the Movie's File is left out
        assertEquals(3, provider.getAssetInfo(titleId, columns).size());
    }

    private static String contentClass(String movieRequiresFile) {
        return "<metadata version=\"3.1\"><asset path=\"PACKAGE\" requiresFile=\"false\"/><asset path=\"PACKAGE/MOVIE\" requiresFile=\""
                + movieRequiresFile + "\"/></metadata>";
    }

    /** Stores a title of a new content class with a document; returns the title id. */
    private long title(String contentClass) throws SQLException {
        long id = System.nanoTime() % 1000000000L;
        long contentClassId = insert("insert into pmm_content_class (name, content_class_type_id, data) values ('search-"
                + id + "', 0, ?) returning id", contentClass);
        cleanup.add("delete from pmm_content_class where id = " + contentClassId);
        insert("insert into mdm_metadata (document_id, document) values (" + id + ", xmlparse(document ?)) returning document_id",
                String.format(DOCUMENT, id, id + 1, id + 2, id + 3, id + 4));
        cleanup.add("delete from mdm_metadata where document_id = " + id);
        long titleId = insert("insert into pmm_title (content_class_id, titlestatusid, mdmdocid) values (" + contentClassId
                + ", 0, " + id + ") returning id_", null);
        cleanup.add("delete from pmm_title where id_ = " + titleId);
        return titleId;
    }

    private static long mdmDocId(long titleId) throws SQLException {
        return insert("select mdmdocid from pmm_title where id_ = " + titleId, null);
    }

    private static long insert(String sql, String value) throws SQLException {
        try (Connection c = connect(); PreparedStatement ps = c.prepareStatement(sql)) {
            if (value != null) {
                ps.setString(1, value);
            }
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                return rs.getLong(1);
            }
        }
    }

    private static Connection connect() throws SQLException {
        return DriverManager.getConnection("jdbc:postgresql://localhost:5432/cms?currentSchema=wfs", "cms", "cms");
    }
}
