/*
 * Collects, in document order, the path attribute of each "asset" element that has
 * requiresFile="true" and does not have isHidden="true". Each parse call builds its own SAX parser
 * and handler, so no state is shared between calls, and XML errors propagate to the caller as
 * exceptions.
 */
package com.ericsson.cms.search.util;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ContentClassXmlParser {
	
	public ContentClassXmlParser() {
	}	
	 
	public List<String> parse(String xml) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// do not resolve external entities or DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		SAXParser saxParser = factory.newSAXParser();
		CCHandler handler = new CCHandler();
		InputSource source = new InputSource( new StringReader(xml) );
		saxParser.parse(source, handler);
		return handler.getAssetPaths();
	}
	
	private static class CCHandler extends DefaultHandler {
		
		private List<String> paths;
		
		public CCHandler() {
			this.paths = new ArrayList<String>();
		}
		
		public List<String> getAssetPaths() {
			return paths;
		}
		
		@Override
		public void startElement(String uri, 
				 				 String localName,
				 				 String qName, 
				 				 Attributes attributes) throws SAXException {
			
			// Matches on qName, so a prefixed name such as "x:asset" is skipped. Attribute values
			// are compared case-insensitively, and a missing attribute counts as false.
			if ("asset".equals(qName)) {
				String strHidden = attributes.getValue("isHidden");
				// The hidden check comes first, so a hidden asset is skipped even when it requires
				// a file.
				if ("true".equalsIgnoreCase(strHidden)) {
					return;
				}
				
				String strRequiresFile = attributes.getValue("requiresFile");
				if ("true".equalsIgnoreCase(strRequiresFile)) {
					String path = attributes.getValue("path");
					// An asset that requires a file but has no path attribute adds null to the
					// list.
					paths.add(path);
				}
			}
		}
	}
}
