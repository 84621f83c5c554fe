/*
 * Shows resource types as a tree in a workbench view, each with its messages as children, and lets
 * the user create, view, edit, delete and export them. getInput loads the list from the resource
 * type service. The content provider keeps that same list and applies later additions, removals
 * and replacements to both the list and the viewer. Actions open wizards or the resource type
 * editor, and each editor input opened here gets a listener that writes the persisted type back
 * into the tree when the input changes. selectionChanged disables edit, delete and export for
 * out-of-the-box types, and opening for edit checks that flag again on a freshly fetched copy.
 */
package com.sysavio.watchpoint.studio.ui.view.resourcetype;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;
import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.service.IResourceTypeService;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.ui.editor.input.IInputChangedListener;
import com.sysavio.watchpoint.studio.ui.editor.input.IWatchPointEditorInput;
import com.sysavio.watchpoint.studio.ui.editor.input.InputChangedEvent;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.ResourceTypeEditorInput;
import com.sysavio.watchpoint.studio.ui.util.Utility;
import com.sysavio.watchpoint.studio.ui.view.AbstractTreeViewExplorer;
import com.sysavio.watchpoint.studio.ui.view.DefaultContentProvider;
import com.sysavio.watchpoint.studio.ui.view.ViewAction;
import com.sysavio.watchpoint.studio.ui.wizard.ResourceTypeExportWizard;
import com.sysavio.watchpoint.studio.ui.wizard.ResourceTypeWizard;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

public class ResourceTypeExplorer extends AbstractTreeViewExplorer
{
	private static final String RESOURCE_TYPE_IMAGE_PATH  = "resource_type.png";
	private static final String INCOMING_MESSAGE_IMAGE_PATH  = "message_incoming.png";
	private static final String OUTGOING_MESSAGE_IMAGE_PATH  = "message_outgoing.png";
	
	private ServiceFactory serviceFactory;
	/**
	 * Obtained once in the constructor and used for every fetch, list and delete in this view.
	 */
	private IResourceTypeService service;
	
	/**
	 * A single instance, so addResourceTypeToTree, removeResourceTypeFromTree and
	 * updateResourceTypeInTree all work on the same collection the viewer was given.
	 */
	private ResourceTypeContentProvider contentProvider = new ResourceTypeContentProvider();
	
	/**
	 * Built in createActions and added by createToolbar and fillContextMenu, so createActions must
	 * run before either of them.
	 */
	private Action exportAction;
	
	public ResourceTypeExplorer()
	{
		this.serviceFactory = ServiceFactory.createFactory(); 
		this.service = serviceFactory.createResourceTypeService();
	}
	
	protected void createToolbar() 
	{
		super.createToolbar();
		
		IToolBarManager tbManager = getViewSite().getActionBars().getToolBarManager();
		tbManager.add(exportAction);
	}
	
	protected void fillContextMenu(IMenuManager mgr) 
	{
		mgr.add(createAction);
		
		Object selectedObject = getSelectedObject();
		
		// View, edit, delete and export appear only when a resource type or message is selected;
		// create and refresh are always offered.
		if(selectedObject instanceof ResourceType || selectedObject instanceof Message)
		{
			mgr.add(viewAction);
			mgr.add(editAction);
			mgr.add(deleteAction);
			
			mgr.add(exportAction);
		}
		
		mgr.add(refreshAction);
	}
	
	protected void createActions() 
	{
		super.createActions();
		
		exportAction = new ViewAction(this, "Export", Utility.getImageDescriptor("export.png")) 
		{
			public void performAction() 
			{
				export();
			}
		};
	}
	
	public void selectionChanged(SelectionChangedEvent event) 
	{
		Object element = getSelectedObject();
		// With nothing selected the action states are left as they were.
		if (element == null)
		{
			return;
		}
		
		ResourceType resourceType = null;
		
		if (element instanceof ResourceType)
		{
			resourceType = (ResourceType)element; 
		}
		else
		{
			// Any other element is treated as a Message, which holds only while the tree contains
			// resource types and their messages.
			resourceType = ((Message)element).getResourceType(); 
		}
		
		// Enablement follows the owning type even when a message is selected, so selecting a
		// message of an out-of-the-box type also disables edit, delete and export.
		editAction.setEnabled(!resourceType.isOutOfTheBox());  		
		deleteAction.setEnabled(!resourceType.isOutOfTheBox()); 
		exportAction.setEnabled(!resourceType.isOutOfTheBox());
	}
	
	protected void create() 
	{
		final Shell shell = getSite().getShell();
		ResourceTypeWizard resourceTypeWizard = new ResourceTypeWizard();
		WizardDialog dialog = new WizardDialog(shell, resourceTypeWizard);
		dialog.open();
		// Only an OK finish changes the tree; a cancelled wizard leaves everything as it was.
		if (dialog.getReturnCode() == Window.OK) 
		{
		    showBusy(true);
		    try
		    {
			    ResourceType resourceType = resourceTypeWizard.getResourceType();
				// The new type is added and selected before its editor opens, so the node exists
				// when the listener later replaces it.
				addResourceTypeToTree(resourceType);
				
				//Open Resource Type in Editor
				ResourceTypeEditorInput input = new ResourceTypeEditorInput(resourceType);
				input.addInputChangedListener(new ResourceTypeEditorInputChangedListener());
				
				showResourceTypeEditor(input);
		    }
		    finally
		    {
		    	showBusy(false);
		    }
		}
	}
	
	protected void view() 
	{
		openSelectedResourceTypeInEditor(false);
	}
	
	protected void edit() 
	{
		openSelectedResourceTypeInEditor(true);
	}
	
	protected void delete() 
	{
		ResourceType resourceType = getSelectedResourceType();
		// -1 marks "no selection", so a type whose id is -1 would also be ignored.
		long resourceTypeId = (resourceType != null) ? resourceType.getId() : -1L;
		
		if (resourceTypeId == -1L) 
		{
			return;
		}
		
		if (requestDeleteConfirmation(resourceType) == false)
		{
			return;
		}
		
		showBusy(true);
		try 
		{
			// The tree and any open editor change only when the service delete succeeds; a failure
			// has already been reported by deleteResourceType.
			if (deleteResourceType(resourceTypeId)) 
			{
				removeResourceTypeFromTree(resourceType);
				
				IWorkbenchPage page = getSite().getPage();
				// findEditor compares editor inputs with equals, so an input built around a bare
				// object carrying only the id is expected to match the editor open for that type.
				ResourceType editedType = new ResourceType(resourceTypeId);
				IEditorPart editorPart = page.findEditor(new ResourceTypeEditorInput(editedType));
				if (editorPart != null) 
				{
					page.closeEditor(editorPart, false); //FIXME Ask user to save dirty editors
				}
			}
		}
		finally
		{
			showBusy(false);
		}
	}
	
	protected void export() 
	{
		ResourceType resourceType = getSelectedResourceType();
		long resourceTypeId = (resourceType != null) ? resourceType.getId() : -1L;
		
		if (resourceTypeId == -1L) 
		{
			return;
		}
		
		final Shell shell = getSite().getShell();
		// The wizard receives a new object holding only the id, not the instance shown in the
		// tree.
		ResourceType resourceTypeForExport = new ResourceType();
		resourceTypeForExport.setId(resourceTypeId);
		
		ResourceTypeExportWizard exportWizard = new ResourceTypeExportWizard(resourceTypeForExport); 
		WizardDialog dialog = new WizardDialog(shell, exportWizard);
		// The dialog result is not checked; exporting never changes the tree.
		dialog.open();
	}
	
	
	private void openSelectedResourceTypeInEditor(boolean editable) 
	{
		ResourceType resourceType = getSelectedResourceType();
		long resourceTypeId = (resourceType != null) ? resourceType.getId() : -1L;
		
		if (resourceTypeId == -1L) 
		{
			return;
		}
		
		showBusy(true);
		try 
		{
			// Refetched from the service so the editor opens on current data rather than the
			// tree's copy; null means the fetch failed and the error was already shown.
			resourceType = getLatestResourceType(resourceTypeId);
			if(resourceType == null) return;
			
			// Only edit mode is blocked; an out-of-the-box type can still be opened read-only
			// through view.
			if (editable && resourceType.isOutOfTheBox()) 
			{
				MessageDialog.openInformation(super.getSite().getShell(), 
						"Error", "The Reource Type is out-of-the-box, cannot edit.");
				return;
			}

			// Null when the resource type itself is selected rather than one of its messages.
			Message message = getSelectedMessage();
			
			ResourceTypeEditorInput input = null;
			input = new ResourceTypeEditorInput(resourceType, message, editable);
			input.addInputChangedListener(new ResourceTypeEditorInputChangedListener());
			showResourceTypeEditor(input);
		}
		finally
		{
			showBusy(false);
		}
	}
	
	private boolean requestDeleteConfirmation(ResourceType resourceType)
	{		
		String msg = "Are you sure you wish to delete Resource Type: " + resourceType.getName() + "?";
		Shell parent = getSite().getShell();
		return MessageDialog.openConfirm(parent, getTitle(), msg);
	}
	
	/**
	 * Returns null after reporting a PartInitException; the callers here ignore the returned part.
	 */
	private IEditorPart showResourceTypeEditor(IEditorInput input) 
	{
		IEditorPart editorPart = null;
		try 
		{
			IWorkbenchPage workbenchPage = getSite().getPage();
	        editorPart = IDE.openEditor(workbenchPage, input, 
	        		"com.sysavio.watchpoint.studio.ui.editor.ResourceTypeEditor", true);
		} 
		catch (PartInitException ex) 
		{
			// Clears the busy state before the error dialog appears, although callers also clear
			// it in their finally blocks.
			showBusy(false);
			Utility.reportError("Failed to open the Resource Type Editor.", ex);
		}
		return editorPart;
	}
	
	/**
	 * Returns null if the service throws anything, after reporting the error.
	 */
	private ResourceType getLatestResourceType(long resourceTypeId) 
	{
		ResourceType resourceType = null;
		
		try
		{
			resourceType = service.getResourceType(resourceTypeId);
		}
		catch (Exception ex)
		{
			showBusy(false);
			Utility.reportError("Failed to get the Resource Type.", ex);
		}
		
		return resourceType;
	}
	
	private boolean deleteResourceType(long resourceTypeId) 
	{
		// Stays true unless the service throws, in which case the error is reported and false is
		// returned.
		boolean result = true;
		
		try 
		{
			service.deleteResourceType(resourceTypeId);
		}
		catch (Exception ex) 
		{
			result = false;
			showBusy(false);
			Utility.reportError("Failed to delete the Resource Type.", ex);
		}
		
		return result;
	}
	
	private ResourceType getSelectedResourceType()
	{
		ResourceType selectedResourceType = null;
		
		Object selectedObject = getSelectedObject();
		if (selectedObject instanceof ResourceType)
		{
			selectedResourceType = (ResourceType)selectedObject; 
		}
		else if (selectedObject instanceof Message)
		{
			Message message = (Message)selectedObject;
			selectedResourceType = message.getResourceType(); 
		}
		return selectedResourceType;
	}
	
	private Message getSelectedMessage()
	{
		Message selectedMessage = null;
		
		Object selectedObject = getSelectedObject();
		if (selectedObject instanceof Message)
		{
			selectedMessage = (Message)selectedObject; 
		}
		return selectedMessage;
	}
	
	private Object getSelectedObject()
	{
		Object selectedObject = null;
		// Only the first element counts, so a multi-selection acts on its first item.
		ITreeSelection selection = getSelection();
		if (selection != null)
		{
			selectedObject = selection.getFirstElement();
		}
		return selectedObject;
	}
	
	protected IContentProvider getContentProvider() 
	{
		return contentProvider;
	}

	protected IBaseLabelProvider getLabelProvider() 
	{
		return new ResourceTypeLabelProvider();
	}

	@Override
	protected List<? extends IWatchPointDTO> getInput() 
	{
		// Stays null when the service fails, so the viewer receives a null input after the error
		// is reported.
		List<ResourceType> resourceTypes = null;
		
		try 
		{
			resourceTypes = service.getResourceTypeList();
		}
		catch (Exception ex) 
		{
			Utility.reportError("Failed to get the list of Resource Types.", ex);
		}
		
		return resourceTypes;
	}
	
	private void addResourceTypeToTree(ResourceType resourceType) 
	{
		// Does nothing to the model when no input has been loaded yet, but the selection is still
		// set.
		contentProvider.addResourceType(resourceType);
		ISelection selection = new StructuredSelection(resourceType);
		getTreeViewer().setSelection(selection, true);
	}
	
	private void updateResourceTypeInTree(ResourceType resourceType) 
	{
		// Selection and expanded state are captured first because removing and re-adding the node
		// would otherwise lose them.
		ITreeSelection selection = this.getSelection();
		boolean expandedState = getTreeViewer().getExpandedState(resourceType);
		
		// Redraw is suspended so the remove-then-add shows as a single update; the finally block
		// turns it back on even if the replacement throws.
		getTreeViewer().getTree().setRedraw(false);
		try
		{
			contentProvider.replaceResourceType(resourceType);
			getTreeViewer().setExpandedState(resourceType, expandedState);
			getTreeViewer().setSelection(selection);
		}
		finally
		{
			getTreeViewer().getTree().setRedraw(true);
		}
	}
	
	private void removeResourceTypeFromTree(ResourceType resourceType) 
	{
		contentProvider.removeResourceType(resourceType);
	}
	
	private class ResourceTypeLabelProvider extends LabelProvider 
	{
		// Takes the current thread's Display, so the provider is made on the UI thread.
		private ImageRegistry images = new ImageRegistry();
		
		public String getText(Object element) 
		{
			String text = null;
			if (element instanceof ResourceType)
			{
				ResourceType resourceType = (ResourceType)element;
				// For example, a type named Router with system id 7 is shown as "Router [7]".
				text = resourceType.getName() + " [" + resourceType.getSystemId() + "]";
			}
			else if (element instanceof Message)
			{
				Message message = (Message)element;
				text = message.getName();
				if(!message.isUIDGenerationRequired())
				{	
					//Show UID if it is not required to be generated on load
					text =text+ " [" + message.getUid() + "]";
				}
			}
			else
			{
				text = super.getText(element);
			}

			return text;
		}
		
		public Image getImage(Object element)
		{
			Image image = null;
			if (element instanceof ResourceType)
			{
				image = createImage(RESOURCE_TYPE_IMAGE_PATH);
				String imagePath = RESOURCE_TYPE_IMAGE_PATH;
				if (imagePath != null)
				{
					image = createImage(imagePath);
				}
			}
			else if (element instanceof Message)
			{
				Message message = (Message)element;
				// Incoming and outgoing messages get different icons.
				String imagePath = message.isIncoming() ? INCOMING_MESSAGE_IMAGE_PATH : OUTGOING_MESSAGE_IMAGE_PATH;
				
				image = createImage(imagePath);
			}
			else
			{
				image = super.getImage(element);
			}
			
			return image;
		}
		
		private Image createImage(String path)
		{
			if(path == null) return null;
			
			// An SWT Image is created once per path and reused until dispose().
			return Utility.getImage(images, path);
		}
		
		public void dispose()
		{
			// Disposing the registry also disposes every image it created.
			images.dispose();
			super.dispose();
		}
	}

	private class ResourceTypeContentProvider extends DefaultContentProvider
	{
		/**
		 * Set by getElements to the collection the viewer was given, and changed in place by the
		 * add, remove and replace methods; it stays null until the viewer first asks for elements.
		 */
		private Collection<ResourceType> input = null;
		
		@Override
		@SuppressWarnings("unchecked")
		public Object[] getElements(Object inputElement)
		{
			input = (Collection<ResourceType>)inputElement;
			// The input must also be a List; getInput always returns one.
			List<ResourceType> resourceTypeList = (List<ResourceType>)inputElement;
			
			return super.getElements(resourceTypeList);
		}

		public Object[] getChildren(Object element)
		{
			Object[] result = null;
			
			if (element instanceof ResourceType)
			{ 
				ResourceType resourceType = (ResourceType)element;
				Set<com.sysavio.watchpoint.studio.dto.Message> messages = resourceType.getMessages();
				if (messages != null)
				{
					// Children follow the iteration order of the message set.
					result = messages.toArray();
				}
			}
			else
			{
				result =  super.getChildren(element);
			}
			
			return result;
		}

		public Object getParent(Object element) 
		{		
			Object parent = null;
			if (element instanceof Message)
			{
				Message message = (Message)element;
				parent = message.getResourceType();
			}
			else
			{
				parent =  super.getParent(element);
			}

			return parent;
		}
			
		public boolean hasChildren(Object element)
		{
			boolean result = false;
			
			if (element instanceof ResourceType)
			{ 
				ResourceType resourceType = (ResourceType)element;
				Set<com.sysavio.watchpoint.studio.dto.Message> messages = resourceType.getMessages();
				// A type with a null or empty message set shows no expander.
				result = (messages != null && messages.size() > 0);
			}
			else
			{
				result =  super.hasChildren(element);
			}
			
			return result;
		}
		
		public void addResourceType(ResourceType resourceType) 
		{
			if (this.input == null)
			{
				return;
			}
			
			this.input.add(resourceType);
			getTreeViewer().add(this.input, resourceType);
		}
		
		public void removeResourceType(ResourceType resourceType) 
		{
			if (this.input == null)
			{
				return;
			}
			
			// contains and remove use equals, so a different object equal to the shown one is also
			// removed.
			if (this.input.contains(resourceType))
			{
				this.input.remove(resourceType);
				getTreeViewer().remove(resourceType);
			}
		}
		
		public void replaceResourceType(ResourceType resourceType) 
		{
			if (this.input == null)
			{
				return;
			}
			
			// An equal entry is removed first and the new object appended. For example, if a type
			// with id 5 is already listed, the old object leaves both the list and the viewer, and
			// the persisted copy takes its place at the end of the list.
			if (this.input.contains(resourceType))
			{
				this.input.remove(resourceType);
				getTreeViewer().remove(resourceType);
			}
			
			this.input.add(resourceType);
			getTreeViewer().add(this.input, resourceType);
		}
	}
	
	private class ResourceTypeEditorInputChangedListener implements IInputChangedListener
	{
		public void inputChanged(InputChangedEvent event)
		{ 
			IWatchPointEditorInput editorInput = event.getSource();
			// Inputs that do not adapt to ResourceTypeEditorInput return null here and are
			// ignored.
			ResourceTypeEditorInput adapter = (ResourceTypeEditorInput)editorInput.getAdapter(ResourceTypeEditorInput.class);
			if (adapter != null)
			{
				// The persisted copy is used, so the tree shows what was saved rather than any
				// unsaved edits.
				ResourceType resourceType = adapter.getPersistedResourceType();
				
				updateResourceTypeInTree(resourceType); 
			}
		}
	}
}
