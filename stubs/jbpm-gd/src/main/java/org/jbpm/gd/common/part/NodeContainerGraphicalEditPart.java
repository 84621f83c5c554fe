/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.common.part;

import java.util.ArrayList;
import java.util.List;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPolicy;
import org.jbpm.gd.common.notation.Node;
import org.jbpm.gd.common.notation.NodeContainer;
import org.jbpm.gd.common.notation.NotationElement;
import org.jbpm.gd.common.policy.XYLayoutEditPolicy;

/** the edit part of a node that holds nodes: its name at the top left, its nodes drawn inside it */
public class NodeContainerGraphicalEditPart extends NodeGraphicalEditPart {

	public NodeContainerGraphicalEditPart(NotationElement notationElement) {
		super(notationElement);
	}

	protected IFigure createFigure() {
		RectangleFigure figure = new RectangleFigure();
		figure.setLayoutManager(new XYLayout());
		figure.add(new Label(), new Rectangle(4, 2, -1, -1));
		return figure;
	}

	protected List getModelChildren() {
		return new ArrayList<Node>(((NodeContainer) getModel()).getNodes());
	}

	protected void createEditPolicies() {
		super.createEditPolicies();
		XYLayoutEditPolicy layoutEditPolicy = createLayoutEditPolicy();
		if (layoutEditPolicy != null) {
			installEditPolicy(EditPolicy.LAYOUT_ROLE, layoutEditPolicy);
		}
	}

	protected XYLayoutEditPolicy createLayoutEditPolicy() {
		return null;
	}
}

