/*
 * Models the simulated process as the only thread of the jPDL debug target. Its suspended state
 * and its resume, suspend and terminate controls all come from the target. The thread itself keeps
 * only the node name set through setNodeName, which is used for its label. Stack frames are
 * rebuilt from a "stack" request each time they are read.
 */
package com.sysavio.watchpoint.studio.debugger.model;

import com.sysavio.watchpoint.studio.debugger.util.Base64Encoder;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;

/**
 * The simulated process, shown as the one thread of the jPDL debug target; while suspended it has
 * one stack frame, the node it stopped at.
 */
public class JpdlThread extends DebugElement implements IThread {

	private String nodeName;

	public JpdlThread(JpdlDebugTarget target) {
		super(target);
	}

	void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	private JpdlDebugTarget getTarget() {
		return (JpdlDebugTarget) getDebugTarget();
	}

	public String getModelIdentifier() {
		return JpdlDebugTarget.MODEL_ID;
	}

	public IStackFrame[] getStackFrames() throws DebugException {
		// No request is sent while running; the view simply gets an empty stack.
		if (!isSuspended()) {
			return new IStackFrame[0];
		}
		String stack = getTarget().sendRequest("stack");
		// The answer is "<template file>|<Base64 node name>". Splitting at the last bar keeps any
		// bar in the path with the path: "/a|b/t.xml|XYZ" gives file "/a|b/t.xml" and the node
		// name decoded from "XYZ". The answer must hold a bar, or substring(0, -1) throws.
		int bar = stack.lastIndexOf('|');
		return new IStackFrame[] { new JpdlStackFrame(this, stack.substring(0, bar), Base64Encoder.decode(stack.substring(bar + 1))) };
	}

	public boolean hasStackFrames() throws DebugException {
		return isSuspended();
	}

	public int getPriority() throws DebugException {
		return 0;
	}

	public IStackFrame getTopStackFrame() throws DebugException {
		IStackFrame[] frames = getStackFrames();
		return frames.length > 0 ? frames[0] : null;
	}

	public String getName() throws DebugException {
		// nodeName is whatever setNodeName last stored; it is read only while suspended.
		return isSuspended() ? "process (suspended at " + nodeName + ")" : "process";
	}

	public IBreakpoint[] getBreakpoints() {
		return new IBreakpoint[0];
	}

	public boolean canResume() {
		return getTarget().canResume();
	}

	public boolean canSuspend() {
		return getTarget().canSuspend();
	}

	public boolean isSuspended() {
		return getTarget().isSuspended();
	}

	public void resume() throws DebugException {
		getTarget().resume();
	}

	public void suspend() throws DebugException {
		getTarget().suspend();
	}

	public boolean canStepInto() {
		return false;
	}

	public boolean canStepOver() {
		return false;
	}

	public boolean canStepReturn() {
		return false;
	}

	public boolean isStepping() {
		return false;
	}

	public void stepInto() throws DebugException {
	}

	public void stepOver() throws DebugException {
	}

	public void stepReturn() throws DebugException {
	}

	public boolean canTerminate() {
		return getTarget().canTerminate();
	}

	public boolean isTerminated() {
		return getTarget().isTerminated();
	}

	public void terminate() throws DebugException {
		getTarget().terminate();
	}
}
