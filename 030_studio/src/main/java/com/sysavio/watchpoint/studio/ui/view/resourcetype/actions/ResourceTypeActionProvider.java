/*
 * Connects the resource type view to the Common Navigator action framework by extending
 * CommonActionProvider. As written, it adds no entries to the context menu or the action bars.
 * fillActionBars writes a line to the console, and init checks whether the configured view site is
 * a common viewer workbench site.
 */
package com.sysavio.watchpoint.studio.ui.view.resourcetype.actions;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;

/**
 * Class ResourceTypeActionProvider
 * 
 */
public class ResourceTypeActionProvider extends CommonActionProvider
{
    /**
     * @see org.eclipse.ui.actions.ActionGroup#fillActionBars(org.eclipse.ui.IActionBars)
     */
    public void fillActionBars(IActionBars actionBars)
    {
        System.out.println("veio aqui");
    }
    
    /**
     * @see org.eclipse.ui.actions.ActionGroup#fillContextMenu(org.eclipse.jface.action.IMenuManager)
     */
    public void fillContextMenu(IMenuManager aMenu)
    {
    }
    
    /**
     * @see org.eclipse.ui.navigator.CommonActionProvider#init(org.eclipse.ui.navigator.ICommonActionExtensionSite)
     */
    public void init(ICommonActionExtensionSite aConfig)
    {
        boolean isWorkbenchSite = aConfig.getViewSite() instanceof ICommonViewerWorkbenchSite;
    }
}
