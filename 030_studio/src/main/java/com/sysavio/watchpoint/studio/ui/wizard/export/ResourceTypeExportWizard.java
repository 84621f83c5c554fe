/*
 * Exports the projects behind the selected resource types to a folder that the user chooses.
 * performFinish turns each selected element into a resource type, maps it to its workspace project
 * and drops duplicates. The list then goes into a FeatureExportInfo for a background export job.
 * The only page asks for the destination folder and allows finishing only when a folder is given.
 */
package com.sysavio.watchpoint.studio.ui.wizard.export;

import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.service.impl.ResourceTypeFileSystemManager;
import java.util.ArrayList;
import java.util.List;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Exports the projects of the selected resource types (with their resource groups) to a folder.
 */
public class ResourceTypeExportWizard extends Wizard implements IExportWizard {

	/**
	 * Set in init and read only in performFinish.
	 */
	private IStructuredSelection selection;
	private DestinationPage page;

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selection = selection;
		setWindowTitle("Export Resource Types");
	}

	@Override
	public void addPages() {
		page = new DestinationPage();
		addPage(page);
	}

	@Override
	public boolean performFinish() {
		List<IProject> projects = new ArrayList<IProject>();
		for (Object element : selection.toList()) {
			// A resource type is taken as it is; a message yields the type it belongs to; any
			// other element yields null.
			ResourceType resourceType = element instanceof ResourceType ? (ResourceType) element
					: element instanceof Message ? ((Message) element).getResourceType() : null;
			// A workspace resource replaces any earlier choice with the resource type looked up by
			// its project's name.
			if (element instanceof IResource) {
				// from File > Export: the resource type of the selected project, if it has one
				resourceType = new ResourceTypeFileSystemManager().getResourceType(((IResource) element).getProject().getName());
			}
			// Elements with no resource type, or a type with no project name, are skipped.
			if (resourceType != null && resourceType.getProjectName() != null) {
				IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(resourceType.getProjectName());
				// Several elements of the same type, such as a type and its messages, map to one
				// project, and this keeps only one copy.
				if (!projects.contains(project)) {
					projects.add(project);
				}
			}
		}
		FeatureExportInfo info = new FeatureExportInfo();
		info.items = projects.toArray();
		info.destinationDirectory = page.getDestination();
		// The resource groups are always exported with the types.
		info.exportGroups = true;
		ResourceTypeExportOperation operation = new ResourceTypeExportOperation(info, "Exporting resource types");
		// setUser makes the job visible to the user. The wizard closes as soon as the job is
		// scheduled, so export failures show up in the job and not in this wizard.
		operation.setUser(true);
		operation.schedule();
		return true;
	}

	/** the folder that the resource types are exported to */
	private static class DestinationPage extends WizardPage {

		private Text destination;

		DestinationPage() {
			super("destination");
			setTitle("Destination");
			setDescription("Choose the folder to export the resource types to.");
			// Starts incomplete, so finishing needs a folder first.
			setPageComplete(false);
		}

		public void createControl(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			// Three columns: the label, the text field and the Browse button.
			composite.setLayout(new GridLayout(3, false));
			new Label(composite, SWT.NONE).setText("Folder:");
			destination = new Text(composite, SWT.BORDER);
			destination.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			destination.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					// Any non-blank text completes the page; whether the folder exists is not
					// checked here.
					setPageComplete(destination.getText().trim().length() > 0);
				}
			});
			Button browse = new Button(composite, SWT.PUSH);
			browse.setText("Browse...");
			browse.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// open returns null when the dialog is cancelled, and the text is then left as
					// it was.
					String folder = new DirectoryDialog(getShell()).open();
					if (folder != null) {
						destination.setText(folder);
					}
				}
			});
			setControl(composite);
		}

		String getDestination() {
			return destination.getText().trim();
		}
	}
}

