/*
 * Toggles breakpoints for the objects selected in a workbench part or editor. performAction
 * forwards the part and the selection to the target only when the target supports
 * IToggleBreakpointsTargetExtension; with any other target nothing happens.
 */
package com.sysavio.watchpoint.studio.debugger.ui;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.internal.ui.actions.breakpoints.ToggleBreakpointObjectActionDelegate;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTarget;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTargetExtension;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;

@SuppressWarnings("restriction")
public class ToggleNodeBreakpointObjectActionDelegate extends ToggleBreakpointObjectActionDelegate implements IEditorActionDelegate {

	public ToggleNodeBreakpointObjectActionDelegate() {
	}

	@Override
	protected void performAction(IToggleBreakpointsTarget target, IWorkbenchPart part, ISelection selection) throws CoreException {
		if (target instanceof IToggleBreakpointsTargetExtension) {
			((IToggleBreakpointsTargetExtension) target).toggleBreakpoints(part, selection);
		}
	}

	@Override
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		// Editor activation is handed to setActivePart, so an active editor is treated like any
		// other active part.
		setActivePart(action, targetEditor);
		
	}	
}
