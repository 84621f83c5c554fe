/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.common.part;

import java.util.ArrayList;
import java.util.List;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPolicy;
import org.jbpm.gd.common.notation.Node;
import org.jbpm.gd.common.notation.RootContainer;
import org.jbpm.gd.common.policy.XYLayoutEditPolicy;

/** the edit part of the diagram: a free-form layer that holds the nodes */
public class RootContainerGraphicalEditPart extends NotationElementGraphicalEditPart {

	public RootContainerGraphicalEditPart(RootContainer rootContainer) {
		super(rootContainer);
	}

	protected IFigure createFigure() {
		FreeformLayer layer = new FreeformLayer();
		layer.setLayoutManager(new FreeformLayout());
		return layer;
	}

	protected List getModelChildren() {
		return new ArrayList<Node>(((RootContainer) getModel()).getNodes());
	}

	protected void createEditPolicies() {
		XYLayoutEditPolicy layoutEditPolicy = createLayoutEditPolicy();
		if (layoutEditPolicy != null) {
			installEditPolicy(EditPolicy.LAYOUT_ROLE, layoutEditPolicy);
		}
	}

	protected XYLayoutEditPolicy createLayoutEditPolicy() {
		return null;
	}
}

