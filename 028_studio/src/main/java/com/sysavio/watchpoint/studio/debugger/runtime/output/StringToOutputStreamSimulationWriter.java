/*
 * Prints a plain-text trace of a process simulation to a PrintWriter. Calls must come in this
 * order: templateSimulationStarted first, then a nodeSimulationStarted and nodeSimulationCompleted
 * pair for each node, and templateSimulationCompleted last. Each section is framed by separator
 * lines. Variables are printed as numbered, indented name=value lines. Every callback flushes the
 * writer so the trace appears while the simulation runs. The last callback closes the writer.
 */
package com.sysavio.watchpoint.studio.debugger.runtime.output;

import com.sysavio.watchpoint.studio.debugger.core.graph.Decision2;
import com.sysavio.watchpoint.studio.debugger.core.graph.Loop2;
import com.sysavio.watchpoint.studio.debugger.core.graph.SuperState2;
import com.sysavio.watchpoint.studio.debugger.model.SimulationType;
import com.sysavio.watchpoint.studio.debugger.runtime.exception.NodeSimulationException;
import com.sysavio.watchpoint.studio.debugger.runtime.nodesimulation.MailNodeSimulator;
import com.sysavio.watchpoint.studio.debugger.runtime.nodesimulation.NodeSimulator;
import com.sysavio.workflow.core.MailNode;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jbpm.context.def.VariableAccess;
import org.jbpm.graph.def.Node;
import org.jbpm.graph.def.ProcessDefinition;
import org.jbpm.graph.def.Transition;
import org.jbpm.graph.exe.ExecutionContext;
import org.jbpm.graph.node.Decision;
import org.jbpm.graph.node.StartState;
import org.jbpm.graph.node.TaskNode;
import org.jbpm.taskmgmt.def.Task;

public class StringToOutputStreamSimulationWriter extends TemplateSimulationOutputWriter {

	/**
	 * Shared by every callback; it stays open until templateSimulationCompleted closes it.
	 */
	protected PrintWriter out;

	private static final String SECTION_SEPARATOR = "----------------------------------------------------";
	private static final String INDENT = "    ";

	public StringToOutputStreamSimulationWriter(PrintWriter out) {
		this.out = out;
	}
	
	public void templateSimulationStarted(ExecutionContext executionContext, ProcessDefinition template) {
		out.println(SECTION_SEPARATOR);
		out.println("Starting simulation for: " + template.getName());
		out.println(SECTION_SEPARATOR);
		out.flush();
	}

	public void templateSimulationCompleted(ExecutionContext executionContext, ProcessDefinition template) {
		out.println();
		out.println(SECTION_SEPARATOR);
		out.println("Ending simulation for: " + template.getName());

		// Reads the variables visible to the current token, so the final dump reflects the token
		// the simulation ended on.
		Map variables = executionContext.getContextInstance().getVariables(	executionContext.getToken());
		printVariables(variables);
		out.println(SECTION_SEPARATOR);
		// Closing the PrintWriter also closes the stream it wraps, so no callback may run on this
		// writer afterwards.
		out.close();
	}

	public void nodeSimulationStarted(ExecutionContext executionContext, Node node, NodeSimulator simulator) {

		out.println();
		out.println(SECTION_SEPARATOR);

		// A node inside a SuperState2 is reported under the super-state's name, so the header
		// names the enclosing block rather than the inner node.
		if (node.getSuperState() instanceof SuperState2) {
			node = node.getSuperState();
		}

		out.println("Node: " + node.getName());
		out.println(SECTION_SEPARATOR);

		// Start states need no input variables
		if (simulator != null && simulator.getSimulationConfig() != null) {
			out.print(getIndentation(1));
			out.println("Simulation Type: " + simulator.getSimulationConfig().getSimulationType());
			// Runs only when a simulation config exists, so printNodeSpecificData can read the
			// simulation type without a null check.
			printNodeSpecificData(executionContext, node, simulator);
			if (!(node instanceof StartState) && simulator.getVariables() != null) {
				printInputVariables(executionContext, simulator.getVariables());
			}
		}
		out.flush();

	}

	public void nodeSimulationCompleted(ExecutionContext executionContext, Node node, NodeSimulator simulator) {

		// Nodes whose simulation type is SKIP_NODE report neither output variables nor failure;
		// transitions, loop and mail details below are still printed.
		if (simulator != null && simulator.getSimulationConfig() != null
				&& !SimulationType.SKIP_NODE.equals(simulator.getSimulationConfig().getSimulationType())) {
			// Printing output variables
			if ((simulator.getVariables() != null) && (!simulator.getVariables().isEmpty())) {
				printOutputVariables(executionContext, simulator.getVariables());
			}
			if (simulator.fail()) {
				printFail(simulator.getException());
			}
		}

		// Transitions are listed only when the node's definition has more than one leaving
		// transition. The list shown then comes from the simulator when there is one. For example,
		// with three defined transitions and a simulator returning one, a Decision prints that
		// one, while any other node prints nothing.
		List transitions = node.getLeavingTransitions();
		if (transitions != null && transitions.size() > 1) {
			if (simulator != null) {
				transitions = simulator.getLeavingTransitions();
			}

			if (node instanceof Decision) {
				printTransitions(transitions);
			} else {
				if ((transitions != null) && (transitions.size() > 1)) {
					printTransitions(transitions);
				}
			}
		}

		// For a loop, prints the current index variable and the loop expression's result evaluated
		// against this context.
		if (node instanceof Loop2) {
			Loop2 n = (Loop2) node;
			out.print(getIndentation(1));
			out.print("Index: ");
			out.println(executionContext.getVariable(n.getIndex()));
			out.print(getIndentation(1));
			out.print("Loop ?: ");
			out.println(n.evaluateExpression(executionContext));
		}
		
		if (node instanceof MailNode) {
			// Assumes that a MailNode is always simulated by a MailNodeSimulator, since the cast
			// is unchecked.
			MailNodeSimulator s = (MailNodeSimulator) simulator;
			out.print("To: ");
			out.println(s.getTo());				
			out.print(getIndentation(1));
			out.print("Subject: ");
			out.println(s.getSubject());				
			out.print(getIndentation(1));
			out.print("Body: ");
			out.println(s.getText());
			out.print(getIndentation(1));
			out.print("Attachment: ");
			out.println(s.getAttachment());
		}

		out.println(SECTION_SEPARATOR);
		out.flush();

	}

	/**
	 * Adds a line only for EXECUTE simulations. It names the decision or loop expression, or, for
	 * a TaskNode with no task registered under the node's name, the class of its action. The
	 * indent is printed first, even when no branch matches.
	 */
	protected void printNodeSpecificData(ExecutionContext executionContext, Node node, NodeSimulator simulator) {
		if (SimulationType.EXECUTE.equals(simulator.getSimulationConfig().getSimulationType())) {
			out.print(getIndentation(1));
			if (node instanceof Decision2) {
				Decision2 n = (Decision2) node;
				out.print("Executing expression: ");
				out.println(n.getDecisionExpression());
			}
			if (node instanceof Loop2) {
				Loop2 n = (Loop2) node;
				out.print("Executing expression: ");
				out.println(n.getExpression());
			}
			if (node instanceof TaskNode) {
				TaskNode n = (TaskNode) node;
				Task task = node.getProcessDefinition().getTaskMgmtDefinition().getTask(node.getName());
				if (task == null) {
					out.print("Executing class: ");
					out.println(n.getAction().getActionDelegation().getClassName());
				}
			}
		}
	}

	/**
	 * With no exception, prints a one-line failure notice. Otherwise it prints the failing node,
	 * the message, the cause's message if any, and the full stack trace, all to the same writer.
	 */
	protected void printFail(NodeSimulationException e) {
		out.print(getIndentation(1));
		if (e == null) {
			out.println("Fail: true. Aborting execution.");
		} else {
			out.println();
			out.println("An error occurred while attempting to simulate node: " + e.getNode().getName());
			out.println("Error: " + e.getMessage());
			if (e.getCause() != null) {
				out.println("Root cause: " + e.getCause().getMessage());
			}
			out.println("StackTrace: ");
			e.printStackTrace(out);
			out.println();
		}
	}

	protected void printTransitions(List transitions) {
		for (Object t : transitions) {
			out.print(getIndentation(1));
			Transition transition = (Transition) t;
			out.println("Transition: " + transition.getName());
		}
	}

	/**
	 * Numbers are 1-based, set by the caller, and the line is indented two levels. A null value
	 * leaves nothing after '=', so printVariable(2, "x", null) prints eight spaces then "2. x=".
	 */
	protected void printVariable(int i, Object name, Object value) {
		out.print(getIndentation(2));
		out.print(String.valueOf(i) + ". ");
		out.print(name);
		out.print("=");
		if (value != null) {
			out.println(value);
		} else {
			out.println();
		}
	}

	/**
	 * Prints nothing at all for a null or empty map, not even the heading.
	 */
	protected void printVariables(Map variables) {
		if (variables == null || variables.isEmpty())
			return;
		out.print(getIndentation(1));
		out.println("Variables: ");
		int i = 1;
		for (Object name : variables.keySet()) {
			printVariable(i, name, variables.get(name));
			i++;
		}
	}

	/**
	 * Only readable accesses are listed, shown under their mapped name but valued by their
	 * variable name. Numbering counts only printed entries, so skipped writable-only accesses
	 * leave no gaps.
	 */
	protected void printInputVariables(ExecutionContext executionContext, Collection<VariableAccess> variableAccesses) {
		if (variableAccesses.isEmpty())
			return;
		out.print(getIndentation(1));
		out.println("Input Variables: ");
		int i = 1;
		for (VariableAccess variableAccess : variableAccesses) {
			if (variableAccess.isReadable()) {
				printVariable(i, variableAccess.getMappedName(), executionContext.getVariable(variableAccess.getVariableName()));
				i++;
			}
		}
	}

	/**
	 * Lists only writable accesses, under their variable name. Like the input list, numbering
	 * skips non-writable entries.
	 */
	protected void printOutputVariables(ExecutionContext executionContext, Collection<VariableAccess> variableAccesses) {

		if (variableAccesses.isEmpty())
			return;
		out.print(getIndentation(1));
		out.println("Output Variables: ");
		int i = 1;
		for (VariableAccess variableAccess : variableAccesses) {
			if (variableAccess.isWritable()) {
				printVariable(i, variableAccess.getVariableName(),
						executionContext.getVariable(variableAccess.getVariableName()));
				i++;
			}
		}
	}

	/**
	 * Unlike the other variable printers, it lists every access and prints the heading even when
	 * the collection is empty.
	 */
	protected void printVariables(ExecutionContext executionContext, Collection<VariableAccess> variableAccesses) {
		out.print(getIndentation(1));
		out.println("Variables: ");
		int i = 1;
		for (VariableAccess variableAccess : variableAccesses) {
			printVariable(i, variableAccess.getVariableName(),
					executionContext.getVariable(variableAccess.getVariableName()));
			i++;
		}
	}

	/**
	 * Returns four spaces per level, so an amount of 2 gives eight spaces and 0 gives an empty
	 * string.
	 */
	private String getIndentation(int amount) {
		StringBuilder indentation = new StringBuilder(amount);
		for (int i = 0; i < amount; i++) {
			indentation.append(INDENT);
		}
		return indentation.toString();
	}

}
