/*
 * After one start(), checks that the handler found by name and the one found from a document are
 * the same object. It also checks that each reader answers from the plug-in's own files.
 */
package com.sysavio.metadatamanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.util.CompatibilityInfo;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;
import com.sysavio.metadatamanager.util.FieldAliasMappingReader;
import com.sysavio.metadatamanager.util.FileFieldMappingReader;

import org.junit.Test;

/**
 * The start loads the shipped plug-in: its TTV specification becomes a spec handler with its
 * translators, validator and rule set, and its mapping files fill the readers.
 */
public class MetadataPluginStartTest {

	@Test
	public void startBuildsTheSpecHandlerAndMappingsOfThePlugin() throws Exception {
		MetadataManagerStart.start();

		ISpecHandler handler = SpecHandlerFactory.getInstance("TTV");
		assertNotNull(handler.getToTTV());
		assertNotNull(handler.getFromTTV());
		assertNotNull(handler.getRuleValidators().get("TTVValidator"));
		// The rule set, asked for here with null, marks the full path
		// /ECMFSpec/Package/Title/Fields/TitleBrief with TRUE.
		assertEquals(Boolean.TRUE, handler.getRuleManager().getRuleSet(null).get("/ECMFSpec/Package/Title/Fields/TitleBrief"));
		// Resolving from the parsed sample document must give the very handler returned for the
		// name TTV, not an equal copy.
		assertSame(handler, SpecHandlerFactory.getInstance(MetadataManagerStart.parse(MetadataManagerStart.PACKAGE)));

		// The readers are asked through getInstance() with no argument, which works only because
		// start() first obtained them with the plug-in manager.
		assertEquals("/Fields/TitleBrief", FieldAliasMappingReader.getInstance().getAliasMap().get("TitleBrief"));
		assertEquals("/Fields/Duration/Duration",
				FileFieldMappingReader.getInstance().getAssetFileFieldMap("movie").get("/Fields/Duration/Duration"));
		assertEquals("1.5", CompatibilityInfo.getInstance().getTtvBinderVersion());
		assertEquals("integer", DataTypeMappingReader.getInstance().determineDataType("/Fields/Year"));
	}
}
