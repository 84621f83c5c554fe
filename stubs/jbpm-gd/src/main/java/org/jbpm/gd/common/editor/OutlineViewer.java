/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.common.editor;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;
import org.eclipse.gef.ui.parts.TreeViewer;
import org.jbpm.gd.common.part.OutlineEditPart;

/** the outline of an editor: a tree of the semantic elements */
public class OutlineViewer extends TreeViewer {

	private final Editor editor;

	public OutlineViewer(Editor editor) {
		this.editor = editor;
		setEditDomain(editor.getEditDomain());
		setEditPartFactory(new EditPartFactory() {
			public EditPart createEditPart(EditPart context, Object model) {
				return new OutlineEditPart(model);
			}
		});
	}

	public Editor getEditor() {
		return editor;
	}
}

