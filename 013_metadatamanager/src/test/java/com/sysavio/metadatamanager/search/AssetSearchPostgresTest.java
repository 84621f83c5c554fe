/*
 * Stores sample packages through the TTV handler and searches them with the assetSearch bean on
 * the live database. put() gives each package its own provider id and returns the new document id.
 * Rows from earlier runs remain, so the tests check only whether those ids are in the results.
 * Each test skips unless the database answers.
 */
package com.sysavio.metadatamanager.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.sysavio.metadatamanager.MetadataManagerStart;
import com.sysavio.metadatamanager.factoryImpl.IdentifierFactory;
import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.model.SearchCriteria;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;

import java.util.Arrays;
import java.util.Collection;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * The asset search of the metadata manager on PostgreSQL, over packages the spec handler stores.
 * Needs the PostgreSQL database cms (skipped when it does not answer).
 */
public class AssetSearchPostgresTest {

	private AssetSearchService service;

	private ISpecHandler handler;

	@Before
	public void start() throws Exception {
		Assume.assumeTrue("PostgreSQL database cms not reachable", MetadataManagerStart.databaseIsUp());
		// The bean is cast to the concrete service class to reach its search methods.
		service = (AssetSearchService) MetadataManagerStart.start().getBean("assetSearch");
		MetadataManagerStart.schemaConnection().close();
		handler = SpecHandlerFactory.getInstance("TTV");
	}

	private long put(String providerId) throws Exception {
		// Only the ProviderId text studio-a is replaced; the Provider name Studio A differs in
		// case and stays as it is.
		return ((TTVId) handler.put(MetadataManagerStart.parse(MetadataManagerStart.PACKAGE.replace("studio-a", providerId)))
				.get(0)).getId();
	}

	@Test
	public void searchForDocIdFindsThePackageOfTheProvider() throws Exception {
		long studioA = put("studio-a");
		long studioB = put("studio-b");
		SearchCriteria criteria = new SearchCriteria();
		criteria.put("/Fields/ProviderId", "studio-a");
		ExpList fields = new SearchFieldBuilder().getAssetSearchFields(criteria, true);
		Collection<Long> ids = service.searchForDocId(fields, true);
		// Rows from other runs may match as well, so the check is for membership, not for the
		// whole result.
		assertTrue(ids.toString(), ids.contains(studioA));
		assertFalse(ids.toString(), ids.contains(studioB));
		// the general conditions, as the asset validator sets them, leave the package's own document out
		ExpList others = new ExpList();
		// A documentId NOTEQUAL condition carrying the package's own id, passed as extra
		// conditions, removes that package from a search it otherwise matches.
		others.addItem(new ExpValue(new PredicateRightValue("/@documentId", "ECMFSpec", FieldType.ASSET,
				Arrays.asList(String.valueOf(studioA)), com.ericsson.cms.criteria.LogicalOperator.NOTEQUAL, false)));
		assertFalse(service.searchForDocId(fields, false, others).contains(studioA));
	}

	@Test
	public void getFieldValuesReadsTheFieldOfTheDocumentAndOfItsRevisions() throws Exception {
		long id = put("studio-a");
		// The stored document comes back with the package's id, so putting it again after changing
		// its one Uri saves a new revision.
		Document revised = handler.get(IdentifierFactory.getTTVIdentifier(id));
		revised.getElementsByTagName("Uri").item(0).setTextContent("file:///media/train2.mpg");
		handler.put(revised);
		// The current document holds only the new Uri, while the revision read returns the old
		// one.
		assertEquals(Arrays.asList("file:///media/train2.mpg"), service.getFieldValues("//File/Fields/Locator/Uri", id));
		assertEquals(Arrays.asList("file:///media/train.mpg"), service.getFieldValuesFromForRevision("//File/Fields/Locator/Uri", id));
	}
}
