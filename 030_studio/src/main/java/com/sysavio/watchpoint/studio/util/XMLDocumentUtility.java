/*
 * Parses XML into DOM documents through one shared builder setup. loadXml reads a string without
 * validation; loadFile reads a stream, validating only on request, and closes it.
 */
package com.sysavio.watchpoint.studio.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads XML text or streams into DOM documents.
 */
public class XMLDocumentUtility {

	public static Document loadXml(String xml) throws ParserConfigurationException, SAXException, IOException {
		return newBuilder(false).parse(new InputSource(new StringReader(xml)));
	}

	public static Document loadFile(InputStream in, boolean validating) throws ParserConfigurationException, SAXException,
			IOException {
		try {
			return newBuilder(validating).parse(in);
		} finally {
			// The stream is closed whether parsing succeeds or throws, so the caller hands
			// ownership of it over to this method.
			in.close();
		}
	}

	private static DocumentBuilder newBuilder(boolean validating) throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setValidating(validating);
		// setFeature throws ParserConfigurationException when the factory does not know this
		// Xerces feature, so a non-validating load would then fail before any parsing.
		if (!validating) {
			// exported plug-in descriptors name a DTD on the web: it is not fetched
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		return factory.newDocumentBuilder();
	}
}

