/*
 * Presents the single stack frame of the simulated process. Its name is the node the process
 * stopped at, and its source is the template file. Its variables are fetched from the running
 * simulation on each request. The frame keeps no state beyond what JpdlThread parsed from the
 * stack answer. Suspend, resume and terminate queries pass to the thread, which passes them on to
 * the debug target.
 */
package com.sysavio.watchpoint.studio.debugger.model;

import com.sysavio.watchpoint.studio.debugger.util.Base64Encoder;

import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IRegisterGroup;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IVariable;

/**
 * The node the simulated process is suspended at: its source is the template file and its
 * variables are the variables of the process.
 */
public class JpdlStackFrame extends DebugElement implements IStackFrame {

	private final JpdlThread thread;
	private final String templateFile;
	private final String nodeName;

	public JpdlStackFrame(JpdlThread thread, String templateFile, String nodeName) {
		super(thread.getDebugTarget());
		this.thread = thread;
		this.templateFile = templateFile;
		this.nodeName = nodeName;
	}

	public String getModelIdentifier() {
		return JpdlDebugTarget.MODEL_ID;
	}

	/** The file name of the template, looked up in the template's folder. */
	public String getSourceName() {
		// Only the last path segment is kept, for example "/proj/flows/order.jpdl.xml" gives
		// "order.jpdl.xml".
		return new Path(templateFile).lastSegment();
	}

	public IThread getThread() {
		return thread;
	}

	public IVariable[] getVariables() throws DebugException {
		// Sends a fresh "var" request on every call. The answer is a comma-separated list of
		// name:value pairs with each half Base64-encoded, so a comma or colon in a name or value
		// cannot break the split.
		String answer = ((JpdlDebugTarget) getDebugTarget()).sendRequest("var");
		// An empty answer means no variables. Without this check, split would yield one empty pair
		// with no value half.
		if (answer.isEmpty()) {
			return new IVariable[0];
		}
		String[] pairs = answer.split(",");
		IVariable[] variables = new IVariable[pairs.length];
		for (int i = 0; i < pairs.length; i++) {
			// The limit of 2 splits at the first colon only, and each pair must contain one for
			// pair[1] to exist.
			String[] pair = pairs[i].split(":", 2);
			variables[i] = new JpdlVariable(this, Base64Encoder.decode(pair[0]), Base64Encoder.decode(pair[1]));
		}
		return variables;
	}

	public boolean hasVariables() throws DebugException {
		return true;
	}

	public int getLineNumber() throws DebugException {
		// -1 tells the debug platform that no line or character range is known, since a frame
		// stands for a graph node, not a text position.
		return -1;
	}

	public int getCharStart() throws DebugException {
		return -1;
	}

	public int getCharEnd() throws DebugException {
		return -1;
	}

	public String getName() throws DebugException {
		return nodeName;
	}

	public IRegisterGroup[] getRegisterGroups() throws DebugException {
		return new IRegisterGroup[0];
	}

	public boolean hasRegisterGroups() throws DebugException {
		return false;
	}

	/**
	 * Stepping is not offered; the process moves on only through resume.
	 */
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

	public boolean canResume() {
		return thread.canResume();
	}

	public boolean canSuspend() {
		return thread.canSuspend();
	}

	public boolean isSuspended() {
		return thread.isSuspended();
	}

	public void resume() throws DebugException {
		thread.resume();
	}

	public void suspend() throws DebugException {
		thread.suspend();
	}

	public boolean canTerminate() {
		return thread.canTerminate();
	}

	public boolean isTerminated() {
		return thread.isTerminated();
	}

	public void terminate() throws DebugException {
		thread.terminate();
	}
}
