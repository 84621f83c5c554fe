/*
 * Adds nothing to the inherited custom export wizard page and only forwards the page name to its
 * constructor.
 */
package com.sysavio.watchpoint.studio.ui.wizard.export;

/**
 * 
 * AbstractExportWizardPage.java 
 *
 */
public abstract class AbstractExportWizardPage extends com.sysavio.watchpoint.studio.eclipse.custom.AbstractExportWizardPage {

    protected AbstractExportWizardPage(String pageName) {
        super(pageName);
    }

}
