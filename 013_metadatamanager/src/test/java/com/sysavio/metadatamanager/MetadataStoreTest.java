/*
 * Runs the handler's store calls against the live database. It checks both what the handler
 * returns and, through count(), the rows in mdm_metadata and mdm_metadata_revision. Each test
 * skips unless the database answers, then starts the manager and reruns the schema script. Rows
 * from earlier runs stay in place, so the asserts key on freshly issued asset ids.
 */
package com.sysavio.metadatamanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.spec.IIdentifier;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * The store jobs of the spec handler on PostgreSQL: a package is put with new asset ids from the
 * sequence, read back, saved as a new revision, read at its older revision, rolled back and deleted.
 * Needs the PostgreSQL database cms (skipped when it does not answer).
 */
public class MetadataStoreTest {

	private ISpecHandler handler;

	@Before
	public void start() throws Exception {
		Assume.assumeTrue("PostgreSQL database cms not reachable", MetadataManagerStart.databaseIsUp());
		// databaseIsUp() has already started the manager, so this only returns the cached context.
		MetadataManagerStart.start();
		// Only the schema script matters here, so the connection is closed at once.
		MetadataManagerStart.schemaConnection().close();
		handler = SpecHandlerFactory.getInstance("TTV");
	}

	private static String text(Document document) throws Exception {
		StringWriter out = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(out));
		return out.toString();
	}

	private static long count(String table, long documentId) throws Exception {
		try (Connection connection = MetadataManagerStart.schemaConnection()) {
			// The table name is spliced into the SQL, so it must be one of the fixed names passed
			// from this class; the document id is bound as a parameter.
			PreparedStatement select = connection.prepareStatement("select count(*) from " + table + " where document_id = ?");
			select.setLong(1, documentId);
			ResultSet rows = select.executeQuery();
			// count(*) always yields exactly one row, so the result of next() is not checked.
			rows.next();
			return rows.getLong(1);
		}
	}

	@Test
	public void mergeFindsTheStoredPackage() throws Exception {
		// The first identifier that put returns stands for the package.
		TTVId id = (TTVId) handler.put(MetadataManagerStart.parse(MetadataManagerStart.PACKAGE)).get(0);
		// merged into the stored package, the package keeps the document's revision; a new one starts at 1
		String document = "<ECMFSpec documentId=\"0\" revision=\"2\"><Package assetId=\"%d\">"
				+ "<Fields><ProviderId>studio-a</ProviderId></Fields></Package></ECMFSpec>";
		List<Asset> merged = handler.mergeWithoutSave(MetadataManagerStart.parse(String.format(document, id.getId())));
		assertEquals(2, merged.get(0).getLatestRevisionNumber());
		// An id one million above the stored one is taken as not stored: with id 42, the document
		// names asset 1000042 and starts at revision 1.
		merged = handler.mergeWithoutSave(MetadataManagerStart.parse(String.format(document, id.getId() + 1000000)));
		assertEquals(1, merged.get(0).getLatestRevisionNumber());
	}

	@Test
	public void putGetReviseRollBackAndDelete() throws Exception {
		List<IIdentifier> ids = handler.put(MetadataManagerStart.parse(MetadataManagerStart.PACKAGE));
		TTVId id = (TTVId) ids.get(0);
		assertTrue(id.isValidIdentifier());
		// Putting the same text again gets a different id, so the sample's assetId values do not
		// tie it to the first package.
		List<IIdentifier> second = handler.put(MetadataManagerStart.parse(MetadataManagerStart.PACKAGE));
		assertNotEquals(id.getId(), ((TTVId) second.get(0)).getId());

		String stored = text(handler.get(id));
		assertTrue(stored, stored.contains("Night Train"));

		// The stored text carries the package's asset id, so putting it back with the title
		// changed makes a second revision of the same package.
		handler.put(MetadataManagerStart.parse(text(handler.get(id)).replace("Night Train", "Day Train")));
		assertTrue(text(handler.get(id)).contains("Day Train"));
		assertEquals(2, handler.getRevisions(id).size());
		assertTrue(text(handler.get(id, "1")).contains("Night Train"));
		// Only the older revision sits in the revision table; the current one stays in
		// mdm_metadata.
		assertEquals(1, count("mdm_metadata_revision", id.getId()));

		// Rolling back to revision 1 adds a third revision holding the old title; it does not drop
		// the second revision.
		handler.rollBackToRevision(id, "1");
		assertTrue(text(handler.get(id)).contains("Night Train"));
		assertEquals(3, handler.getRevisions(id).size());

		// Delete removes the current row but keeps all three revision rows.
		handler.deleteUnique(id);
		assertEquals(0, count("mdm_metadata", id.getId()));
		assertEquals(3, count("mdm_metadata_revision", id.getId()));
		try {
			handler.get(id);
			fail("read a deleted package");
		} catch (SearchException e) {
			// A read after delete must fail with a SearchException whose message starts with No
			// asset found.
			assertTrue(e.getMessage(), e.getMessage().startsWith("No asset found"));
		}
	}
}
