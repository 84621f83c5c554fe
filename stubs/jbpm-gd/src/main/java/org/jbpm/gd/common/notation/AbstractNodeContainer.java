/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.common.notation;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import org.jbpm.gd.common.model.SemanticElement;

/** a node that holds nodes (a super state, or the diagram itself) */
public abstract class AbstractNodeContainer extends Node implements NodeContainer {

	private final List<Node> nodes = new ArrayList<Node>();

	public List<Node> getNodes() {
		return nodes;
	}

	public void addNode(Node node) {
		if (nodes.contains(node)) {
			return;
		}
		nodes.add(node);
		node.setContainer(this);
		firePropertyChange("nodeAdd", null, node);
	}

	public void removeNode(Node node) {
		nodes.remove(node);
		firePropertyChange("nodeRemove", node, null);
	}

	/** a node element added to the semantic container (a pasted one) is shown by the node registered for it */
	public void propertyChange(PropertyChangeEvent event) {
		if ("nodeElementAdd".equals(event.getPropertyName()) && event.getNewValue() instanceof SemanticElement
				&& getFactory() != null) {
			NotationElement registered = getFactory().getRegisteredNotationElementFor((SemanticElement) event.getNewValue());
			if (registered instanceof Node) {
				addNode((Node) registered);
			}
		}
		super.propertyChange(event);
	}

	/** the node shown for a semantic element, looked up in nested containers too */
	public Node getNodeFor(SemanticElement semanticElement) {
		for (Node node : nodes) {
			if (node.getSemanticElement() == semanticElement) {
				return node;
			}
			if (node instanceof NodeContainer) {
				Node inner = ((NodeContainer) node).getNodeFor(semanticElement);
				if (inner != null) {
					return inner;
				}
			}
		}
		return null;
	}
}

