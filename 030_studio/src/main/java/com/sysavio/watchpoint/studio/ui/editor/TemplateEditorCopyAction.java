/*
 * Remembers the template editor it was last given. When run, it hands the selected node edit parts
 * to TemplateEditorCopyCommand. Nothing happens before any template editor has been seen, or when
 * the selection holds no nodes.
 */
package com.sysavio.watchpoint.studio.ui.editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.jbpm.gd.common.notation.Node;

/**
 * Runs the copy command on the nodes selected in the last template editor made active, for the
 * paste action to read back.
 */
public class TemplateEditorCopyAction implements IEditorActionDelegate {

	/**
	 * Not cleared when another kind of editor becomes active, so the action keeps working on the
	 * last template editor.
	 */
	private WatchPointTemplateEditor templateEditor;

	public void run(IAction action) {
		if (templateEditor == null) {
			return;
		}
		List<Object> nodes = new ArrayList<Object>();
		for (Object part : templateEditor.getGraphicalViewer().getSelectedEditParts()) {
			// Edges and other parts are left out. The list carries the edit parts themselves, not
			// their models.
			if (((EditPart) part).getModel() instanceof Node) {
				nodes.add(part);
			}
		}
		if (!nodes.isEmpty()) {
			new TemplateEditorCopyCommand(nodes).execute();
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		if (targetEditor instanceof WatchPointTemplateEditor) {
			templateEditor = (WatchPointTemplateEditor) targetEditor;
		}
	}
}
