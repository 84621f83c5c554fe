package com.sysavio.workflow.core.graph;

import org.jbpm.graph.def.Node;

/**
 * Stand-in for the workflow engine's node visitor, handed every node of a template.
 */
public interface NodeVisitor {

	void visit(Node node);
}
