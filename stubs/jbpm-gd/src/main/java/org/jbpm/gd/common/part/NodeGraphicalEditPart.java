/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.common.part;

import java.util.ArrayList;
import java.util.List;
import org.eclipse.draw2d.BorderLayout;
import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.DirectEditRequest;
import org.eclipse.swt.graphics.Color;
import org.jbpm.gd.common.command.ChangeNameCommand;
import org.jbpm.gd.common.model.NamedElement;
import org.jbpm.gd.common.notation.Edge;
import org.jbpm.gd.common.notation.Node;
import org.jbpm.gd.common.notation.NotationElement;
import org.jbpm.gd.common.policy.ComponentEditPolicy;
import org.jbpm.gd.common.policy.DirectEditPolicy;
import org.jbpm.gd.common.policy.GraphicalNodeEditPolicy;

/** the edit part of a node: a labelled box with the edges that leave and arrive */
public class NodeGraphicalEditPart extends NotationElementGraphicalEditPart implements NodeEditPart {

	private static final Color NODE_BACKGROUND = new Color(null, 255, 255, 225);

	public NodeGraphicalEditPart(NotationElement notationElement) {
		super(notationElement);
	}

	public Node getNode() {
		return (Node) getModel();
	}

	protected IFigure createFigure() {
		RectangleFigure figure = new RectangleFigure();
		figure.setLayoutManager(new BorderLayout());
		figure.add(new Label(), BorderLayout.CENTER);
		// a fixed pale yellow: the theme's tooltip colour (ColorConstants.tooltipBackground) is black on GTK 3
		figure.setBackgroundColor(NODE_BACKGROUND);
		return figure;
	}

	protected void createEditPolicies() {
		ComponentEditPolicy componentEditPolicy = createComponentEditPolicy();
		if (componentEditPolicy != null) {
			installEditPolicy(EditPolicy.COMPONENT_ROLE, componentEditPolicy);
		}
		GraphicalNodeEditPolicy nodeEditPolicy = createGraphicalNodeEditPolicy();
		if (nodeEditPolicy != null) {
			installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE, nodeEditPolicy);
		}
		// renames in place; the studio's node parts put their own policy in this role
		installEditPolicy(EditPolicy.DIRECT_EDIT_ROLE, new DirectEditPolicy() {
			protected Command getDirectEditCommand(DirectEditRequest request) {
				ChangeNameCommand command = new ChangeNameCommand();
				command.setNamedElement((NamedElement) getNode().getSemanticElement());
				command.setName(request.getCellEditor().getValue().toString().trim());
				return command;
			}
		});
	}

	protected ComponentEditPolicy createComponentEditPolicy() {
		return null;
	}

	protected GraphicalNodeEditPolicy createGraphicalNodeEditPolicy() {
		return new GraphicalNodeEditPolicy();
	}

	protected List getModelSourceConnections() {
		return new ArrayList<Edge>(getNode().getLeavingEdges());
	}

	protected List getModelTargetConnections() {
		return new ArrayList<Edge>(getNode().getArrivingEdges());
	}

	protected void refreshVisuals() {
		IFigure figure = getFigure();
		for (Object child : figure.getChildren()) {
			if (child instanceof Label) {
				((Label) child).setText(getName());
				break;
			}
		}
		Rectangle constraint = getNode().getConstraint().getCopy();
		if (constraint.width < 0) {
			constraint.width = Node.DEFAULT_WIDTH;
		}
		if (constraint.height < 0) {
			constraint.height = Node.DEFAULT_HEIGHT;
		}
		if (getParent() instanceof GraphicalEditPart) {
			((GraphicalEditPart) getParent()).setLayoutConstraint(this, figure, constraint);
		}
	}

	public void refresh() {
		super.refresh();
		refreshSourceConnections();
		refreshTargetConnections();
	}

	public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart connection) {
		return new ChopboxAnchor(getFigure());
	}

	public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart connection) {
		return new ChopboxAnchor(getFigure());
	}

	public ConnectionAnchor getSourceConnectionAnchor(Request request) {
		return new ChopboxAnchor(getFigure());
	}

	public ConnectionAnchor getTargetConnectionAnchor(Request request) {
		return new ChopboxAnchor(getFigure());
	}
}

