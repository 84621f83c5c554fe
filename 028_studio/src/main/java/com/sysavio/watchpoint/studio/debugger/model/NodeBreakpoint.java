/*
 * A breakpoint on a jPDL node, kept as a workspace marker that carries the node name, an enabled
 * flag and the jPDL model id. The two-argument constructor creates the marker inside a workspace
 * operation that holds the resource's marker rule. Adding and removing are allowed only while no
 * jPDL debug target is running.
 */
package com.sysavio.watchpoint.studio.debugger.model;

import com.sysavio.watchpoint.studio.debugger.util.Base64Encoder;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.model.Breakpoint;
import org.eclipse.debug.core.model.IBreakpoint;

public class NodeBreakpoint extends Breakpoint {

	protected static final String NODE_NAME = "nodeName"; 
	
	public NodeBreakpoint() {
		
	}
	
	public NodeBreakpoint(IResource resource, String nodeName)
			throws CoreException {

		final String node = nodeName;
		// The marker and its attributes are created in one workspace operation, so the changes are
		// reported as a single batch.
		IWorkspaceRunnable runnable = new IWorkspaceRunnable() {
			public void run(IProgressMonitor monitor) throws CoreException {
				// create the marker
				IMarker mark = resource
						.createMarker("com.sysavio.watchpoint.studio.debugger.nodeBreakpoint.marker");
				setMarker(mark);
				mark.setAttribute(IBreakpoint.ENABLED, Boolean.TRUE);
				mark.setAttribute(NODE_NAME, node);
				mark.setAttribute(IBreakpoint.ID, getModelIdentifier());
			}
		};
		run(getMarkerRule(resource), runnable);
	}
	
	@Override
	public String getModelIdentifier() {
		return "com.sysavio.watchpoint.studio.debugger.jpdl";
	}
	
	public String getNodeName() {
		try {
			return (String) getMarker().getAttribute(NODE_NAME);
		} catch (CoreException e) {
			// A deleted or missing marker yields null instead of an exception.
			return null;
		}
	}

	public String getResourceName() {
	return getMarker().getResource().getName();
	}
	
	public String serializeNodeName() {
		String originalNodeName = getNodeName();
		// Passes the node name through the shared Base64Encoder.
		return Base64Encoder.encode(originalNodeName);
	}

	public boolean canBeAdded() {
		// A jPDL target that exists and has not terminated blocks the change; with no target, or a
		// terminated one, both checks return true.
		if (JpdlDebugTarget.getInstance() != null && !JpdlDebugTarget.getInstance().isTerminated()) {
			return false;
		}
		return true;
	}

	public boolean canBeRemoved() {
		if (JpdlDebugTarget.getInstance() != null && !JpdlDebugTarget.getInstance().isTerminated()) {
			return false;
		}		
		return true;
	}
	
}
