package com.sysavio.workflow.core.graph;

import org.jbpm.graph.def.SuperState;

/**
 * Stand-in for the workflow engine's loop node: a super state whose nodes are repeated.
 */
public class Loop extends SuperState {

	private static final long serialVersionUID = 1L;
}
