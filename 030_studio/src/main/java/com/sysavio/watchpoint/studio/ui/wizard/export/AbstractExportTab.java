package com.sysavio.watchpoint.studio.ui.wizard.export;

/**
 * 
 * AbstractExportTab.java 
 * Implementation that is shared between various export tabs.
 *
 */
public abstract class AbstractExportTab extends 
					com.sysavio.watchpoint.studio.eclipse.custom.AbstractExportTab
{
    /**
     * 
     * @param page The wizard page containing this element
     */
    public AbstractExportTab(BaseExportWizardPage page) 
    {
        // Passes the page on to the shared base tab; this subclass adds no state of its own.
        super(page);
    }
}
