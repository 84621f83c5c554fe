/*
 * Tracks the mail element behind the current property selection. setInput takes the first selected
 * object, unwraps an edit part to its model and a notation element to its semantic element, and
 * keeps the result only if it is a MailElement.
 */
package org.jbpm.gd.jpdl.properties;

import org.eclipse.gef.EditPart;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.jbpm.gd.common.notation.NotationElement;
import org.jbpm.gd.common.properties.AbstractPropertySection;
import org.jbpm.gd.jpdl.model.MailElement;

/**
 * The property section of a selected mail element: keeps the mail element that the selection shows.
 */
public class MailElementMailInfoSectionCustom extends AbstractPropertySection {

	private MailElement selected;

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		// The field is cleared first, so a selection that is empty, not structured, or not a mail
		// element makes getMailElement return null instead of the previous element.
		selected = null;
		if (selection instanceof IStructuredSelection) {
			Object input = ((IStructuredSelection) selection).getFirstElement();
			// The unwrapping steps run in sequence, so an edit part whose model is a notation
			// element reaches the semantic element in one pass.
			if (input instanceof EditPart) {
				input = ((EditPart) input).getModel();
			}
			if (input instanceof NotationElement) {
				input = ((NotationElement) input).getSemanticElement();
			}
			if (input instanceof MailElement) {
				selected = (MailElement) input;
			}
		}
	}

	public MailElement getMailElement() {
		return selected;
	}
}
