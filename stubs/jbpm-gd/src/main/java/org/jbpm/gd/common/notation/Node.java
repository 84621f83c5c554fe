/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.common.notation;

import java.util.ArrayList;
import java.util.List;
import org.eclipse.draw2d.geometry.Rectangle;
import org.jbpm.gd.common.model.SemanticElement;

/** a box of the diagram: its bounds, its container, and the edges that leave and arrive */
public class Node extends AbstractNotationElement {

	/** the size a node is drawn with when its constraint gives none (width or height -1) */
	public static final int DEFAULT_WIDTH = 140;
	public static final int DEFAULT_HEIGHT = 40;

	private Rectangle constraint = new Rectangle(0, 0, -1, -1);
	private NodeContainer container;
	private final List<Edge> leavingEdges = new ArrayList<Edge>();
	private final List<Edge> arrivingEdges = new ArrayList<Edge>();

	public Rectangle getConstraint() {
		return constraint;
	}

	public void setConstraint(Rectangle constraint) {
		Rectangle old = this.constraint;
		this.constraint = constraint;
		firePropertyChange("constraint", old, constraint);
	}

	public NodeContainer getContainer() {
		return container;
	}

	public void setContainer(NodeContainer container) {
		this.container = container;
	}

	public List<Edge> getLeavingEdges() {
		return leavingEdges;
	}

	public List<Edge> getArrivingEdges() {
		return arrivingEdges;
	}

	public void addLeavingEdge(Edge edge) {
		leavingEdges.add(edge);
		edge.setSource(this);
		firePropertyChange("leavingEdgeAdd", null, edge);
	}

	public void removeLeavingEdge(Edge edge) {
		leavingEdges.remove(edge);
		firePropertyChange("leavingEdgeRemove", edge, null);
	}

	public void addArrivingEdge(Edge edge) {
		arrivingEdges.add(edge);
		edge.setTarget(this);
		firePropertyChange("arrivingEdgeAdd", null, edge);
	}

	public void removeArrivingEdge(Edge edge) {
		arrivingEdges.remove(edge);
		firePropertyChange("arrivingEdgeRemove", edge, null);
	}

	/** the edge shown for a semantic element, or null */
	public Edge getLeavingEdge(SemanticElement semanticElement) {
		for (Edge edge : leavingEdges) {
			if (edge.getSemanticElement() == semanticElement) {
				return edge;
			}
		}
		return null;
	}
}

