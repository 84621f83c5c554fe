package com.sysavio.workflow.core;

/**
 * Stand-in for the workflow engine's mail node.
 */
public class MailNode extends org.jbpm.graph.node.MailNode {

	private static final long serialVersionUID = 1L;
}
