/*
 * Executes a single diff by logging one info line with the element's label, its name when the
 * element is named, and the diff kind; no model is changed.
 */
package com.sysavio.watchpoint.studio.ui.sync.command;

import com.sysavio.watchpoint.studio.ui.sync.IDiff;
import com.sysavio.watchpoint.studio.ui.sync.util.ISynchronizationContext;

import org.jbpm.gd.common.model.AbstractNamedElement;
import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.jpdl.Logger;

public class SimpleCommand extends AbstractDiffCommand {
	
	public SimpleCommand(String name, String description, IDiff diff, ISynchronizationContext context) {
		super(name, diff, context);
	}

	@Override
	public void execute() {
		
		// Stays null for unnamed elements, which the log shows as the text null.
		String name = null;
		SemanticElement e = diff.getElement();
		if(e instanceof AbstractNamedElement) {
			name = AbstractNamedElement.class.cast(e).getName();
		}
		Logger.logInfo("Executed command for "+e.getLabel()+" name "+name+", type "+diff.getKind());
	}
}
