/*
 * Builds the Assign node properties tab and keeps its composite in step with the selection:
 * createControls makes the composite once, and each setInput passes it the selected assign node,
 * the sorted variables of the current part and the editor's project. A setInput that arrives
 * before createControls only updates the superclass state, because the composite is still null
 * then.
 */
package com.sysavio.watchpoint.studio.ui.properties;

import com.sysavio.watchpoint.studio.ui.util.Utility;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.jbpm.gd.common.properties.AbstractPropertySection;

/**
 * Assign node properties tab container class
 */
public class AssignNodeSection extends AbstractPropertySection {
	
	private Logger logger = Logger.getLogger(AssignNodeSection.class);
	private AssignNodeSectionComposite composite;
	
	public void createControls(Composite parent,
			TabbedPropertySheetPage aTabbedPropertySheetPage) {

		super.createControls(parent, aTabbedPropertySheetPage);
		composite = new AssignNodeSectionComposite(parent,
				getWidgetFactory());
		logger.debug("createControls");
	}
	
	public void setInput(IWorkbenchPart part, ISelection selection) {
		logger.debug("setInput");
		super.setInput(part, selection);  

		if (composite != null) {
			composite.setInput(Utility.getAssignNode(selection), Utility.getSortedVariables(getPart()), Utility.getProjectFromEditor(editor));	
        }
	}

	public boolean shouldUseExtraSpace() {
		// Tell the part that it should fill the space in the tabbed property
		// view
		return true;
	}
}
