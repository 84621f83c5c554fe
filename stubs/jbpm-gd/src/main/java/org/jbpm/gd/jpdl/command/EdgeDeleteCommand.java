/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.jpdl.command;

import org.jbpm.gd.common.command.AbstractEdgeDeleteCommand;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.Transition;

/** removes a transition */
public class EdgeDeleteCommand extends AbstractEdgeDeleteCommand {

	protected void doRemove() {
		((NodeElement) source.getSemanticElement()).removeTransition((Transition) edge.getSemanticElement());
	}

	protected void doAdd() {
		((NodeElement) source.getSemanticElement()).addTransition((Transition) edge.getSemanticElement());
	}
}

