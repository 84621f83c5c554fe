/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.common.part;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.List;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;
import org.eclipse.gef.editpolicies.ConnectionEndpointEditPolicy;
import org.jbpm.gd.common.notation.Edge;
import org.jbpm.gd.common.policy.ConnectionEditPolicy;

/** the edit part of an edge: a line with an arrow head and its label */
public class EdgeGraphicalEditPart extends AbstractConnectionEditPart implements PropertyChangeListener {

	public EdgeGraphicalEditPart(Edge edge) {
		setModel(edge);
	}

	public Edge getEdge() {
		return (Edge) getModel();
	}

	public void activate() {
		if (!isActive()) {
			super.activate();
			getEdge().addPropertyChangeListener(this);
		}
	}

	public void deactivate() {
		if (isActive()) {
			getEdge().removePropertyChangeListener(this);
			super.deactivate();
		}
	}

	public void propertyChange(PropertyChangeEvent event) {
		refresh();
	}

	protected IFigure createFigure() {
		PolylineConnection connection = new PolylineConnection();
		connection.setTargetDecoration(new PolygonDecoration());
		return connection;
	}

	protected List getModelChildren() {
		return Collections.singletonList(getEdge().getLabel());
	}

	protected void createEditPolicies() {
		ConnectionEditPolicy connectionEditPolicy = getConnectionEditPolicy();
		if (connectionEditPolicy != null) {
			installEditPolicy(EditPolicy.CONNECTION_ROLE, connectionEditPolicy);
		}
		installEditPolicy(EditPolicy.CONNECTION_ENDPOINTS_ROLE, new ConnectionEndpointEditPolicy());
	}

	/** a click on the selected edge names it in place through its label, which may be empty and so not clickable */
	public void performRequest(Request request) {
		if (RequestConstants.REQ_DIRECT_EDIT.equals(request.getType()) && !getChildren().isEmpty()) {
			((EditPart) getChildren().get(0)).performRequest(request);
		} else {
			super.performRequest(request);
		}
	}

	protected ConnectionEditPolicy getConnectionEditPolicy() {
		return null;
	}
}

