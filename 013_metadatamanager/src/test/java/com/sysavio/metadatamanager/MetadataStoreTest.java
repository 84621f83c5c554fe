package com.sysavio.metadatamanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.factoryImpl.IdentifierFactory;
import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.spec.ISpecHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.hibernate.exception.SQLGrammarException;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * The store jobs of the spec handler on PostgreSQL run up to the given Oracle-only SQL and stop
 * there: saving at the asset id sequence (select ... from dual), merging at the asset search's
 * XMLSERIALIZE ... no indent, reading and rolling back at the document queries. Needs the
 * PostgreSQL database cms (skipped when it does not answer).
 */
public class MetadataStoreTest {

	private static final long DOCUMENT_ID = 913002L;

	private ISpecHandler handler;

	@Before
	public void start() throws Exception {
		Assume.assumeTrue("PostgreSQL database cms not reachable", MetadataManagerStart.databaseIsUp());
		MetadataManagerStart.start();
		handler = SpecHandlerFactory.getInstance("TTV");
		execute(null);
	}

	/**
	 * Runs the schema script, removes the revisions of the test document and, with a revision
	 * number, stores that revision.
	 */
	private static void execute(Integer revision) throws Exception {
		try (Connection connection = MetadataManagerStart.schemaConnection()) {
			PreparedStatement delete = connection.prepareStatement("delete from mdm_rootassetrevision where asset_id = ?");
			delete.setLong(1, DOCUMENT_ID);
			delete.executeUpdate();
			if (revision != null) {
				PreparedStatement insert = connection.prepareStatement(
						"insert into mdm_rootassetrevision (asset_id, revisionnumber, revisiontime, draft) values (?, ?, now(), false)");
				insert.setLong(1, DOCUMENT_ID);
				insert.setInt(2, revision);
				insert.executeUpdate();
			}
		}
	}

	private static String rootMessage(Throwable t) {
		while (t.getCause() != null) {
			t = t.getCause();
		}
		return t.getMessage();
	}

	@Test
	public void putRunsUpToTheAssetIdSequence() throws Exception {
		try {
			handler.put(MetadataManagerStart.parse(MetadataManagerStart.PACKAGE));
			fail("saved without the Oracle sequence");
		} catch (MetadataException e) {
			assertTrue(rootMessage(e), rootMessage(e).contains("relation \"dual\" does not exist"));
		}
	}

	@Test
	public void mergeRunsUpToTheAssetSearchAndLeavesTheParsersUsable() throws Exception {
		try {
			handler.mergeWithoutSave(MetadataManagerStart.parse(MetadataManagerStart.PACKAGE));
			fail("searched without Oracle XML DB");
		} catch (SQLGrammarException e) {
			assertTrue(rootMessage(e), rootMessage(e).contains("syntax error at or near \"no\""));
		}
		assertEquals(1, handler.convertDocumentToAssets(MetadataManagerStart.parse(MetadataManagerStart.PACKAGE)).size());
	}

	@Test
	public void readAndRollBackRunUpToTheDocumentQueries() throws Exception {
		try {
			handler.get(IdentifierFactory.getTTVIdentifier(DOCUMENT_ID));
			fail("read without Oracle XML DB");
		} catch (SQLGrammarException e) {
			assertTrue(rootMessage(e), rootMessage(e).contains("syntax error"));
		}
		try {
			handler.rollBackToRevision(IdentifierFactory.getTTVIdentifier(DOCUMENT_ID), "1");
			fail("rolled back a document that has no revision");
		} catch (SearchException e) {
			assertEquals("No RootAssetRevisions found for document with id=" + DOCUMENT_ID, e.getMessage());
		}
		execute(1);
		try {
			handler.rollBackToRevision(IdentifierFactory.getTTVIdentifier(DOCUMENT_ID), "1");
			fail("read the stored document without Oracle XML DB");
		} catch (SearchException e) {
			assertEquals("error executing work", e.getMessage());
		} finally {
			execute(null);
		}
	}
}
