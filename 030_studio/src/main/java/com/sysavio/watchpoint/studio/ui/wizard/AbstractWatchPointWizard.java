package com.sysavio.watchpoint.studio.ui.wizard;

import com.sysavio.watchpoint.studio.ui.UIException;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Abstract base class for WatchPoint new wizards.
 */
public abstract class AbstractWatchPointWizard extends Wizard implements INewWizard {

    protected static final String LINE_SEPARATOR = System.getProperty("line.separator");

    private String objType; 

    public AbstractWatchPointWizard(String objectType) {
        this.objType = objectType; 
    }

    public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
        //do nothing
    }

    @Override
    public boolean performFinish() {
        // A duplicate name keeps the wizard open with an error on the current page; no views or
        // editors are touched.
        if (isNameDuplicate(getObjectName())) {
            WizardPage wp = getCurrentPage();
            wp.setErrorMessage(new StringBuilder("A ").append(objType).append(" with this name already exists.").toString());
            return false;
        }

        // open views
        openViews();
        closeEditor();
        
        return setupEditor();
    }

    @Override
    public boolean canFinish() {
        WizardPage currentPage = getCurrentPage();
        // Finish is enabled only when the page shows no error and the name is non-empty;
        // getObjectName must not return null here.
        if (currentPage.getErrorMessage() == null && getObjectName().length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Perform work to initialize the editor for the newly created resource.
     * 
     * @return true if the initialization is successful, false otherwise.
     */
    protected abstract boolean setupEditor();

    /**
     * Empty by default; subclasses override it when an open editor has to be closed before
     * setupEditor runs.
     */
    protected void closeEditor() {
    }

    protected IWorkbenchPage getActivePage() {
        return getActiveWorkbenchWindow().getActivePage();
    }

    /**
     * Open the wizard's views. This wizard by default opens the properties view. Sub-classes
     * should override this method to open additional views. 
     */
    protected void openViews() {
        openPropertiesView();
    }

    /**
     * Returns the current page.
     * 
     * @return WizardPage
     */
    protected abstract WizardPage getCurrentPage();

    protected abstract boolean isNameDuplicate(String objectName);

    protected abstract String getObjectName();

    protected IWorkbenchWindow getActiveWorkbenchWindow() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    }

    /**
     * Open the Properties view, if necessary.
     */
    private void openPropertiesView() {
        try {
            // Only opens the properties view when it is not already present on the active page, so
            // repeated finishes do not stack views.
            if (getActivePage().findView(IPageLayout.ID_PROP_SHEET) == null) {
                getActivePage().showView(IPageLayout.ID_PROP_SHEET);
            }
        } catch (PartInitException e) {
            // Failure to open the view is rethrown unchecked, which aborts performFinish instead
            // of returning false.
            throw new UIException("Error opening properties view.", e);
        }
    }
}
