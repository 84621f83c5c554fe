/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.common.notation;

import java.util.List;
import org.jbpm.gd.common.model.SemanticElement;

/** a notation element that holds nodes */
public interface NodeContainer extends NotationElement {
	List<Node> getNodes();
	void addNode(Node node);
	void removeNode(Node node);
	Node getNodeFor(SemanticElement semanticElement);
}

