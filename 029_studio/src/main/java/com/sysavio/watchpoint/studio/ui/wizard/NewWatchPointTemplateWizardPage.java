/*
 * Collects the template's name and its target project for the new template wizard, and checks both
 * again on every edit. createControl fills an editable project combo with the open projects that
 * carry the template nature and preselects the project of the workbench selection. validate turns
 * the entered values into the page's error message and asks the container to refresh its buttons.
 * The wizard reads the result through getProjectName and getProcessName.
 */
package com.sysavio.watchpoint.studio.ui.wizard;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * The page of the new template wizard: the template's name and the project it goes to (a template project, or a
 * project that becomes one; a name that is no project yet makes a new project).
 */
public class NewWatchPointTemplateWizardPage extends WizardPage {

	private static final String TEMPLATE_NATURE_ID = "org.jbpm.gd.jpdl.templateNature";

	private Combo projectCombo;
	private Text nameText;

	public NewWatchPointTemplateWizardPage(String title, String description) {
		super("newWatchPointTemplateWizardPage");
		setTitle(title);
		setDescription(description);
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		new Label(composite, SWT.NONE).setText("Project:");
		projectCombo = new Combo(composite, SWT.DROP_DOWN);
		projectCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			if (hasTemplateNature(project)) {
				projectCombo.add(project.getName());
			}
		}
		// The selected resource's project is shown even when it lacks the template nature, since
		// the combo accepts free text. Without a selection the first template project is chosen,
		// and with none the combo stays empty.
		IProject selected = getSelectedProject();
		if (selected != null) {
			projectCombo.setText(selected.getName());
		} else if (projectCombo.getItemCount() > 0) {
			projectCombo.select(0);
		}
		new Label(composite, SWT.NONE).setText("Template Name:");
		nameText = new Text(composite, SWT.BORDER);
		nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		ModifyListener listener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validate();
			}
		};
		// The listeners are added after the initial values are set, so no error message appears
		// until the user first edits a field.
		projectCombo.addModifyListener(listener);
		nameText.addModifyListener(listener);
		setControl(composite);
		nameText.setFocus();
	}

	/** the template's name, empty until the page is shown */
	public String getProcessName() {
		return nameText == null ? "" : nameText.getText().trim();
	}

	/** the name of the project the template goes to */
	public String getProjectName() {
		return projectCombo.getText().trim();
	}

	private void validate() {
		String message = null;
		IStatus projectStatus = ResourcesPlugin.getWorkspace().validateName(getProjectName(), IResource.PROJECT);
		// The name is validated as a folder name, matching the check below for a folder of that
		// name in the project.
		IStatus nameStatus = ResourcesPlugin.getWorkspace().validateName(getProcessName(), IResource.FOLDER);
		if (getProjectName().length() == 0) {
			message = "Enter the project of the template.";
		} else if (!projectStatus.isOK()) {
			message = projectStatus.getMessage();
		} else if (getProcessName().length() > 0 && !nameStatus.isOK()) {
			message = nameStatus.getMessage();
		} else if (getProcessName().length() > 0
				&& ResourcesPlugin.getWorkspace().getRoot().getProject(getProjectName()).getFolder(getProcessName()).exists()) {
			message = "The project already has a folder with this name.";
		}
		setErrorMessage(message);
		getContainer().updateButtons();
	}

	private static boolean hasTemplateNature(IProject project) {
		try {
			// isOpen is tested first because hasNature throws a CoreException for a closed
			// project; any CoreException counts as no template nature.
			return project.isOpen() && project.hasNature(TEMPLATE_NATURE_ID);
		} catch (CoreException e) {
			return false;
		}
	}

	/** the project of the resource selected in the workbench, if any */
	private static IProject getSelectedProject() {
		ISelection selection = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection();
		if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
			// Adapters.adapt lets a selected element that is not itself a resource still yield one
			// when it adapts to IResource.
			IResource resource = Adapters.adapt(((IStructuredSelection) selection).getFirstElement(), IResource.class);
			if (resource != null && resource.getProject() != null) {
				return resource.getProject();
			}
		}
		return null;
	}
}
