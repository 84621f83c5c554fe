/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.common.part;

import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MidpointLocator;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;
import org.jbpm.gd.common.notation.NotationElement;

/** the edit part of an edge's label: the transition's name near the middle of the line */
public class LabelGraphicalEditPart extends NotationElementGraphicalEditPart {

	public LabelGraphicalEditPart(NotationElement notationElement) {
		super(notationElement);
	}

	protected IFigure createFigure() {
		return new Label();
	}

	protected void refreshVisuals() {
		org.jbpm.gd.common.notation.Label label = (org.jbpm.gd.common.notation.Label) getModel();
		String text = label.getText() != null ? label.getText() : getName();
		((Label) getFigure()).setText(text);
		if (getParent() instanceof AbstractConnectionEditPart) {
			IFigure connection = ((AbstractConnectionEditPart) getParent()).getFigure();
			connection.setConstraint(getFigure(), new MidpointLocator((Connection) connection, 0) {
				protected Point getReferencePoint() {
					Point point = super.getReferencePoint();
					return point.getTranslated(((org.jbpm.gd.common.notation.Label) getModel()).getOffset());
				}
			});
		}
	}
}

