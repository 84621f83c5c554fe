/*
 * Only the factory methods of two edit policies are overridden; the rest is the jBPM node
 * container edit part. The layout policy is an anonymous subclass whose single change is the
 * create command. Transitions inside the container are created and moved by the commands of
 * WPNodeGraphicalNodeEditPolicy.
 */
package com.sysavio.watchpoint.studio.ui.editor;

import com.sysavio.watchpoint.studio.ui.command.WPNodeCreateCommand;
import org.jbpm.gd.common.command.AbstractNodeCreateCommand;
import org.jbpm.gd.common.notation.NodeContainer;
import org.jbpm.gd.common.part.NodeContainerGraphicalEditPart;
import org.jbpm.gd.common.policy.GraphicalNodeEditPolicy;
import org.jbpm.gd.common.policy.XYLayoutEditPolicy;

/**
 * The edit part of a super state in the studio's diagrams: new nodes dropped into it go through WPNodeCreateCommand.
 */
public class NodeContainerGraphicalEditPartCustom extends NodeContainerGraphicalEditPart {

	public NodeContainerGraphicalEditPartCustom(NodeContainer nodeContainer) {
		super(nodeContainer);
	}

	protected XYLayoutEditPolicy createLayoutEditPolicy() {
		return new XYLayoutEditPolicy() {
			protected AbstractNodeCreateCommand createNodeCreateCommand() {
				return new WPNodeCreateCommand();
			}
		};
	}

	protected GraphicalNodeEditPolicy createGraphicalNodeEditPolicy() {
		return new WPNodeGraphicalNodeEditPolicy();
	}
}

