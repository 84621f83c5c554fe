package com.sysavio.watchpoint.studio.ui.editor;

import org.jbpm.gd.common.policy.GraphicalNodeEditPolicy;
import org.jbpm.gd.jpdl.command.EdgeCreateCommand;
import org.jbpm.gd.jpdl.command.EdgeMoveCommand;

/**
 * Draws transitions in the studio's diagrams: a transition leaving a decision or a fork is named after its target.
 */
public class WPNodeGraphicalNodeEditPolicy extends GraphicalNodeEditPolicy {

	protected EdgeCreateCommand createEdgeCreateCommand() {
		return new WPEdgeCreateCommand();
	}

	protected EdgeMoveCommand createEdgeMoveCommand() {
		return new WPEdgeMoveCommand();
	}
}

