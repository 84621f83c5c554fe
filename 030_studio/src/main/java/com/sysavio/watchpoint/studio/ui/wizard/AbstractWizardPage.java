/*
 * Abstract base for wizard pages: it names the page through the JFace constructor and makes each
 * subclass supply its own way of saving dialog settings.
 */
package com.sysavio.watchpoint.studio.ui.wizard;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.wizard.WizardPage;

/**
 * Abstract base class for WatchPoint wizard pages.
 */
public abstract class AbstractWizardPage extends WizardPage {
    
    /**
     * The name goes unchanged to WizardPage, which uses it to identify the page within its wizard.
     */
    protected AbstractWizardPage(String pageName) {
        super(pageName);
    }

    protected abstract void saveSettings(IDialogSettings dialogSettings);
}
