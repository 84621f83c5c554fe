/*
 * Workbench listener that does nothing after shutdown and never blocks it.
 */
package com.sysavio.watchpoint.studio.ui;

import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;

/**
 * Custom workbench listener.
 */
public class WPWorkbenchListener implements IWorkbenchListener 
{
    
    public WPWorkbenchListener()
    {
        super();
    }

    
    public void postShutdown(IWorkbench workbench)
    {
    }

    public boolean preShutdown(IWorkbench workbench, boolean forced)
    {
        // Returning true lets shutdown go ahead, whether forced or not; false would veto it.
        return true;
    }

}
