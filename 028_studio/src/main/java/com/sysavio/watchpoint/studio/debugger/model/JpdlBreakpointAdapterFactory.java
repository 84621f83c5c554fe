/*
 * Adapts any object to IToggleBreakpointsTarget by returning a new JpdlNodeBreakpointAdapter on
 * every call, whatever adapter type was asked for.
 */
package com.sysavio.watchpoint.studio.debugger.model;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTarget;

public class JpdlBreakpointAdapterFactory implements IAdapterFactory {

	@Override
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		return new JpdlNodeBreakpointAdapter();
	}

	@Override
	public Class[] getAdapterList() {
		return new Class[]{ IToggleBreakpointsTarget.class };
	}

}
