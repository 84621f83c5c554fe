/*
 * Wraps one decoded value string so the Variables view can show it. The value always reports type
 * "String", is always allocated and has no children, so it is displayed as a leaf.
 */
package com.sysavio.watchpoint.studio.debugger.model;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;

/**
 * The text of a process variable's value.
 */
public class JpdlValue extends DebugElement implements IValue {

	private final String value;

	public JpdlValue(JpdlStackFrame frame, String value) {
		// The debug target is taken from the frame, tying the value to the same launch.
		super(frame.getDebugTarget());
		this.value = value;
	}

	public String getModelIdentifier() {
		return JpdlDebugTarget.MODEL_ID;
	}

	public String getReferenceTypeName() throws DebugException {
		return "String";
	}

	public String getValueString() throws DebugException {
		return value;
	}

	public boolean isAllocated() throws DebugException {
		return true;
	}

	public IVariable[] getVariables() throws DebugException {
		return new IVariable[0];
	}

	public boolean hasVariables() throws DebugException {
		return false;
	}
}
