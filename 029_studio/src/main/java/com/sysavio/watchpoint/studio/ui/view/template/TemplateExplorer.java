package com.sysavio.watchpoint.studio.ui.view.template;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.external.wpexport.ExportFailureException;
import com.sysavio.watchpoint.studio.lock.ILockable;
import com.sysavio.watchpoint.studio.service.IWorkflowTemplateService;
import com.sysavio.watchpoint.studio.service.LockFailureException;
import com.sysavio.watchpoint.studio.service.ServiceException;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.service.ServiceValidationException;
import com.sysavio.watchpoint.studio.ui.UIException;
import com.sysavio.watchpoint.studio.ui.editor.NonPersistableFileEditorInput;
import com.sysavio.watchpoint.studio.ui.editor.WatchPointTemplateEditor;
import com.sysavio.watchpoint.studio.ui.util.ServiceErrors;
import com.sysavio.watchpoint.studio.ui.util.Utility;
import com.sysavio.watchpoint.studio.ui.view.AbstractTreeViewExplorer;
import com.sysavio.watchpoint.studio.ui.view.DefaultContentProvider;
import com.sysavio.watchpoint.studio.ui.view.ViewAction;
import com.sysavio.watchpoint.studio.ui.wizard.AbstractWatchPointWizard;
import com.sysavio.watchpoint.studio.ui.wizard.NewWatchPointTemplateWizard;
import com.sysavio.watchpoint.studio.usermgmt.User;
import com.sysavio.watchpoint.studio.usermgmt.UserManagementException;
import com.sysavio.watchpoint.studio.usermgmt.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

/**
 * Tree view of workflow templates that adds copy, publish, unpublish and export actions to the
 * base explorer's create, view, edit and delete.
 */
public class TemplateExplorer extends
		AbstractTreeViewExplorer {

	private static final Logger logger = Logger.getLogger(TemplateExplorer.class);

	private IWorkflowTemplateService templateService = ServiceFactory.createFactory().createWorkflowTemplateService();

	private Action copyAction;

	private Action publishAction;

	private Action unPublishAction;

	private Action exportAction;

	@Override
	public void selectionChanged(SelectionChangedEvent event) {

    	ISelection selection = event.getSelection();
    	// The cast assumes the viewer always yields a tree selection holding only template DTOs;
    	// an empty selection gives null, which disables the actions.
    	WorkflowTemplateDTO templateSelected = (WorkflowTemplateDTO) ((TreeSelection) selection).getFirstElement();

    	updateActions(templateSelected);
	}

	@Override
	protected List<? extends IWatchPointDTO> getInput() {
		return templateService.getTemplateList();
	}

	@Override
	protected void fillContextMenu(IMenuManager mgr) {
		super.fillContextMenu(mgr);
		mgr.add(copyAction);
		mgr.add(publishAction);
		mgr.add(unPublishAction);
		mgr.add(exportAction);
	}

	private void updateActions(WorkflowTemplateDTO templateSelected) {

    	boolean isSelected = templateSelected != null;
    	// Being exportable is treated as being published, and a null selection counts as
    	// unpublished.
    	boolean isPublished = isSelected ? templateSelected.isExportable() : false;

		// Published templates can only be unpublished, exported, viewed, copied or deleted.
		// Unpublished ones can be edited or published but not exported, so each pair of actions is
		// mutually exclusive.
		editAction.setEnabled(isSelected && !isPublished);
		publishAction.setEnabled(isSelected && !isPublished);
		unPublishAction.setEnabled(isSelected && isPublished);
		exportAction.setEnabled(isSelected && isPublished);
		viewAction.setEnabled(isSelected);
		deleteAction.setEnabled(isSelected);
		copyAction.setEnabled(isSelected);
	}

	@Override
	protected void create() {
        // Only one template editor may be open. If the user cancels closing the current one,
        // creation is abandoned.
        if (!Utility.closeEditor("org.jbpm.gd.jpdl.editor", true)) {
            return;
        }

		openCreateWizard();
		refresh();
}

	@Override
	protected void view() {
		ISelection sel = getSelection();
		openTemplate(sel, false);
	}

	@Override
	protected void edit() {
		ISelection sel = getSelection();
		openTemplate(sel, true);
		refresh();

        //Remove all errors from the "Problems" view, since the user decided to edit a new file
    	Utility.updateValidationErrors(getSite(), new ArrayList<>());
	}

	@Override
	protected void delete() {
		ISelection sel = getSelection();
		WorkflowTemplateDTO templateSelected = (WorkflowTemplateDTO)((TreeSelection)sel).getFirstElement();
		if (templateSelected == null) {
			return;
		}

		String message = new StringBuilder("Are you sure you want to delete template '").append(templateSelected.getName()).append("'?").toString();
		WatchPointTemplateEditor editor = (WatchPointTemplateEditor)Utility.getEditor("org.jbpm.gd.jpdl.editor");
		// The warning about losing changes is added only when the open editor shows this same
		// template, matched by name.
		if (editor != null && templateSelected.getName().equals(editor.getTemplateDTOName())) {
			message += " Any changes to the template will be lost.";
		}

		boolean response = MessageDialog.openConfirm(super.getSite().getShell(), "Confirm Delete", message);
		if (!response) {
			return;
		}

		// Delete from DB
		try {
			// A failure here is reported and refreshes the tree, but leaves the editor open.
			templateService.deleteTemplate(templateSelected.getPath(), Utility.getUserName());

		} catch (ServiceException e) {
			Utility.handleException(ServiceErrors.getInstance().getProperty(e.getServiceErrorCode().getCode()), e);
			refresh();
			return;
		}

		// Close the editor
		if (editor == null || templateSelected.getName().equals(editor.getTemplateDTOName())) {
			Utility.closeEditor("org.jbpm.gd.jpdl.editor", false);
		}

		// Refresh the tree
		refresh();
	}

	@Override
	protected IContentProvider getContentProvider() {
		return new DefaultContentProvider();
	}

	@Override
	protected IBaseLabelProvider getLabelProvider() {
		return new TemplateLabelProvider();
	}


	@Override
	protected void createToolbar() {
		super.createToolbar();
		IToolBarManager tbManager = getViewSite().getActionBars().getToolBarManager();
		tbManager.add(this.copyAction);
		tbManager.add(this.publishAction);
		tbManager.add(this.unPublishAction);
		tbManager.add(this.exportAction);
	}

	@Override
	protected void createActions() {
		super.createActions();

		this.copyAction = new ViewAction(this, "Copy") {

			@Override
			public void performAction() {
				copyTemplate();
			}
		};
		this.copyAction.setImageDescriptor(Utility.getImageDescriptor("copy.png"));


		this.publishAction = new ViewAction(this, "Publish") {

			@Override
			public void performAction() {
				publishTemplate();
			}
		};
		this.publishAction.setImageDescriptor(Utility.getImageDescriptor("publish.png"));

		this.unPublishAction = new ViewAction(this, "UnPublish") {

			@Override
			public void performAction() {
				unPublishTemplate();
			}
		};
		this.unPublishAction.setImageDescriptor(Utility.getImageDescriptor("unpublish.png"));


		this.exportAction = new ViewAction(this, "Export") {

			@Override
			public void performAction() {
				exportTemplate();
			}
		};
		this.exportAction.setImageDescriptor(Utility.getImageDescriptor("export.png"));

		// Runs after all actions exist so every action starts disabled until something is
		// selected.
		updateActions(null);
	}

	/**
	 * Recomputes the enabled actions from the given template before reloading the tree. This lets
	 * a changed published state take effect without a new selection event.
	 */
	private void refresh(WorkflowTemplateDTO template) {
		updateActions(template);
		refresh();
	}

	private void copyTemplate() {
		ISelection sel = getSelection();
		WorkflowTemplateDTO templateSelected = (WorkflowTemplateDTO)((TreeSelection)sel).getFirstElement();
		if (templateSelected == null) {
			return;
		}

		// Check if template is open in an editor, if so, make user save before copying and only allow to proceed
		// if it saved without error.
		IEditorPart editorPart = getTemplateEditor(templateSelected);

		if (editorPart != null) {
			// Copying proceeds only if the save was not cancelled and the editor is no longer
			// dirty, so the copy reflects what is stored.
			if (!this.getSite().getPage().saveEditor(editorPart, true) || editorPart.isDirty() ) {
				return;
			}
		}

		try {
			// UI should always get a new handle to the persistence.  We have no guarantee of notification
			// on status changes of an object and we could have another client who has edited/deleted/created
			// an object and we would not be aware.
			templateSelected = this.templateService.getTemplateByPath(templateSelected.getPath());
			IWorkbench workbench = super.getSite().getWorkbenchWindow().getWorkbench();
			NewWatchPointTemplateWizard wizard = new NewWatchPointTemplateWizard();
			wizard.init(workbench, new StructuredSelection(), templateSelected);

			WizardDialog dialog = new WizardDialog(workbench.getActiveWorkbenchWindow().getShell(), wizard);

			dialog.open();
		} catch (ServiceValidationException e) {
			Utility.updateValidationErrors(getSite(), e.getValidationMessages());
			// Unlike publish, failures here are rethrown as UIException after filling the Problems
			// view.
			throw new UIException("The template is invalid, can not save.", e);
		} catch (ServiceException e) {
			throw new UIException(ServiceErrors.getInstance().getProperty(e.getServiceErrorCode().getCode()), e);
		}

		// Refresh the tree to pick up the newly created template
		refresh();
	}

	/**
	 * Publish the selected template, saving it first if it is open in an editor.
	 */
	private void publishTemplate() {
		ISelection sel = getSelection();
		WorkflowTemplateDTO templateSelected = (WorkflowTemplateDTO)((TreeSelection)sel).getFirstElement();
		if (templateSelected == null) {
			return;
		}

		// Check if template is open in an editor, if so, make user save before publishing and only allow to proceed
		// if it was saved.
		IEditorPart editorPart = getTemplateEditor(templateSelected);

		if (editorPart != null) {
			// Only a cancelled save stops publishing. An editor still dirty after saving is not
			// checked here, unlike in copy.
			if (!this.getSite().getPage().saveEditor(editorPart, true)) {
				return;
			}
		}

		try {
			// UI should always get a new handle to the persistence.  We have no guarantee of notification
			// on status changes of an object and we could have another client who has edited/deleted/created
			// an object and we would not be aware.
			String currentUser = Utility.getUserName();
			String templatePath = templateSelected.getPath();
			// On failure templateSelected keeps the pre-publish DTO, so the refresh below
			// recomputes the actions from the old state.
			templateSelected = templateService.publishTemplate(templatePath, currentUser);

		} catch (ServiceValidationException e) {
        	MessageDialog.openError(Display.getCurrent().getActiveShell(), "Invalid Template" , "The template is invalid, can not publish.");
			Utility.updateValidationErrors(getSite(), e.getValidationMessages());
		} catch (ServiceException e) {
			Utility.handleException(ServiceErrors.getInstance().getProperty(e.getServiceErrorCode().getCode()), e);
        }

		// Refresh the tree to pick up the newly published template
		refresh(templateSelected);

	}


	private void unPublishTemplate() {
		ISelection sel = getSelection();
		WorkflowTemplateDTO templateSelected = (WorkflowTemplateDTO)((TreeSelection)sel).getFirstElement();

		try {
			// UI should always get a new handle to the persistence.  We have no guarantee of notification
			// on status changes of an object and we could have another client who has edited/deleted/created
			// an object and we would not be aware.
			templateSelected = this.templateService.unpublishTemplate(templateSelected.getPath());

		} catch (ServiceException e) {
			Utility.handleException(ServiceErrors.getInstance().getProperty(e.getServiceErrorCode().getCode()), e);
        }

		// Refresh the tree to pick up the newly un-published template
		refresh(templateSelected);
	}

	private void exportTemplate() {
		ISelection sel = getSelection();
		WorkflowTemplateDTO templateSelected = (WorkflowTemplateDTO)((TreeSelection)sel).getFirstElement();

		Map<String,Object> params = new HashMap<String,Object>();
		String path = getPathFromUser();
		// A null path means the user cancelled the file dialog, so nothing is exported.
		if (path == null) {
			return;
		}

		// The service receives the target file under the "exportFilePath" key.
		params.put("exportFilePath", path);

		try {
			templateSelected = templateService.exportTemplate(templateSelected.getPath(), params);
			MessageDialog.openInformation(Display.getCurrent().getActiveShell(), "Template Exported" , "Template was exported successfully.");

			// Only a successful export refreshes. Other exceptions from the service are not caught
			// here.
			refresh(templateSelected);
			 
		} catch (ExportFailureException e) {
			Utility.handleException("Error exporting template.", e);
			logger.error("Error exporting template.", e);
		}
	}

	/**
	 * Open the specified template for view or edit.
	 * 
	 * @param sel the selection holding the template
	 * @param edit true to open the template for edit, false to open it for view
	 */
	private void openTemplate(ISelection sel, boolean edit) {
		// Only allow the user to open one template in the editor at a time
        if (!Utility.closeEditor("org.jbpm.gd.jpdl.editor", true)) {
            return;
        }

        WorkflowTemplateDTO templateSelected = (WorkflowTemplateDTO)((TreeSelection)sel).getFirstElement();
        WorkflowTemplateDTO template = null;

		try {
			if (edit) {
				//
				// Edit the proc
				try {
					// Templates are files in the workspace and take no lock, so the lock prompt
					// below is not reached.
					template = this.templateService.getTemplateByPath(templateSelected.getPath());
				} catch (LockFailureException e) {
					// The template is locked
					ILockable lockableEntity = e.getLockableEntity();
					// The lock owner id is turned into a user name and machine for the prompt. If
					// that lookup fails, the raw id is shown instead.
					String userId = lockableEntity.getLock().getOwnerId();
					String userDisplayMessage = getUserDisplayMessage(userId);
					boolean override = MessageDialog.openConfirm(super.getSite().getShell(), "Override Lock?",
							new StringBuilder("The template ").append(templateSelected.getName()).append(" is locked by ").append(userDisplayMessage).append(", do you wish to override the lock?").toString());
					// Declining leaves the editor closed and the template unopened, because the
					// earlier editor was already closed above.
					if (!override) {
						return;
					}
					template = this.templateService.getTemplateByPath(templateSelected.getPath());
				}
			} else {
				// View the proc
				template = this.templateService.getTemplateByPath(templateSelected.getPath());
			}

			// Open an editor and load the proc into it
            IFile gpdFile = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(template.getPath()));

			try {
			     IDE.openEditor(super.getSite().getWorkbenchWindow().getActivePage(), new NonPersistableFileEditorInput(gpdFile, template) , "org.jbpm.gd.jpdl.editor");
			} catch (PartInitException e) {
				Utility.handleException("Error opening WatchPoint Template Editor.", e);
			}
		} catch (ServiceException e) {
			Utility.handleException(ServiceErrors.getInstance().getProperty(e.getServiceErrorCode().getCode()), e);
		}

	}

	private String getUserDisplayMessage(String userId) {
		String msg=null;
		try {
			User user = UserManager.getInstance().getUser(userId);
			msg = new StringBuilder(String.valueOf(user.getUserName())).append(" from machine ").append(user.getIpAddress()).toString();
		} catch (UserManagementException e) {
			logger.error("Failed to get the User object.", e);
			msg = userId;
		}
		return msg;
	}

	private void openCreateWizard() {
		IWorkbench workbench = super.getSite().getWorkbenchWindow().getWorkbench();
		AbstractWatchPointWizard wizard = new NewWatchPointTemplateWizard();
		wizard.init(workbench, new StructuredSelection());

		WizardDialog dialog = new WizardDialog(workbench.getActiveWorkbenchWindow().getShell(), wizard);

		dialog.open();
	}

	private String getPathFromUser() {
		
		FileDialog fileDialog = new  FileDialog(Display.getCurrent().getActiveShell(),SWT.SAVE);
		
		fileDialog.setText("Please select the file to export template to.");
		
		fileDialog.setFilterExtensions(new String[] {"*.xml"});
		String path = fileDialog.open();
		
		// Appends ".xml" when the chosen name lacks it, e.g. "out" becomes "out.xml" while
		// "out.xml" is unchanged. A null path from cancelling passes through untouched.
		if(path != null && !path.endsWith(".xml")) {
			//we force the extension to be .xml
			path = new StringBuilder(path).append(".xml").toString();
		}
		
		return path;
	}
	
	private IEditorPart getTemplateEditor(WorkflowTemplateDTO template) {

		IEditorPart result = null;

		IWorkbenchPage currentPage = this.getSite().getPage();
		IEditorReference[] editorReferences = currentPage.findEditors(null, "org.jbpm.gd.jpdl.editor", IWorkbenchPage.MATCH_ID);

        for (IEditorReference editorReference : editorReferences) {
            // Passing false does not restore editors that have not been instantiated yet, so those
            // are skipped.
            IEditorPart editorPart = editorReference.getEditor(false);
            if (editorPart instanceof WatchPointTemplateEditor) {
                WatchPointTemplateEditor templateEditor = (WatchPointTemplateEditor) editorPart;
                WorkflowTemplateDTO editedTemplate = templateEditor.getTemplateDTO();

                // The match relies on WorkflowTemplateDTO.equals, not on the name check used in
                // delete.
                if (editedTemplate != null && editedTemplate.equals(template)) {
                    result = templateEditor;
                    break;
                }
            }
        }

		return result;
	}
}
