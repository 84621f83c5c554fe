/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.jpdl.notation;

import java.beans.PropertyChangeEvent;
import org.jbpm.gd.common.notation.Node;
import org.jbpm.gd.jpdl.command.EdgeCreateCommand;

/** a jPDL node in a diagram: a rename points the transitions that arrive at it at the new name */
public class JpdlNode extends Node {

	public void propertyChange(PropertyChangeEvent event) {
		if ("name".equals(event.getPropertyName())) {
			EdgeCreateCommand.setPaths(this);
		}
		super.propertyChange(event);
	}
}
