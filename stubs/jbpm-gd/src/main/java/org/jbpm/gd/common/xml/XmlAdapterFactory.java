/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.common.xml;

import java.util.HashMap;
import java.util.Map;
import org.jbpm.gd.common.model.GenericElement;
import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.common.model.SemanticElementFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Gives each DOM element of a document its XML adapter (one per element), by the XML mappings.
 */
public class XmlAdapterFactory {

	private final Document document;
	private final SemanticElementFactory semanticElementFactory;
	private final Map<Node, XmlAdapter> adapters = new HashMap<Node, XmlAdapter>();

	public XmlAdapterFactory(Document document, SemanticElementFactory semanticElementFactory) {
		this.document = document;
		this.semanticElementFactory = semanticElementFactory;
	}

	public Document getDocument() {
		return document;
	}

	public SemanticElementFactory getSemanticElementFactory() {
		return semanticElementFactory;
	}

	public XmlAdapter adapt(Node node) {
		XmlAdapter adapter = adapters.get(node);
		if (adapter == null) {
			XmlMappings.Mapping mapping = XmlMappings.find(node);
			if (mapping != null && mapping.adapterClass != null && mapping.adapterClass.length() > 0) {
				adapter = (XmlAdapter) XmlMappings.newInstance(mapping.adapterClass);
			} else {
				adapter = new XmlAdapter();
			}
			adapter.setNode(node);
			adapter.setFactory(this);
			adapter.setSemanticElementId(mapping != null ? mapping.getSemanticElementId() : null);
			adapters.put(node, adapter);
		}
		return adapter;
	}

	/** the adapter already made for a node, or null */
	public XmlAdapter getAdapter(Node node) {
		return adapters.get(node);
	}

	/** creates the DOM element for a semantic element and binds it */
	public XmlAdapter createAdapter(SemanticElement semanticElement) {
		// a generic element is an element of its own name, its value the text
		String name = semanticElement instanceof GenericElement ? ((GenericElement) semanticElement).getName()
				: XmlMappings.getXmlElement(semanticElement.getElementId());
		if (name == null) {
			return null;
		}
		Element element = document.createElement(name);
		XmlAdapter adapter = adapt(element);
		adapter.bind(semanticElement);
		return adapter;
	}
}

