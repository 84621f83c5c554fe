package com.sysavio.watchpoint.studio.ui.editor;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.internal.EditorPluginAction;

/**
 * Runs the paste command against the last template editor made active; other editor types are
 * ignored.
 */
public class TemplateEditorPasteAction implements IEditorActionDelegate {

	private WatchPointTemplateEditor templateEditor;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		// Only invocations that come through an editor contribution trigger a paste.
		if (action instanceof EditorPluginAction) {
			// A fresh command per run, so no lists or move factors carry over between pastes.
			TemplateEditorPasteCommand pasteCommand = new TemplateEditorPasteCommand();
			pasteCommand.setTemplateEditor(templateEditor);
			pasteCommand.execute();
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action
	 * .IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// TODO: Review if paste should be enabled if clipboard is empty or has
		// not objects to paste.
		action.setEnabled(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IEditorActionDelegate#setActiveEditor(org.eclipse.jface
	 * .action.IAction, org.eclipse.ui.IEditorPart)
	 */
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		// A non-template editor leaves the previous template editor in place rather than clearing
		// it.
		if (targetEditor != null
				&& targetEditor instanceof WatchPointTemplateEditor) {
			templateEditor = (WatchPointTemplateEditor) targetEditor;
		}

	}

}
