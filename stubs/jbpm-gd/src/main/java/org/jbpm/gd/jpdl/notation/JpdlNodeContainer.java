/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.jpdl.notation;

import java.beans.PropertyChangeEvent;
import org.jbpm.gd.common.notation.AbstractNodeContainer;
import org.jbpm.gd.common.notation.Node;
import org.jbpm.gd.jpdl.command.EdgeCreateCommand;

import com.sysavio.watchpoint.studio.util.WPNodeContainerHandler;

/**
 * a jPDL super state in a diagram: a rename goes through the studio's handler (the transitions that arrive at the
 * super state), and the transitions that arrive at its nodes from outside name it in their path
 */
public class JpdlNodeContainer extends AbstractNodeContainer {

	public void propertyChange(PropertyChangeEvent event) {
		if (!"name".equals(event.getPropertyName())) {
			super.propertyChange(event);
			return;
		}
		WPNodeContainerHandler.handlePropertyChange(this, event);
		for (Node node : getNodes()) {
			EdgeCreateCommand.setPaths(node);
		}
	}
}
