/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.common.notation;

import java.util.ArrayList;
import java.util.List;
import org.eclipse.draw2d.geometry.Point;
import org.jbpm.gd.common.model.SemanticElement;

/** a connection of the diagram (a transition), with its label and bend points */
public class Edge extends AbstractNotationElement {

	private Node source;
	private Node target;
	private final Label label = new Label();
	private final List<Point> bendPoints = new ArrayList<Point>();

	public Node getSource() {
		return source;
	}

	public void setSource(Node source) {
		Node old = this.source;
		this.source = source;
		firePropertyChange("source", old, source);
	}

	public Node getTarget() {
		return target;
	}

	public void setTarget(Node target) {
		Node old = this.target;
		this.target = target;
		firePropertyChange("target", old, target);
	}

	public Label getLabel() {
		return label;
	}

	public List<Point> getBendPoints() {
		return bendPoints;
	}

	public void setSemanticElement(SemanticElement semanticElement) {
		super.setSemanticElement(semanticElement);
		label.setSemanticElement(semanticElement);
	}
}

