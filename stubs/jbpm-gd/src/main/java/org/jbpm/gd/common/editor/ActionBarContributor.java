/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.common.editor;

import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;

/** hands the active editor's diagram actions to the workbench's Edit menu and keys (Undo, Redo, Delete) while its diagram page is shown */
public class ActionBarContributor extends MultiPageEditorActionBarContributor {

	private static final String[] IDS = { ActionFactory.UNDO.getId(), ActionFactory.REDO.getId(), ActionFactory.DELETE.getId() };

	public void setActivePage(IEditorPart page) {
		IActionBars bars = getActionBars();
		for (String id : IDS) {
			bars.setGlobalActionHandler(id, page instanceof GraphPage ? ((GraphPage) page).getDesignerModelViewer().getEditor().getAction(id) : null);
		}
		bars.updateActionBars();
	}
}
