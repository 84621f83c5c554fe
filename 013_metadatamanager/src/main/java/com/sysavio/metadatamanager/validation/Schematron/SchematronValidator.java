/*
 * Reads a Schematron file once, in the constructor, into a list of rules and a map from prefix to
 * namespace. Each call to validate then evaluates those rules against a document with javax XPath.
 * The namespace map feeds the NamespaceContext of every XPath that validate builds. Rule contexts
 * are made absolute when they are read. Assert elements are kept as DOM elements, and their test,
 * id, subject and text are read only at validation time.
 */
package com.sysavio.metadatamanager.validation.Schematron;

import com.sysavio.metadatamanager.spec.IValidator;
import com.sysavio.metadatamanager.validation.ValidationError;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Validates documents with the rules of an ISO Schematron file: for every node a rule's context
 * selects (a relative context matches at any depth), each assert whose test is false gives one
 * ValidationError. The assert's id is the error code, its subject the field it concerns, and the
 * location is the indexed xpath of the context node.
 */
public class SchematronValidator implements IValidator {

	private static final String SCH_NS = "http://purl.oclc.org/dsdl/schematron";

	private final String name;

	private final List<Rule> rules = new ArrayList<Rule>();

	private final Map<String, String> namespaces = new HashMap<String, String>();

	public SchematronValidator(String name, InputStream schematron) {
		this(name, schematron, null);
	}

	public SchematronValidator(String name, InputStream schematron, ClassLoader classLoader) {
		this.name = name;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			Document sch = dbf.newDocumentBuilder().parse(schematron);
			// Namespace declarations are collected from anywhere in the file; a prefix declared
			// twice keeps the uri of its last declaration.
			NodeList nsList = sch.getElementsByTagNameNS(SCH_NS, "ns");
			for (int i = 0; i < nsList.getLength(); i++) {
				Element ns = (Element) nsList.item(i);
				namespaces.put(ns.getAttribute("prefix"), ns.getAttribute("uri"));
			}
			NodeList ruleList = sch.getElementsByTagNameNS(SCH_NS, "rule");
			for (int i = 0; i < ruleList.getLength(); i++) {
				Element ruleElement = (Element) ruleList.item(i);
				Rule rule = new Rule();
				String context = ruleElement.getAttribute("context");
				// For example, a context of Fields becomes //Fields and selects every Fields
				// element at any depth, while /ECMFSpec/Package stays anchored at the root.
				rule.context = context.startsWith("/") ? context : "//" + context;
				// Descendants are searched, so asserts nested deeper inside the rule are included
				// too.
				NodeList asserts = ruleElement.getElementsByTagNameNS(SCH_NS, "assert");
				for (int j = 0; j < asserts.getLength(); j++) {
					rule.asserts.add((Element) asserts.item(j));
				}
				rules.add(rule);
			}
		} catch (Exception e) {
			// The validator cannot exist without its rules, so a schematron that fails to parse
			// fails the constructor.
			throw new RuntimeException("Failed to read schematron of " + name, e);
		}
	}

	@Override
	public List<ValidationError> validate(Document doc) {
		List<ValidationError> errors = new ArrayList<ValidationError>();
		// A new XPath is built for each call, because XPath objects are not thread-safe and
		// concurrent validate calls must not share one.
		XPath xpath = newXPath();
		try {
			for (Rule rule : rules) {
				// Rules run in file order and their context nodes in document order, which is the
				// order the errors come out in.
				NodeList contextNodes = (NodeList) xpath.evaluate(rule.context, doc, XPathConstants.NODESET);
				for (int i = 0; i < contextNodes.getLength(); i++) {
					Node contextNode = contextNodes.item(i);
					for (Element assertion : rule.asserts) {
						// The test is evaluated relative to the context node. With the rule that
						// CustomSchematronBuilder writes for
						// /ECMFSpec/Package/Title/Fields/TitleBrief, the context is
						// /ECMFSpec/Package/Title/Fields and the test TitleBrief is false for any
						// Fields element without a TitleBrief child.
						Boolean ok = (Boolean) xpath.evaluate(assertion.getAttribute("test"), contextNode,
								XPathConstants.BOOLEAN);
						if (!ok) {
							List<String> fields = new ArrayList<String>();
							// Subject is optional; without it the error's field list is empty.
							if (assertion.hasAttribute("subject")) {
								fields.add(assertion.getAttribute("subject"));
							}
							// A missing id attribute gives the empty string as the code; the
							// message is the assert's text, trimmed.
							errors.add(new ValidationError(assertion.getAttribute("id"), locationOf(contextNode), fields,
									assertion.getTextContent().trim()));
						}
					}
				}
			}
		} catch (XPathExpressionException e) {
			throw new RuntimeException(name + " failed to validate", e);
		}
		return errors;
	}

	private XPath newXPath() {
		XPath xpath = XPathFactory.newInstance().newXPath();
		xpath.setNamespaceContext(new NamespaceContext() {
			public String getNamespaceURI(String prefix) {
				String uri = namespaces.get(prefix);
				// A prefix the schematron never declared maps to no namespace, so a step using it
				// matches elements that have no namespace.
				return uri != null ? uri : XMLConstants.NULL_NS_URI;
			}

			public String getPrefix(String namespaceURI) {
				return null;
			}

			public Iterator<String> getPrefixes(String namespaceURI) {
				return null;
			}
		});
		return xpath;
	}

	/**
	 * The path of a node with the position of each element among its same-named siblings, e.g.
	 * /ECMFSpec[1]/Package[1].
	 */
	private static String locationOf(Node node) {
		// The walk stops at the document node, so the path begins at the root element.
		if (node == null || node.getNodeType() == Node.DOCUMENT_NODE) {
			return "";
		}
		// An attribute has no parent node in DOM, so the walk continues from its owner element and
		// the attribute gets no index.
		if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
			return locationOf(((Attr) node).getOwnerElement()) + "/@" + node.getNodeName();
		}
		// Only earlier element siblings with the same name count, and text nodes are skipped. For
		// example, the second Title under a Package gets [2].
		int index = 1;
		for (Node sibling = node.getPreviousSibling(); sibling != null; sibling = sibling.getPreviousSibling()) {
			if (sibling.getNodeType() == Node.ELEMENT_NODE && sibling.getNodeName().equals(node.getNodeName())) {
				index++;
			}
		}
		return locationOf(node.getParentNode()) + "/" + node.getNodeName() + "[" + index + "]";
	}

	/**
	 * Holds one rule: its context, already made absolute, and its assert elements in file order.
	 */
	private static class Rule {
		String context;
		List<Element> asserts = new ArrayList<Element>();
	}
}
