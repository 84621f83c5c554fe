/*
 * Hosts the manual task node variables tab: createControls builds the composite once, and each
 * setInput passes it the manual task node taken from the selection together with the editor's
 * project. Until createControls has run, setInput only updates the superclass state, since the
 * composite is still null.
 */
package com.sysavio.watchpoint.studio.ui.properties;

import com.sysavio.watchpoint.studio.ui.util.Utility;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.jbpm.gd.common.properties.AbstractPropertySection;

/**
 * Manual task node tab container
 * Used to declare manual task node variables
 */
public class ManualTaskNodeVariablesSection extends AbstractPropertySection
{
    private ManualTaskNodeVariablesSectionComposite composite;
    
    public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) 
    {
        super.createControls(parent, aTabbedPropertySheetPage);
        composite = new ManualTaskNodeVariablesSectionComposite(parent, getWidgetFactory());
    }

    public void setInput(IWorkbenchPart part, ISelection selection) 
    {
        super.setInput(part, selection);  
        
        if (composite != null)
        {
        	composite.setInput(Utility.getManualTaskNode(selection), Utility.getProjectFromEditor(editor));
        }
    }
    
    public boolean shouldUseExtraSpace() 
    {
        // Returning true lets the section fill the remaining space of the tabbed property view.
        return true;
    }
}
