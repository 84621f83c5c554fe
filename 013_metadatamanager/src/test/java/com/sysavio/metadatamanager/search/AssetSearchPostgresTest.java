package com.sysavio.metadatamanager.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sysavio.metadatamanager.MetadataManagerStart;
import com.sysavio.metadatamanager.model.SearchCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.Collection;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * The asset search of the metadata manager on PostgreSQL, over two stored packages of different
 * providers. Needs the PostgreSQL database cms (skipped when it does not answer).
 */
public class AssetSearchPostgresTest {

	private static final long STUDIO_A = 913003L;

	private static final long STUDIO_B = 913004L;

	private AssetSearchService service;

	@Before
	public void storeDocuments() throws Exception {
		Assume.assumeTrue("PostgreSQL database cms not reachable", MetadataManagerStart.databaseIsUp());
		service = (AssetSearchService) MetadataManagerStart.start().getBean("assetSearch");
		try (Connection connection = MetadataManagerStart.schemaConnection()) {
			for (long id : new long[] {STUDIO_A, STUDIO_B}) {
				PreparedStatement delete = connection.prepareStatement("delete from mdm_metadata where document_id = ?");
				delete.setLong(1, id);
				delete.executeUpdate();
				PreparedStatement insert = connection.prepareStatement("insert into mdm_metadata values (?, xmlparse(document ?))");
				insert.setLong(1, id);
				insert.setString(2, MetadataManagerStart.PACKAGE.replace("studio-a", id == STUDIO_A ? "studio-a" : "studio-b"));
				insert.executeUpdate();
			}
		}
	}

	@Test
	public void searchForDocIdFindsThePackageOfTheProvider() {
		SearchCriteria criteria = new SearchCriteria();
		criteria.put("/Fields/ProviderId", "studio-a");
		Collection<Long> ids = service.searchForDocId(new SearchFieldBuilder().getAssetSearchFields(criteria, true), true);
		assertTrue(ids.toString(), ids.contains(STUDIO_A));
		assertFalse(ids.toString(), ids.contains(STUDIO_B));
	}

	@Test
	public void getFieldValuesReadsTheFieldOfTheDocument() {
		assertEquals(Arrays.asList("file:///media/train.mpg"), service.getFieldValues("//File/Fields/Locator/Uri", STUDIO_A));
	}
}
