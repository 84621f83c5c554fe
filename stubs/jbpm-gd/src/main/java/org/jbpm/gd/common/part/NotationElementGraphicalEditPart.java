/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.common.part;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.gef.tools.DirectEditManager;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.jbpm.gd.common.model.NamedElement;
import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.common.notation.AbstractNotationElement;
import org.jbpm.gd.common.notation.NotationElement;

/**
 * The edit part of a notation element: listens to the element (and so to its semantic element) and refreshes.
 */
public abstract class NotationElementGraphicalEditPart extends AbstractGraphicalEditPart implements PropertyChangeListener {

	public NotationElementGraphicalEditPart(NotationElement notationElement) {
		setModel(notationElement);
	}

	public AbstractNotationElement getNotationElement() {
		return (AbstractNotationElement) getModel();
	}

	public void activate() {
		if (!isActive()) {
			super.activate();
			getNotationElement().addPropertyChangeListener(this);
		}
	}

	public void deactivate() {
		if (isActive()) {
			getNotationElement().removePropertyChangeListener(this);
			super.deactivate();
		}
	}

	public void propertyChange(PropertyChangeEvent event) {
		refresh();
	}

	/** the name shown for the semantic element */
	protected String getName() {
		SemanticElement element = getNotationElement().getSemanticElement();
		if (element instanceof NamedElement && ((NamedElement) element).getName() != null) {
			return ((NamedElement) element).getName();
		}
		return "";
	}

	protected void createEditPolicies() {
	}

	/** a click on the selected element edits its name in place; the direct edit policy gives the command */
	public void performRequest(Request request) {
		if (!RequestConstants.REQ_DIRECT_EDIT.equals(request.getType()) || getEditPolicy(EditPolicy.DIRECT_EDIT_ROLE) == null) {
			super.performRequest(request);
			return;
		}
		IFigure figure = getFigure();
		for (Object child : getFigure().getChildren()) {
			if (child instanceof Label) {
				figure = (IFigure) child;
			}
		}
		final IFigure nameFigure = figure;
		new DirectEditManager(this, TextCellEditor.class, new CellEditorLocator() {
			public void relocate(CellEditor cellEditor) {
				Rectangle bounds = nameFigure.getBounds().getCopy();
				nameFigure.translateToAbsolute(bounds);
				cellEditor.getControl().setBounds(bounds.x, bounds.y, Math.max(bounds.width, 100), bounds.height + 6);
			}
		}) {
			protected void initCellEditor() {
				getCellEditor().setValue(getName());
			}
		}.show();
	}
}

