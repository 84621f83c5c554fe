/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.common.editor;

import org.eclipse.gef.requests.CreationFactory;
import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.common.notation.NotationElement;

/**
 * Creates what a palette tool adds to the diagram: the semantic element of an id, made by the editor's element
 * registry, shown by a new notation element (a node or container as the content provider picks it, or an edge).
 */
public class ElementCreationFactory implements CreationFactory {

	private final Editor editor;
	private final String semanticElementId;
	private final String notationElementId;

	/** notationElementId null: the notation the content provider gives the element */
	public ElementCreationFactory(Editor editor, String semanticElementId, String notationElementId) {
		this.editor = editor;
		this.semanticElementId = semanticElementId;
		this.notationElementId = notationElementId;
	}

	public Object getNewObject() {
		SemanticElement element = editor.getSemanticElementFactory().createById(semanticElementId);
		String id = notationElementId != null ? notationElementId : editor.getContentProvider().getNotationElementId(element);
		NotationElement notationElement = editor.getRootContainer().getFactory().create(id);
		notationElement.setSemanticElement(element);
		return notationElement;
	}

	public Object getObjectType() {
		return semanticElementId;
	}
}
