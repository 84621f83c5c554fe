package com.sysavio.watchpoint.studio.util;

import java.beans.PropertyChangeEvent;
import java.util.Iterator;

import org.jbpm.gd.common.notation.Edge;
import org.jbpm.gd.jpdl.command.EdgeCreateCommand;
import org.jbpm.gd.jpdl.model.Transition;
import org.jbpm.gd.jpdl.notation.JpdlNodeContainer;

public class WPNodeContainerHandler {
	
	public static void handlePropertyChange(JpdlNodeContainer nodeContainer, PropertyChangeEvent evt) {
		
		String eventName = evt.getPropertyName();
		// Only renames are handled; every other property change is ignored.
		if (eventName.equals("name")) {
			// if we change the name of the node, we need to fix any transitions going into it
			nodeContainer.firePropertyChange(eventName, evt.getOldValue(), evt.getNewValue());
			Iterator itr = nodeContainer.getArrivingEdges().iterator();
			while (itr.hasNext()) {
				Edge edge = (Edge)itr.next();
				// The edge stops listening during the update, so setTo does not notify this edge
				// while its target is being rewritten.
				edge.getSemanticElement().removePropertyChangeListener(edge);
				// named from the edge's source: a plain name, or a path into or out of a super state
				((Transition)edge.getSemanticElement()).setTo(EdgeCreateCommand.getPath(edge.getSource(), nodeContainer));
				edge.getSemanticElement().addPropertyChangeListener(edge);
			}
			return;
		}
	}

}
