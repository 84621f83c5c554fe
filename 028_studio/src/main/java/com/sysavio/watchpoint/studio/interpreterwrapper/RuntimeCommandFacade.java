/*
 * Answers the command port's requests against the process returned by Commands.find(). It reads
 * the root token's current node and variables, adds and removes node breakpoints, and resumes or
 * suspends the process. Each method looks the process up again rather than keeping it.
 * Constructing the facade registers a ProcessEventListener with the shared DefaultMediator
 * instance.
 */
package com.sysavio.watchpoint.studio.interpreterwrapper;

import com.sysavio.watchpoint.studio.debugger.runtime.debug.Commands;
import com.sysavio.watchpoint.studio.debugger.runtime.exe.ProcessEventListener;
import com.sysavio.watchpoint.studio.debugger.util.Base64Encoder;
import com.sysavio.workflow.core.WorkflowProcess;
import com.sysavio.workflow.core.WorkflowTemplate;
import com.sysavio.workflow.core.event.DefaultMediator;
import com.sysavio.workflow.driver.DriverException;

import java.util.Map;

import org.jbpm.graph.def.Node;

/**
 * Debugger commands on the simulated (top-level) process. It registers the listener that reports
 * the process events through the dispatcher. Node names, variable names and values travel in
 * Base64: the stack is "&lt;template file&gt;|&lt;node&gt;", variables are "name:value" pairs
 * separated by ",".
 */
public class RuntimeCommandFacade implements IRuntimeCommandFacade {

	/**
	 * Returned as given as the file part of every stack answer.
	 */
	private final String presentationTemplateFile;

	public RuntimeCommandFacade(String presentationTemplateFile, EventDispatcher dispatcher) {
		this.presentationTemplateFile = presentationTemplateFile;
		DefaultMediator.getInstance().register(new ProcessEventListener(dispatcher));
	}

	public String getStack() {
		Node node = Commands.find().getRootToken().getCurrentNode();
		// With no current node, an empty name is encoded. For example, a stop at Publish gives the
		// presentation path, "|", then the Base64 of "Publish".
		return presentationTemplateFile + "|" + Base64Encoder.encode(node == null ? "" : node.getName());
	}

	public String getVar(String varName) {
		WorkflowProcess process = Commands.find();
		Map<?, ?> variables = process.getContextInstance().getVariables(process.getRootToken());
		// A plain "var" passes null, which decodes to null and selects all variables; otherwise
		// only the entry whose key equals the decoded name is kept.
		String name = Base64Encoder.decode(varName);
		StringBuilder result = new StringBuilder();
		for (Map.Entry<?, ?> entry : variables.entrySet()) {
			if (name != null && !name.equals(entry.getKey())) {
				continue;
			}
			// A comma goes before every pair but the first; when nothing matches, the answer is an
			// empty string.
			if (result.length() > 0) {
				result.append(',');
			}
			// Keys and values pass through String.valueOf, so a null value is sent as the text
			// "null". Standard Base64 uses neither ',' nor ':', so the pairs split back cleanly.
			result.append(Base64Encoder.encode(String.valueOf(entry.getKey()))).append(':')
					.append(Base64Encoder.encode(String.valueOf(entry.getValue())));
		}
		return result.toString();
	}

	public void set(String var) {
		WorkflowProcess process = Commands.find();
		// An unknown node name throws IllegalArgumentException from findNode, and
		// CommandPortListener turns it into an "error" line.
		Commands.addBreakpoint(process, findNode(process, Base64Encoder.decode(var)));
	}

	public void clear(String var) {
		WorkflowProcess process = Commands.find();
		if (var == null) {
			// Without a name, the breakpoint of every node in the definition is removed.
			for (Object node : process.getProcessDefinition().getNodes()) {
				Commands.removeBreakpoint(process, (Node) node);
			}
		} else {
			Commands.removeBreakpoint(process, findNode(process, Base64Encoder.decode(var)));
		}
	}

	public void resume() {
		try {
			Commands.resume(Commands.find());
		} catch (DriverException e) {
			// Rethrown unchecked with the same message, so the command port answers "error
			// <message>".
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public void suspend() {
		Commands.suspend(Commands.find());
	}

	private Node findNode(WorkflowProcess process, String name) {
		Node node = Commands.findNode((WorkflowTemplate) process.getProcessDefinition(), name);
		if (node == null) {
			throw new IllegalArgumentException("no node named " + name);
		}
		return node;
	}
}
