/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.common.xml;

import org.jbpm.gd.common.model.SemanticElementFactory;
import org.w3c.dom.Document;

/**
 * An adapter factory for a plain DOM document (not a structured editor model).
 */
public class SimpleDOMAdapterFactory extends XmlAdapterFactory {

	public SimpleDOMAdapterFactory(Document document, SemanticElementFactory semanticElementFactory) {
		super(document, semanticElementFactory);
	}
}

