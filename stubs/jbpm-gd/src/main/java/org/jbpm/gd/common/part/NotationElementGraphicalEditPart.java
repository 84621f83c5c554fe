/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.common.part;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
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
}

