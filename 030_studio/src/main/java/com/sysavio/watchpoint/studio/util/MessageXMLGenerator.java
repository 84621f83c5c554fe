package com.sysavio.watchpoint.studio.util;

import java.io.ByteArrayOutputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes the initial files of a new message of a resource type project (under resources/adaptor/UID): the adaptor
 * configuration, the message template and the empty mappings, which the user then completes. Each is the plainest
 * document that holds what the message wizard knows when it creates them.
 */
public class MessageXMLGenerator {

	/** the adaptor configuration: the message, its resource type and direction, and the handler and dispatcher */
	public static ByteArrayOutputStream createMessageAdaptorFile(String messageUid, String resourceTypeName,
			String messageType, String handlerClass, String dispatcherClass) throws ParserConfigurationException,
			TransformerException {
		Document document = newDocument();
		Element adaptor = document.createElement("adaptor");
		adaptor.setAttribute("messageUid", messageUid);
		adaptor.setAttribute("resourceType", resourceTypeName);
		adaptor.setAttribute("messageType", messageType);
		document.appendChild(adaptor);
		Element handler = document.createElement("handler");
		handler.setAttribute("class", handlerClass);
		adaptor.appendChild(handler);
		Element dispatcher = document.createElement("dispatcher");
		dispatcher.setAttribute("class", dispatcherClass);
		adaptor.appendChild(dispatcher);
		return write(document);
	}

	/** the template of the message, empty but for its UID */
	public static ByteArrayOutputStream createInitialWPCLMessage(String messageUid) throws ParserConfigurationException,
			TransformerException {
		Document document = newDocument();
		Element message = document.createElement("message");
		message.setAttribute("uid", messageUid);
		document.appendChild(message);
		return write(document);
	}

	/** the mapping of the response's values (XPath expressions) to variables, with no entries yet */
	public static ByteArrayOutputStream createInitialXPathMappingFile() throws ParserConfigurationException,
			TransformerException {
		Document document = newDocument();
		document.appendChild(document.createElement("mappings"));
		return write(document);
	}

	/** the mapping of variables into the request, which is an element of the project's schema */
	public static ByteArrayOutputStream createInitialVarMappingFile(String schemaFileURI, String rootElement)
			throws ParserConfigurationException, TransformerException {
		Document document = newDocument();
		Element mappings = document.createElement("mappings");
		mappings.setAttribute("schema", schemaFileURI);
		if (rootElement != null) {
			mappings.setAttribute("rootElement", rootElement);
		}
		document.appendChild(mappings);
		return write(document);
	}

	private static Document newDocument() throws ParserConfigurationException {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	}

	private static ByteArrayOutputStream write(Document document) throws TransformerException {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		transformer.transform(new DOMSource(document), new StreamResult(out));
		return out;
	}
}

