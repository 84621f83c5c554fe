/*
 * Runs one package document through the spec handler that SpecHandlerFactory picks for it. The
 * document is bound with ECMFBinder, converted back to XML, checked with the plug-in's rules and
 * the schema, copied and compared. MetadataManagerStart.start runs once before all tests, and all
 * of them share the handler in a static field. Each test parses its own document from
 * MetadataManagerStart.PACKAGE, sometimes with one element's text replaced, so changes made by one
 * test do not reach another. The database test is skipped when no database is reachable.
 */
package com.sysavio.metadatamanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.compare.IAssetCompareReport;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.spec.IValidator;
import com.sysavio.metadatamanager.util.binder.ECMFBinder;
import com.sysavio.metadatamanager.validation.ValidationError;

import java.util.List;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * A metadata document through the spec handler of the shipped plug-in: bound to the asset tree and
 * back, validated with the plug-in's rules, copied and compared.
 */
public class MetadataDocumentTest {

	/**
	 * Shared by every test; it is set once in start and never changed.
	 */
	private static ISpecHandler handler;

	@BeforeClass
	public static void start() throws Exception {
		MetadataManagerStart.start();
		// The handler is chosen from the package document itself.
		handler = SpecHandlerFactory.getInstance(MetadataManagerStart.parse(MetadataManagerStart.PACKAGE));
	}

	private static Group bind(Document doc) {
		// The binder's first asset is taken as the package group.
		return (Group) new ECMFBinder().bind(doc).get(0);
	}

	@Test
	public void documentBindsToTheAssetTreeAndBack() throws Exception {
		Group pkg = bind(MetadataManagerStart.parse(MetadataManagerStart.PACKAGE));
		assertEquals("Studio A", pkg.getField("/Fields/Provider").getValue());
		// A custom field is addressed by its name attribute, and its value sits at the @value
		// step.
		assertEquals("One", pkg.getField("/Fields/CustomFields/CustomField[@name=Channel]/@value").getValue());
		Asset title = pkg.getTargetAssets("TITLE").get(0);
		// Year comes back typed as a Long, not as text.
		assertEquals(1999L, title.getField("/Fields/Year").getTypedValue());
		assertEquals("en", title.getField("/Fields/Description/@lang").getValue());
		File file = pkg.getAllDescendantFiles().get(0);
		assertTrue(file.isOriginal());
		assertEquals("1024", file.getSize());
		assertEquals("01:30:00", file.getDuration());

		// Converting the tree to XML and binding it again gives a tree the comparator finds equal.
		// The comparator looks only at types, fields and children, so the new ids do not count.
		Group again = bind(handler.convertAssetToXMLDocument(pkg));
		assertFalse(((ITTVDataModelHandler) handler).areAssetsDifferent(pkg, again));
	}

	@Test
	public void customFieldValueHoldingTwoEqualsSignsIsKeptWhole() throws Exception {
		// The replaced text gives the Channel custom field a value holding two equals signs, which
		// must come back whole.
		Group pkg = bind(MetadataManagerStart.parse(MetadataManagerStart.PACKAGE.replace("<Value>One</Value>", "<Value>a==b</Value>")));
		assertEquals("a==b", pkg.getField("/Fields/CustomFields/CustomField[@name=Channel]/@value").getValue());
	}

	@Test
	public void validatorOfThePluginReportsAMissingTitleBrief() throws Exception {
		// The first validator in the map is taken, so this test depends on it being the one that
		// requires TitleBrief.
		IValidator validator = handler.getRuleValidators().values().iterator().next();
		Group pkg = bind(MetadataManagerStart.parse(MetadataManagerStart.PACKAGE));
		// The unchanged package must pass before the failing case is checked, so the single error
		// below comes only from the removed field.
		assertTrue(validator.validate(handler.convertAssetToXMLDocument(pkg)).isEmpty());

		Asset title = pkg.getTargetAssets("TITLE").get(0);
		title.getFields().remove(title.getField("/Fields/TitleBrief"));
		List<ValidationError> errors = validator.validate(handler.convertAssetToXMLDocument(pkg));
		assertEquals(1, errors.size());
		assertEquals("ERR-02", errors.get(0).getErrorCode());
		// The location is the context node of the rule, the Fields element of the first Title,
		// indexed by locationOf; the field is the assert's subject.
		assertEquals("/ECMFSpec[1]/Package[1]/Title[1]/Fields[1]", errors.get(0).getErrorLocation());
		assertEquals("TitleBrief", errors.get(0).getErrorFields().get(0));
	}

	@Test
	public void schemaValidationOfTheHandlerReportsAnInvalidValue() throws Exception {
		// Schema validation is given the parsed document directly, without binding.
		assertTrue(handler.validateSchema(MetadataManagerStart.parse(MetadataManagerStart.PACKAGE)).isEmpty());
		List<ValidationError> errors = handler.validateSchema(
				MetadataManagerStart.parse(MetadataManagerStart.PACKAGE.replace("<Year>1999</Year>", "<Year>late</Year>")));
		// Only the code of the first error is checked, not how many errors the bad Year gives.
		assertEquals("ERR-01", errors.get(0).getErrorCode());
	}

	@Test
	public void copyComparesEqualUntilAFieldChanges() throws Exception {
		ITTVDataModelHandler ttv = (ITTVDataModelHandler) handler;
		Group pkg = bind(MetadataManagerStart.parse(MetadataManagerStart.PACKAGE));
		// The copy is asked to refer to its original, so the root records pkg's id.
		Asset copy = ttv.copyAsset(pkg, true);
		assertEquals(Long.valueOf(pkg.getId()), copy.getOriginalAssetID());
		// The copy compares equal although its ids differ, because the comparator matches children
		// by type and position.
		assertFalse(ttv.compareAssets(pkg, copy).isDifferent());

		copy.getTargetAssets("MOVIE").get(0).updateFieldValue("/Fields/Video/AspectRatio", "4:3");
		IAssetCompareReport report = ttv.compareAssets(pkg, copy);
		assertTrue(report.isDifferent());
		// The root has no field difference. The change appears one level down, in the MOVIE child,
		// which is the root's first child difference; its first field difference holds the new
		// value.
		assertFalse(report.getDifference().hasFieldDifferences());
		assertEquals("4:3", report.getDifference().getChildAssetDifferences().iterator().next().getFieldDifferences()
				.iterator().next().getField2().getValue());
	}

	@Test
	public void arrivedMetadataBecomesNewAssetsWithoutStore() throws Exception {
		// The test is skipped, not failed, when the database check fails.
		Assume.assumeTrue("PostgreSQL database cms not reachable", MetadataManagerStart.databaseIsUp());
		// Assets are built from the document without being stored; even so, the call needs the
		// database.
		List<Asset> assets = handler.createNewAssetWithoutSave(MetadataManagerStart.parse(MetadataManagerStart.PACKAGE));
		assertEquals(1, assets.size());
		Group pkg = (Group) assets.get(0);
		assertEquals("Night Train", pkg.getTargetAssets("TITLE").get(0).getField("/Fields/TitleBrief").getValue());
		// Unlike the tree that the binder builds, this one has no Channel custom field.
		assertEquals(null, pkg.getField("/Fields/CustomFields/CustomField[@name=Channel]/@value"));
	}
}
