/*
 * End state that may sit directly in a process definition, or in a NodeDefinition that has no end
 * state yet; every other container rejects it.
 */
package com.sysavio.watchpoint.studio.ui.model;

import org.jbpm.gd.jpdl.model.EndState;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;
import org.jbpm.gd.jpdl.model.ProcessDefinition;

public class WPEndState extends EndState {
	@Override
	public boolean isPossibleChildOf(NodeElementContainer nodeElementContainer) {
		if (nodeElementContainer instanceof ProcessDefinition)
			return true;
		else if (nodeElementContainer instanceof NodeDefinition && hasEndState(nodeElementContainer) == false)
			return true;
		else
			return false;
	}
	
	/**
	 * Looks at direct children only, so an end state nested deeper does not count.
	 */
	private boolean hasEndState(NodeElementContainer nodeElementContainer) {
        for (NodeElement node : nodeElementContainer.getNodeElements()) {
            if (node instanceof EndState) {
                return true;
            }
        }

        return false;
    }
}
