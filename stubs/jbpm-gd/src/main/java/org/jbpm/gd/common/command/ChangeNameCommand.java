/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.common.command;

import org.eclipse.gef.commands.Command;
import org.jbpm.gd.common.model.NamedElement;

/** renames a named element, undoably */
public class ChangeNameCommand extends Command {

	private NamedElement namedElement;
	private String name;
	private String oldName;

	public void setNamedElement(NamedElement namedElement) {
		this.namedElement = namedElement;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void execute() {
		oldName = namedElement.getName();
		namedElement.setName(name);
	}

	public void undo() {
		namedElement.setName(oldName);
	}
}

