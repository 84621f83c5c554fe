/*
 * Tracks the decision behind the current property selection. setInput takes the first selected
 * object, unwraps an edit part to its model and a notation element to its semantic element, and
 * keeps the result only if it is a Decision.
 */
package org.jbpm.gd.jpdl.properties;

import org.eclipse.gef.EditPart;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.jbpm.gd.common.notation.NotationElement;
import org.jbpm.gd.common.properties.AbstractPropertySection;
import org.jbpm.gd.jpdl.model.Decision;

/**
 * The property section of a selected decision: keeps the decision that the selection shows.
 */
public class WPDecisionHandlerSectionCustom extends AbstractPropertySection {

	private Decision selected;

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		// The field is cleared first, so a selection that is empty, not structured, or not a
		// decision makes getDecision return null instead of the previous decision.
		selected = null;
		if (selection instanceof IStructuredSelection) {
			Object input = ((IStructuredSelection) selection).getFirstElement();
			// An edit part whose model is a notation element passes through both steps and reaches
			// the semantic element.
			if (input instanceof EditPart) {
				input = ((EditPart) input).getModel();
			}
			if (input instanceof NotationElement) {
				input = ((NotationElement) input).getSemanticElement();
			}
			if (input instanceof Decision) {
				selected = (Decision) input;
			}
		}
	}

	public Decision getDecision() {
		return selected;
	}
}
