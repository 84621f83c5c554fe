package com.sysavio.watchpoint.studio.ui.model;

import org.jbpm.gd.jpdl.model.EndState;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;
import org.jbpm.gd.jpdl.model.ProcessDefinition;

/**
 * An End State may be placed in a process definition at any time, and in a
 * node definition only if that node definition has no End State yet.
 */
public class WPEndState extends EndState {

	@Override
	public boolean isPossibleChildOf(NodeElementContainer nodeContainer) {

		//end state can be inside ProcessDefinitions always
		if (nodeContainer instanceof ProcessDefinition) {
			return true;
		} else if (nodeContainer instanceof NodeDefinition) {
			// Only an EndState that is a direct child counts; end states nested deeper are not
			// found.
			if (!hasEndState(nodeContainer)) {
				return true; // only one end node per node definition
			}
		}

		// Any other container, for example a superstate, rejects an end state.
		return false;
	}

	private boolean hasEndState(NodeElementContainer nodeContainer) {
		for (NodeElement node : nodeContainer.getNodeElements()) {
			if (node instanceof EndState) return true;
		}
		return false;
	}
}
