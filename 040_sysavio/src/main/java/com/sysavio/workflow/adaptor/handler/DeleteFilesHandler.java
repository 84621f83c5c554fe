/*
 * Wraps an outgoing workflow message in a SOAP envelope and unwraps the reply. On the way out,
 * process first rewrites a comma-separated PathList parameter into separate numbered Path
 * parameters, then places the whole document under a soapenv Envelope and Body. On the way back,
 * postProcess keeps only the first element found inside the SOAP Body. Both directions rebuild the
 * message through constructMessage, which carries over the original attachment's content and
 * content type.
 */
package com.sysavio.workflow.adaptor.handler;

import com.sysavio.workflow.adaptor.conf.IHandlerConfiguration;
import com.sysavio.workflow.message.HTTPAttachment;
import com.sysavio.workflow.message.HTTPMessage;
import com.sysavio.workflow.message.HTTPPayload;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.util.XMLDocumentUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.XMLConstants;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DeleteFilesHandler extends AbstractHandler {
	private static final Logger logger = Logger.getLogger(DeleteFilesHandler.class);
	private static final String SOAP_NAMESPACE = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String SOAP_ENVELOPE_TAG = "Envelope";
	private static final String SOAP_BODY_TAG = "Body";
	private static final String SOAP_PREFIX = "soapenv";
	private static final String SCHEMA_ATTR = "xmlns:xsd";
	private static final String SCHEMA_INSTANCE_ATTR = "xmlns:xsi";

	public DeleteFilesHandler() {
		super();
	}
	
	public DeleteFilesHandler(IHandlerConfiguration conf) {
		super(conf);
	}

	@Override
	public IMessage process(IMessage msg) throws HandlerException {
		logger.debug("Processing message: " + msg);
		String messageContent = msg.getPayload().getContent();
		try {
			// Runs before wrapping so that the split Path parameters end up inside the SOAP Body;
			// any failure here is rethrown as a HandlerException.
			messageContent = convertCommaSepPathsToListOfPath(messageContent);
		} catch (Exception e) {
			throw new HandlerException("Cannot convert PathList(comma-separated list) parameter to list of Path parameters", e);
		}
		String soapEnvelope = createSOAPEnvelope(messageContent);
		IMessage result = constructMessage(soapEnvelope, msg);
		logger.debug("Processed Message: " + result);
		return result;

	}

	@Override
	public IMessage postProcess(IMessage msg) throws HandlerException {
		logger.debug("Post processing message: " + msg);
		String response = removeSOAPEnvelope(msg.getPayload().getContent());
		IMessage result = constructMessage(response, msg);
		logger.debug("Post processed Response: " + result);
		return result;
	}

	/**
	 * This method converts the WPCL PathList parameter that's in Document format
	 * into a List Path parameters.
	 * 
	 * From
	 * <Parameter Name="PathList" DataType="String">
	 *   <Value>path1, path2, path3</Value>
	 * </Parameter>
	 * 
	 * To
	 * <Parameter Name="Path1" DataType="String">
	 *   <Value>path1</Value>
	 * </Parameter>
	 * <Parameter Name="Path2" DataType="String">
	 *   <Value>path2</Value>
	 * </Parameter>
	 * <Parameter Name="Path3" DataType="String">
	 *   <Value>path3</Value>
	 * </Parameter>
	 */
	private String convertCommaSepPathsToListOfPath(String content) throws Exception {
		logger.debug("Content: "+content);
		Document doc = XMLDocumentUtility.loadXml(content);
		XPath xpath = XPathFactory.newInstance().newXPath();
		// When there is no ParameterList or no PathList parameter, the document is still
		// serialized and returned without structural change.
		Node parameterListNode = (Node) xpath.evaluate("//WFSMessage/MessageBody/ParameterList", doc, XPathConstants.NODE);
		if(parameterListNode != null) {
			Node pathListNode = (Node) xpath.evaluate("Parameter[@Name='PathList']", parameterListNode, XPathConstants.NODE);
			if(pathListNode != null) {
				String pathList = (String) xpath.evaluate("Value", pathListNode, XPathConstants.STRING);
				// The PathList element is removed and the new parameters are appended at the end
				// of ParameterList, so they may not sit where PathList was.
				pathListNode.getParentNode().removeChild(pathListNode);
				int i = 1;
				// Example: a Value of "a, b,,c" tokenizes to "a", " b" and "c", because
				// StringTokenizer skips empty tokens between adjacent commas; after trimming this
				// yields Path1=a, Path2=b and Path3=c.
				for(String path : convertCommaSepListToList(pathList)) {
					parameterListNode.appendChild(createWPCLParamElement(doc, "Path"+(i++), path.trim()));
				}
			}
		}
		return XMLDocumentUtility.convertToString(doc);
	}
	
	private Element createWPCLParamElement(Document doc, String name, String value) {
		Element paramElement = doc.createElement("Parameter");
		paramElement.setAttribute("DataType", "String");
		paramElement.setAttribute("Name", name);
		Element valueElement = doc.createElement("Value");
		valueElement.setTextContent(value);
		paramElement.appendChild(valueElement);
		return paramElement;
	}
	
	/**
	 * An empty or null string yields an empty list, in which case PathList is removed and no Path
	 * parameters are added.
	 */
	private List<String> convertCommaSepListToList(String str) {
		List<String> result = new ArrayList<String>();
		if (str != null) {
			StringTokenizer st = new StringTokenizer(str, ",");
			while (st.hasMoreTokens()) {
				result.add(st.nextToken());
			}
		}
		return result;
	}

	/**
	 * The payload is replaced with the given content. The attachment is rebuilt from the
	 * original's content object and type, and stays null if the original had none.
	 */
	private HTTPMessage constructMessage(String content, IMessage originalMessage) {
		HTTPPayload payload = new HTTPPayload(content);
		HTTPAttachment attachment = null;
		if (originalMessage.getAttachment() != null) {
			Object attachContent = originalMessage.getAttachment().getContent();
			String attachType = originalMessage.getAttachment().getContentType();
			attachment = new HTTPAttachment(attachContent, attachType);
		}
		return new HTTPMessage(payload, attachment);
	}

	private String createSOAPEnvelope(String xmlString) throws HandlerException {
		try {
			Document soapDocument = XMLDocumentUtility.loadXml(xmlString, true);

			Element documentElement = soapDocument.getDocumentElement();

			Element envelope = soapDocument.createElementNS(SOAP_NAMESPACE,
					SOAP_ENVELOPE_TAG);
			envelope.setPrefix(SOAP_PREFIX);
			// Declares the xsd and xsi namespace prefixes on the envelope element.
			envelope.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, SCHEMA_ATTR, "http://www.w3.org/2001/XMLSchema");
			envelope.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, SCHEMA_INSTANCE_ATTR,
					"http://www.w3.org/2001/XMLSchema-instance");

			Element body = soapDocument.createElementNS(SOAP_NAMESPACE,
					SOAP_BODY_TAG);
			body.setPrefix(SOAP_PREFIX);

			// Appending the root to the body moves it out of the document. This leaves the
			// document without a root element, which must happen before the envelope is appended,
			// because DOM allows only one document element.
			body.appendChild(documentElement);
			envelope.appendChild(body);
			soapDocument.appendChild(envelope);

			return XMLDocumentUtility.convertToString(soapDocument);
		} catch (Exception ex) {
			String error = "Failed to create a SOAP Envelope around the XML message payload.";
			throw new HandlerException(error, ex);
		}
	}

	private String removeSOAPEnvelope(String xmlString) throws HandlerException {
		try {
			Document doc = XMLDocumentUtility.loadXml(xmlString, true);

			NodeList nodeList = doc.getElementsByTagNameNS(SOAP_NAMESPACE,
					SOAP_ENVELOPE_TAG);
			// If the Envelope or Body is missing, item(0) returns null and the resulting exception
			// surfaces as a HandlerException.
			Element envelope = (Element) nodeList.item(0);
			nodeList = envelope.getElementsByTagNameNS(SOAP_NAMESPACE,
					SOAP_BODY_TAG);
			Element body = (Element) nodeList.item(0);
			nodeList = body.getChildNodes();
			// Removing the envelope leaves the document without a root, so a Body child can be
			// appended as the new root; the body's child list stays usable because the body itself
			// is not changed.
			doc.removeChild(envelope);

			// Text nodes such as whitespace are skipped. The loop stops at the first element
			// because appending moves it out of the list, and the document can take only one root.
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					doc.appendChild(nodeList.item(i));
					break;
				}
			}
			return XMLDocumentUtility.convertToString(doc);
		} catch (Exception ex) {
			String error = "Failed to remove the SOAP Envelope around the XML message payload";
			throw new HandlerException(error, ex);
		}
	}
}
