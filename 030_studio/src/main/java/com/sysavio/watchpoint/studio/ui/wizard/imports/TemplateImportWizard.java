/*
 * Imports templates from a folder into a workspace folder over three pages: the source folder, the
 * templates to take and the destination. The first and list pages are shared with the other import
 * wizards and get a TemplateDataProvider. performFinish passes the selected models and the
 * destination folder to TemplateImportService.
 */
package com.sysavio.watchpoint.studio.ui.wizard.imports;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.ui.wizard.template.TemplateDataProvider;
import com.sysavio.watchpoint.studio.ui.wizard.template.TemplateImportService;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;

/**
 * Imports templates (jPDL files with their diagrams, or process archives) from a folder of the
 * file system: the folder, the templates, then the workspace folder they go to (the folder
 * selected when the wizard opened, if any).
 */
public class TemplateImportWizard extends Wizard implements IImportWizard {

	/**
	 * Read by the list page and by the destination page to preset the folder.
	 */
	private IStructuredSelection selection;

	private ImportWizardFirstPage firstPage;

	private ImportWizardListPage listPage;

	private DestinationPage destinationPage;

	public TemplateImportWizard() {
		setWindowTitle("Import Templates");
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selection = selection;
	}

	@Override
	public void addPages() {
		firstPage = new ImportWizardFirstPage("location", new TemplateDataProvider());
		addPage(firstPage);
		listPage = new ImportWizardListPage("selection", firstPage, selection);
		addPage(listPage);
		destinationPage = new DestinationPage();
		addPage(destinationPage);
	}

	@Override
	public boolean performFinish() {
		List<WorkflowTemplateDTO> templates = new ArrayList<WorkflowTemplateDTO>();
		// Every selected model must be a WorkflowTemplateDTO, or the cast throws
		// ClassCastException.
		for (IWatchPointDTO model : listPage.getSelectedModels()) {
			templates.add((WorkflowTemplateDTO) model);
		}
		// Runs in the UI thread, and the wizard closes right after the call returns.
		new TemplateImportService().importItems(templates, destinationPage.getFolder());
		return true;
	}

	/**
	 * Not static, because it reads the wizard's selection field.
	 */
	private final class DestinationPage extends WizardPage {

		private Text folderText;

		DestinationPage() {
			super("destination");
			setTitle("Destination");
			setMessage("Select the workspace folder the templates go to");
			setPageComplete(false);
		}

		/**
		 * Returns a handle for the typed path; validate has already required it to be an existing
		 * folder before finish is possible.
		 */
		IFolder getFolder() {
			return ResourcesPlugin.getWorkspace().getRoot().getFolder(new Path(folderText.getText().trim()));
		}

		public void createControl(Composite parent) {
			Composite container = new Composite(parent, SWT.NONE);
			container.setLayout(new GridLayout(3, false));
			new Label(container, SWT.NONE).setText("Folder:");
			folderText = new Text(container, SWT.BORDER);
			folderText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// Fills in the field only when the first selected element is a folder.
			Object selected = selection == null ? null : selection.getFirstElement();
			if (selected instanceof IFolder) {
				folderText.setText(((IFolder) selected).getFullPath().toString());
			}
			folderText.addModifyListener(e -> validate());
			Button browse = new Button(container, SWT.PUSH);
			browse.setText("Browse...");
			browse.addListener(SWT.Selection, e -> {
				ContainerSelectionDialog dialog = new ContainerSelectionDialog(getShell(), null, false,
						"Select the folder the templates go to");
				// A cancelled dialog or an empty result leaves the text as it was. The dialog may
				// also return a project path, which validate then rejects.
				if (dialog.open() == ContainerSelectionDialog.OK && dialog.getResult().length > 0) {
					folderText.setText(((IPath) dialog.getResult()[0]).toString());
				}
			});
			setControl(container);
			validate();
		}

		/** The destination is an existing folder inside a project. */
		private void validate() {
			IPath path = new Path(folderText.getText().trim());
			// Paths with fewer than two segments, such as "/" or "/Project", cannot name a folder
			// inside a project and are not looked up.
			IResource resource = path.segmentCount() < 2 ? null : ResourcesPlugin.getWorkspace().getRoot().findMember(path);
			// A project or a missing member fails this check; only a FOLDER resource passes.
			boolean valid = resource instanceof IContainer && resource.getType() == IResource.FOLDER;
			// An empty field gets no error text, but the page still stays incomplete.
			setErrorMessage(valid || folderText.getText().trim().length() == 0 ? null : "Select a folder inside a project");
			setPageComplete(valid);
		}
	}
}
