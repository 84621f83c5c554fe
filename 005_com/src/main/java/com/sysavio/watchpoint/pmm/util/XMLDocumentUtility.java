/*
 * Turns XML text into a DOM Document and writes a node back out as text, using the default JAXP
 * parser and identity transformer. Both methods pass any parse or transform failure on as a
 * checked exception.
 */
package com.sysavio.watchpoint.pmm.util;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Parses XML text into a DOM document and writes a document back as text.
 */
public final class XMLDocumentUtility {

    private XMLDocumentUtility() {
    }

    public static Document loadXml(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // The default factory is not namespace-aware; turning this on keeps the namespace URIs of
        // prefixed elements and attributes.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    public static String convertToString(Node document) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        // The output keeps the XML declaration and is not indented.
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
        StringWriter writer = new StringWriter();
        transformer.transform(new DOMSource(document), new StreamResult(writer));
        return writer.toString();
    }
}
