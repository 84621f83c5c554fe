/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.common.properties;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;

/** a tab section of the properties view that shows an element of the designer */
public abstract class AbstractPropertySection extends org.eclipse.ui.views.properties.tabbed.AbstractPropertySection {

	/** the editor whose selection the section shows (null when the part is not an editor) */
	protected IEditorPart editor;

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		editor = part instanceof IEditorPart ? (IEditorPart) part : null;
	}

	/** the part (editor) whose selection the section shows */
	public IWorkbenchPart getPart() {
		return super.getPart();
	}
}
