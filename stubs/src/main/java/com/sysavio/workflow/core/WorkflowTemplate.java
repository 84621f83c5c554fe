package com.sysavio.workflow.core;

import com.sysavio.workflow.core.graph.NodeVisitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jbpm.context.def.ContextDefinition;
import org.jbpm.context.def.VariableAccess;
import org.jbpm.graph.def.Node;
import org.jbpm.graph.def.NodeCollection;
import org.jbpm.graph.def.ProcessDefinition;
import org.jbpm.taskmgmt.def.Task;
import org.jbpm.taskmgmt.def.TaskMgmtDefinition;

/**
 * Stand-in for the workflow engine's template: a jBPM process definition with the context and
 * task modules, whose nodes can be walked depth first.
 */
public class WorkflowTemplate extends ProcessDefinition {

	private static final long serialVersionUID = 1L;

	/** The template's annotations as written in the designer, for example @Category("Distribution"). */
	private final List<String> annotations = new ArrayList<String>();

	public WorkflowTemplate() {
		addDefinition(new ContextDefinition());
		addDefinition(new TaskMgmtDefinition());
	}

	public Collection<String> getAnnotations() {
		return annotations;
	}

	/** Visits every node, the nodes inside a container right after the container. */
	public void depthFirstTraversal(NodeVisitor visitor) {
		traverse(this, visitor);
	}

	private void traverse(NodeCollection collection, NodeVisitor visitor) {
		if (collection.getNodes() == null) {
			return;
		}
		for (Object o : collection.getNodes()) {
			Node node = (Node) o;
			visitor.visit(node);
			if (node instanceof NodeCollection) {
				traverse((NodeCollection) node, visitor);
			}
		}
	}

	/**
	 * The variables of the start task's form: the template's parameters. A variable that the reader did not
	 * give a data type is a STRING.
	 */
	public Collection<TaskVariable> getStartTaskVariables() {
		List<TaskVariable> variables = new ArrayList<TaskVariable>();
		TaskMgmtDefinition tasks = getTaskMgmtDefinition();
		Task start = tasks == null ? null : tasks.getStartTask();
		if (start == null || start.getTaskController() == null || start.getTaskController().getVariableAccesses() == null) {
			return variables;
		}
		for (Object o : start.getTaskController().getVariableAccesses()) {
			VariableAccess access = (VariableAccess) o;
			if (access instanceof TaskVariable) {
				variables.add((TaskVariable) access);
			} else {
				variables.add(new TaskVariable(access.getVariableName(), String.valueOf(access.getAccess()),
						access.getMappedName(), Datatype.STRING));
			}
		}
		return variables;
	}
}
