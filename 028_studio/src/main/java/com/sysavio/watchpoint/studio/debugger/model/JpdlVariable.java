/*
 * Holds one name/value pair from the "var" answer, built by JpdlStackFrame with both halves
 * already decoded. The value is wrapped once in a JpdlValue, and the variable's type name comes
 * from that value.
 */
package com.sysavio.watchpoint.studio.debugger.model;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;

/**
 * A process variable read from the simulator; its value is shown as text and cannot be changed.
 */
public class JpdlVariable extends DebugElement implements IVariable {

	private final String name;
	private final JpdlValue value;

	public JpdlVariable(JpdlStackFrame frame, String name, String value) {
		super(frame.getDebugTarget());
		this.name = name;
		this.value = new JpdlValue(frame, value);
	}

	public String getModelIdentifier() {
		return JpdlDebugTarget.MODEL_ID;
	}

	public IValue getValue() throws DebugException {
		return value;
	}

	public String getName() throws DebugException {
		return name;
	}

	public String getReferenceTypeName() throws DebugException {
		return value.getReferenceTypeName();
	}

	public boolean hasValueChanged() throws DebugException {
		// Always false, so the view never marks a variable as changed between suspensions.
		return false;
	}

	/**
	 * Both setters do nothing. supportsValueModification and both verify methods return false, so
	 * the view offers no editing.
	 */
	public void setValue(String expression) throws DebugException {
	}

	public void setValue(IValue value) throws DebugException {
	}

	public boolean supportsValueModification() {
		return false;
	}

	public boolean verifyValue(String expression) throws DebugException {
		return false;
	}

	public boolean verifyValue(IValue value) throws DebugException {
		return false;
	}
}
