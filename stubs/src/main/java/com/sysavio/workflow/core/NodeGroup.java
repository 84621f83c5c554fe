package com.sysavio.workflow.core;

import org.jbpm.graph.def.SuperState;

/**
 * Stand-in for the workflow engine's node group: a super state holding the nodes of one node
 * definition.
 */
public class NodeGroup extends SuperState {

	private static final long serialVersionUID = 1L;
}
