/*
 * Lets the debug UI's toggle-breakpoint action set or clear a NodeBreakpoint on the node chosen in
 * a graphical template editor. Both toggleBreakpoints and canToggleBreakpoints resolve the same
 * pair: the node name from the selection and the workspace resource behind the editor input. If
 * either is missing, nothing is offered and nothing is done. Only node breakpoints exist here, so
 * the line, method and watchpoint variants refuse and do nothing.
 */
package com.sysavio.watchpoint.studio.debugger.model;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTargetExtension;
import org.eclipse.gef.EditPart;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.jbpm.gd.common.notation.NotationElement;
import org.jbpm.gd.jpdl.model.NodeElement;

/**
 * Toggles the node breakpoint of the node selected in a template editor: removes the breakpoint
 * of that node in the edited file, or adds one, while no jPDL debug session runs.
 */
public class JpdlNodeBreakpointAdapter implements IToggleBreakpointsTargetExtension {

	public void toggleBreakpoints(IWorkbenchPart part, ISelection selection) throws CoreException {
		String nodeName = getNodeName(selection);
		IResource resource = getResource(part);
		if (nodeName == null || resource == null) {
			return;
		}
		IBreakpointManager manager = DebugPlugin.getDefault().getBreakpointManager();
		// A breakpoint matches only when it lies on the same resource and names the same node, so
		// equal node names in two templates stay apart. A match ends the method even when
		// canBeRemoved refuses, so a refused removal never turns into a second breakpoint on that
		// node.
		for (IBreakpoint breakpoint : manager.getBreakpoints(JpdlDebugTarget.MODEL_ID)) {
			if (breakpoint instanceof NodeBreakpoint && resource.equals(breakpoint.getMarker().getResource())
					&& nodeName.equals(((NodeBreakpoint) breakpoint).getNodeName())) {
				if (((NodeBreakpoint) breakpoint).canBeRemoved()) {
					manager.removeBreakpoint(breakpoint, true);
				}
				return;
			}
		}
		// With no match, a breakpoint is added only when canBeAdded allows it; otherwise the
		// toggle has no effect.
		NodeBreakpoint breakpoint = new NodeBreakpoint();
		if (breakpoint.canBeAdded()) {
			manager.addBreakpoint(new NodeBreakpoint(resource, nodeName));
		}
	}

	public boolean canToggleBreakpoints(IWorkbenchPart part, ISelection selection) {
		return getNodeName(selection) != null && getResource(part) != null;
	}

	private String getNodeName(ISelection selection) {
		if (!(selection instanceof IStructuredSelection)) {
			return null;
		}
		// Only the first selected element counts. A graphical selection holds an edit part, whose
		// model is a notation element wrapping the semantic node, and each step unwraps one layer.
		// Anything that is not a NodeElement at the end yields null.
		Object element = ((IStructuredSelection) selection).getFirstElement();
		if (element instanceof EditPart) {
			element = ((EditPart) element).getModel();
		}
		if (element instanceof NotationElement) {
			element = ((NotationElement) element).getSemanticElement();
		}
		return (element instanceof NodeElement) ? ((NodeElement) element).getName() : null;
	}

	private IResource getResource(IWorkbenchPart part) {
		if (!(part instanceof IEditorPart)) {
			return null;
		}
		// Null when the editor input does not adapt to IResource, which turns toggling off for
		// that editor.
		return ((IEditorPart) part).getEditorInput().getAdapter(IResource.class);
	}

	public void toggleLineBreakpoints(IWorkbenchPart part, ISelection selection) throws CoreException {
	}

	public boolean canToggleLineBreakpoints(IWorkbenchPart part, ISelection selection) {
		return false;
	}

	public void toggleMethodBreakpoints(IWorkbenchPart part, ISelection selection) throws CoreException {
	}

	public boolean canToggleMethodBreakpoints(IWorkbenchPart part, ISelection selection) {
		return false;
	}

	public void toggleWatchpoints(IWorkbenchPart part, ISelection selection) throws CoreException {
	}

	public boolean canToggleWatchpoints(IWorkbenchPart part, ISelection selection) {
		return false;
	}
}
