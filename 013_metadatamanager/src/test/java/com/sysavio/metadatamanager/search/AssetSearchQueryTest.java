/*
 * Checks the XML DB SQL text built from criteria, and the schema helper's type and path lookups,
 * without any database.
 */
package com.sysavio.metadatamanager.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysavio.metadatamanager.model.SearchCriteria;

import org.junit.Test;

/**
 * The asset search turns an identifier's criteria into the SQL it runs on Oracle XML DB, and the
 * schema helper reads the ECMF schema.
 */
public class AssetSearchQueryTest {

	@Test
	public void criteriaBecomeAnXmlExistsQueryOnThePackage() {
		SearchCriteria criteria = new SearchCriteria();
		criteria.put("/Fields/ProviderId", "studio-a");
		String sql = new AssetSearchQueryBuilder().buildQuery(new SearchFieldBuilder().getAssetSearchFields(criteria, true),
				true, null);
		// The criterion becomes a bracketed predicate on Package inside xmlexists.
		assertTrue(sql, sql.contains("where xmlexists('$p/ECMFSpec/Package[(Fields/ProviderId = \"studio-a\") ]'"));
		// The query closes with a clause that leaves out documents carrying an originalDocumentId
		// attribute.
		assertTrue(sql, sql.endsWith("and not(xmlexists('$p/ECMFSpec/@originalDocumentId' passing sys_nc_rowinfo$ as \"p\"))"));
	}

	@Test
	public void schemaHelperFindsTheFieldTypesAndPaths() {
		SearchSchemaHelper.main(new String[0]);
		SearchSchemaHelper helper = new SearchSchemaHelper();
		assertEquals("DescriptionType", helper.getFieldComplexTypes().get("/Fields/Description"));
		// The asset path Package/Movie goes under /ECMFSpec with [1] on its last step, and the
		// field path follows.
		assertEquals("/ECMFSpec/Package/Movie[1]/Fields/Duration/Duration",
				helper.prepareSelectXpath("Package/Movie", "/Fields/Duration/Duration"));
	}
}
