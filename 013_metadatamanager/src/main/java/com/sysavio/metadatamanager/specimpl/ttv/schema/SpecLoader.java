package com.sysavio.metadatamanager.specimpl.ttv.schema;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Loads the ECMF schema (ECMFSpec.xsd on the class path, the schema the ECMF documents name) as a
 * namespace-aware document.
 */
public class SpecLoader {

	private static final String SPEC_RESOURCE = "ECMFSpec.xsd";

	public Document getSpecAsDocument() throws Exception {
		InputStream is = SpecLoader.class.getClassLoader().getResourceAsStream(SPEC_RESOURCE);
		if (is == null) {
			throw new IllegalStateException(SPEC_RESOURCE + " not found on the class path");
		}
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			return dbf.newDocumentBuilder().parse(is);
		} finally {
			is.close();
		}
	}
}
