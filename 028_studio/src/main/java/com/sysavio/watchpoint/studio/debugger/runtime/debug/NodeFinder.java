/*
 * Node visitor that records the first visited node whose name equals the given one and ignores
 * later matches; getTarget returns null if none matched.
 */
package com.sysavio.watchpoint.studio.debugger.runtime.debug;

import com.sysavio.workflow.core.graph.NodeVisitor;

import org.jbpm.graph.def.Node;

/**
 * NodeVisitor used to find a node by its name.
 */
class NodeFinder implements NodeVisitor {
	
	private Node target;
	private String name;

	public NodeFinder(String name) {
		this.name = name;
	}
	
	public Node getTarget() {
		return target;
	}

	@Override
	public void visit(Node node) {
		if(target != null)
			return;
		if(name.equals(node.getName()))
			target=node;
	}
}
