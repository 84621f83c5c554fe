package com.sysavio.watchpoint.studio.ui.wizard.imports;

import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.ui.wizard.resource.ResourceTypeDataProvider;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Imports resource types from a folder of JPF plug-ins: the folder, the types to import, then their
 * differences to the local types (finish needs that page);
 * finishing runs the import as a workspace job that makes a project of each type.
 */
public class ResourceTypeImportWizard extends Wizard implements IImportWizard {

	private static final String SETTINGS_SECTION = "ResourceTypeImportWizard";

	private IStructuredSelection selection;

	private ImportWizardFirstPage firstPage;

	private ImportWizardListPage listPage;

	public ResourceTypeImportWizard() {
		setWindowTitle("Import Resource Types");
		IDialogSettings root = org.jbpm.gd.jpdl.Plugin.getDefault() != null
				? org.jbpm.gd.jpdl.Plugin.getDefault().getDialogSettings() : null;
		if (root != null) {
			IDialogSettings section = root.getSection(SETTINGS_SECTION);
			setDialogSettings(section != null ? section : root.addNewSection(SETTINGS_SECTION));
		}
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selection = selection;
	}

	@Override
	public void addPages() {
		firstPage = new ImportWizardFirstPage("location", new ResourceTypeDataProvider());
		addPage(firstPage);
		listPage = new ImportWizardListPage("selection", firstPage, selection);
		addPage(listPage);
		addPage(new ImportWizardSummaryPage("summary", listPage, ResourceType.class));
	}

	@Override
	public boolean performFinish() {
		firstPage.saveSettings(getDialogSettings());
		ResourceTypeImportOperation operation = new ResourceTypeImportOperation("Importing resource types",
				listPage.getSelectedModels(), firstPage.getBaseDirectory(), listPage.isOverwriteExistingProjects());
		operation.setUser(true);
		operation.schedule();
		return true;
	}
}
