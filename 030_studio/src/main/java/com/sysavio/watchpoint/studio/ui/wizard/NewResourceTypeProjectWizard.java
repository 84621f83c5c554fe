/*
 * Collects a new project and a resource type over two pages, then creates the project in one step
 * when the wizard finishes. The first page gives the project's name and location, and the second
 * gives the resource type. performFinish reads both pages before it runs
 * ResourceTypeJavaProjectCreator inside the wizard container.
 */
package com.sysavio.watchpoint.studio.ui.wizard;

import com.sysavio.watchpoint.studio.dto.ResourceType;

import java.lang.reflect.InvocationTargetException;
import java.net.URI;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;

/**
 * The new resource type project wizard: the project's name and place, then the resource type's
 * details (whose name is the project's); finishing creates the project with the type's
 * {@code plugin.xml}.
 */
public class NewResourceTypeProjectWizard extends Wizard implements INewWizard {

	private WizardNewProjectCreationPage projectPage;

	private NewResourceTypeProjectWizardPage resourceTypePage;

	public NewResourceTypeProjectWizard() {
		setWindowTitle("New Resource Type Project");
		setNeedsProgressMonitor(true);
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

	@Override
	public void addPages() {
		projectPage = new WizardNewProjectCreationPage("project");
		projectPage.setTitle("Resource Type Project");
		projectPage.setDescription("Create a resource type project");
		addPage(projectPage);
		resourceTypePage = new NewResourceTypeProjectWizardPage();
		addPage(resourceTypePage);
	}

	/** The name entered on the first page, which the resource type takes. */
	public String getProjectName() {
		// Null until addPages has made the first page.
		return projectPage == null ? null : projectPage.getProjectName();
	}

	@Override
	public boolean performFinish() {
		// The values are read before the runnable starts, so the lambda only uses effectively
		// final locals.
		final ResourceType resourceType = resourceTypePage.getResourceTypeObject();
		final String projectName = getProjectName();
		// A null location makes the creator use the default place in the workspace.
		final URI location = projectPage.useDefaults() ? null : projectPage.getLocationURI();
		try {
			// fork false runs the creator in the UI thread, and cancelable false shows no cancel
			// button.
			getContainer().run(false, false, monitor -> {
				try {
					new ResourceTypeJavaProjectCreator(resourceType, projectName, location).createJavaProject();
				} catch (CoreException e) {
					// The runnable may throw only InvocationTargetException, so the CoreException
					// is wrapped here and unwrapped in the error dialog below.
					throw new InvocationTargetException(e);
				}
			});
			return true;
		} catch (InvocationTargetException e) {
			MessageDialog.openError(getShell(), "Error", "Could not create the project " + projectName + ": "
					+ e.getTargetException().getMessage());
		} catch (InterruptedException e) {
			// Restores the interrupt flag; returning false keeps the wizard open.
			Thread.currentThread().interrupt();
		}
		return false;
	}
}
