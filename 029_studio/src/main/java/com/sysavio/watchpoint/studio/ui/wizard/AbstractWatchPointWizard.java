package com.sysavio.watchpoint.studio.ui.wizard;

import com.sysavio.watchpoint.studio.ui.UIException;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * 
 * Base wizard for all WatchPoint Objects. All watch point
 * JPDL object type wizards extend from this class.
 * 
 */
public abstract class AbstractWatchPointWizard extends Wizard implements INewWizard
{
    //////////////////////////////////////////////////////////////////////////////    
    // Constants
    //////////////////////////////////////////////////////////////////////////////    
    
    /**
     * The line separator to use when constructing messages.
     */
    protected static final String LINE_SEPARATOR = System.getProperty("line.separator");
            
    //////////////////////////////////////////////////////////////////////////////    
    // Class members
    //////////////////////////////////////////////////////////////////////////////
    private String objType;
    
    /**
     * Constructor. Inject object type.
     * 
     * @param objectType object type
     */
    public AbstractWatchPointWizard(final String objectType)
    {
        objType = objectType;
    }
    
    /**
     * {@inheritDoc}
     */
    public void init(IWorkbench workbench, IStructuredSelection currentSelection)
    {
    }

    /**
     * {@inheritDoc}
     */
    public boolean performFinish()
    {
        // The duplicate check runs before any view or editor is touched, so a rejected name leaves
        // the workbench unchanged and keeps the wizard open with the error shown.
        if (isNameDuplicate(getObjectName()))
        {
            // The message uses the object type passed to the constructor, for example "A Node
            // Definition with this name already exists.".
            getCurrentPage().setErrorMessage("A " + objType + " with this name already exists.");
                        
            return false;
        }
        
        // Views are opened before the editor so the Properties and explorer views are present when
        // the new editor becomes active.
        openViews();
        
        // Any editor already open is closed before the new one is set up; the base implementation
        // does nothing and subclasses override it.
        closeEditor();
        
        return setupEditor();
    }
    
    public boolean canFinish()
    {
        // Finish is enabled only when the current page reports no error and the name is non-empty;
        // a null name from a subclass would throw here.
        if (getCurrentPage().getErrorMessage() == null && 
            getObjectName().length() > 0)
        {
            return true;
        }
        
        return false;
    }
    
    protected void closeEditor()
    {        
    }
    
    protected IWorkbenchPage getActivePage()
    {        
        return getActiveWorkbenchWindow().getActivePage();
    }
    
    /**
     * Opens the Properties, Template Explorer and Node Definition Explorer views.
     */
    protected void openViews()
    {
        openPropertiesView();
        openTemplateExplorerView();
        openNodeDefinitionExplorerView();
    }
    
    /**
     * Returns the Active Workbench window.
     * 
     * @return workbench window
     */
    protected IWorkbenchWindow getActiveWorkbenchWindow()
    {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    }
    
    /**
     * Sets up the appropriate editor and opens it.
     * 
     * @return boolean true if setup succeeded
     *                 false otherwise
     */
    protected abstract boolean setupEditor();
    
    protected abstract WizardPage getCurrentPage();
    
    /**
     * Returns a boolean for the specified object name.
     * 
     * @param name object name
     * 
     * @return boolean true if the object name exists, false otherwise.
     */
    protected abstract boolean isNameDuplicate(final String name);
    
    /**
     * Returns the object name.
     * 
     * @return object name
     */
    protected abstract String getObjectName();
    
    private void openPropertiesView()
    {
        try
        {
            // The view is shown only when it is not already on the page, so calling this
            // repeatedly does not open duplicates.
            if (getActivePage().findView("org.eclipse.ui.views.PropertySheet") == null)
            {
                getActivePage().showView("org.eclipse.ui.views.PropertySheet");
            }
        }
        catch (PartInitException e)
        {
            // A failure to open a view is rethrown unchecked, which aborts performFinish before
            // the editor is set up.
            throw new UIException("Error opening properties view.", e);
        }
    }

    private void openTemplateExplorerView()
    {
        try
        {
            if (getActivePage().findView("com.sysavio.gd.TemplateExplorer") == null)
            {
                getActivePage().showView("com.sysavio.gd.TemplateExplorer");
            }
        }
        catch (PartInitException e)
        {
            throw new UIException("Error opening Template Explorer view.", e);
        }
    }
    
    private void openNodeDefinitionExplorerView()
    {
        try
        {
            if (getActivePage().findView("com.sysavio.gd.NodeDefinitionExplorer") == null)
            {
                getActivePage().showView("com.sysavio.gd.NodeDefinitionExplorer");
            }
        }
        catch (PartInitException e)
        {
            throw new UIException("Error opening Node Definition Explorer view.", e);
        }
    }    
}
