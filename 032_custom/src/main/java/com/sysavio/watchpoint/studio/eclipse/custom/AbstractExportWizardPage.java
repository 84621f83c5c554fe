/*
 * Defines the base for export wizard pages, requiring subclasses to handle page changes and to
 * save their state into dialog settings.
 */
package com.sysavio.watchpoint.studio.eclipse.custom;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.wizard.WizardPage;

public abstract class AbstractExportWizardPage extends WizardPage {

    protected AbstractExportWizardPage(String pageName) {
		super(pageName);
	}

	public abstract void pageChanged();

	protected abstract void saveSettings(IDialogSettings settings);

}
