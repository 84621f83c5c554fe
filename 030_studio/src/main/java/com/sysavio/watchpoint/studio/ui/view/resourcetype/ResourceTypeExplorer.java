/*
 * Shows resource types from the resource type service as a tree, under a label provider and a
 * content provider that are inner classes. Each type's children are node definitions parsed from
 * the node XML it carries, and each node's children are its variables followed by its constants.
 * Selection changes enable the edit and export actions only for a resource type. Viewing or
 * editing reloads the selected type by id from the service and opens its workspace file in the
 * Resource Type Editor. Export hands the current selection to an export wizard. One service
 * instance made in the constructor serves the tree input, the editor lookups and the content
 * provider's parent lookup.
 */
package com.sysavio.watchpoint.studio.ui.view.resourcetype;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;
import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.service.IResourceTypeService;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.ui.editor.input.IInputChangedListener;
import com.sysavio.watchpoint.studio.ui.editor.input.InputChangedEvent;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.ResourceTypeEditorInput;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.util.NameValuePair;
import com.sysavio.watchpoint.studio.ui.util.Utility;
import com.sysavio.watchpoint.studio.ui.view.AbstractTreeViewExplorer;
import com.sysavio.watchpoint.studio.ui.view.DefaultContentProvider;
import com.sysavio.watchpoint.studio.ui.view.ViewAction;
import com.sysavio.watchpoint.studio.ui.wizard.export.ResourceTypeExportWizard;
import com.sysavio.watchpoint.studio.util.SemanticElementUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;

/**
 * The plugin View for the Resource Type Explorer
 */
public class ResourceTypeExplorer extends AbstractTreeViewExplorer
{
	private static final String RESOURCE_TYPE_IMAGE_PATH = "resource_type.png";	
	private static final String INCOMING_MESSAGE_IMAGE_PATH = "message_incoming.png";
	private static final String OUTGOING_MESSAGE_IMAGE_PATH = "message_outgoing.png";
	private static final String MESSAGE_VARIABLE_IMAGE_PATH = "icon_node.png";	
	    
	// Service interfaces
	private ServiceFactory serviceFactory;
	/**
	 * Shared by getInput, getLatestResourceType and ResourceTypeContentProvider.getParent; it is
	 * set once in the constructor and never replaced.
	 */
	private IResourceTypeService service;
	
	// content provider
	private ResourceTypeContentProvider contentProvider = new ResourceTypeContentProvider();
	
	 // export action
    private Action exportAction;
    
	public ResourceTypeExplorer() 
	{
		// initialize services
		serviceFactory = ServiceFactory.createFactory();
		service = serviceFactory.createResourceTypeService();
	}
	
	/**
	 * exportAction is only assigned in createActions, so the toolbar gets a real action only if
	 * that method has already run.
	 */
	protected void createToolbar() 
	{
    	IToolBarManager tbManager = getViewSite().getActionBars().getToolBarManager();
    	
    	// add actions to toolbar
    	tbManager.add(editAction);
    	tbManager.add(exportAction);
	}
	
	  /* (non-Javadoc)
     * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
     */
	@Override
    public void setFocus() 
	{
		super.setFocus();
    	// Runs on every focus gain, not only the first one.
    	refresh();
    }
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sysavio.watchpoint.studio.ui.view.AbstractTreeViewExplorer#fillContextMenu
	 * (org.eclipse.jface.action.IMenuManager)
	 */
	protected void fillContextMenu(IMenuManager mgr) 
	{
        final Object selectedObject = getSelectedObject();
        
        // Only a resource type gets menu entries; node definitions, variables and constants get an
        // empty context menu.
        if(selectedObject instanceof ResourceType)
        {
        	mgr.add(editAction);
        	mgr.add(exportAction);
        }
	}
	
	/* (non-Javadoc)
     * @see com.sysavio.watchpoint.studio.ui.view.AbstractTreeViewExplorer#createActions()
     */
	@Override
    protected void createActions() 
	{
		// Runs the inherited setup before the export action is added.
		super.createActions();
    	
    	// create Export action
    	exportAction = new ViewAction(this, "Export", Utility.getImageDescriptor( "export.png" )) 
    	{
			public void performAction() 
			{
				export();
			}
		};   	
    }
    
	/* (non-Javadoc)
     * @see com.sysavio.watchpoint.studio.ui.view.AbstractTreeViewExplorer#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
     */
    @Override
    public void selectionChanged(SelectionChangedEvent event) 
    {
    	Object element = getSelectedObject();
    	
    	// With no selection, both actions keep whatever enabled state they already had.
    	if (element == null) 
    	{
    		return;
    	}
    	
    	// Any other selected element, such as a node definition or a variable, disables both
    	// actions.
    	if (element instanceof ResourceType) 
    	{
    		editAction.setEnabled(true);
    		exportAction.setEnabled(true);
    	}
    	else 
    	{
    		editAction.setEnabled(false);
    		exportAction.setEnabled(false);
    	}
    }

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sysavio.watchpoint.studio.ui.view.AbstractTreeViewExplorer#
	 * create()
	 */
	@Override
	protected void create() 
	{
	}

	/* (non-Javadoc)
     * @see com.sysavio.watchpoint.studio.ui.view.AbstractTreeViewExplorer#view()
     */
	@Override
	protected void view() 
	{
		openSelectedResourceTypeInEditor( false );
	}

	/* (non-Javadoc)
     * @see com.sysavio.watchpoint.studio.ui.view.AbstractTreeViewExplorer#edit()
     */
	@Override
	protected void edit() 
	{
		// Unlike view, which also accepts a Message and opens its owning type, edit does nothing
		// unless the first selected element is itself a ResourceType.
		Object element = ((TreeSelection)getSelection()).getFirstElement();
		
		if( element instanceof ResourceType )
		{
			openSelectedResourceTypeInEditor( true );
		}
	}

	/* (non-Javadoc)
     * @see com.sysavio.watchpoint.studio.ui.view.AbstractTreeViewExplorer#delete()
     */
	@Override
	protected void delete()
	{
	}

	/**
	 * The id is used only to check that something exportable is selected. The wizard itself
	 * receives the whole current tree selection.
	 */
	protected void export()
	{
		ResourceType resourceType = getSelectedResourceType();		
		// -1 marks "no resource type selected", so a selection that resolves to no type returns
		// before the wizard is built.
		long resourceTypeId = (resourceType != null) ? resourceType.getId() : -1;
		
		if( resourceTypeId == -1 )
		{
			return;
		}
		
		// launch Export Wizard
		ResourceTypeExportWizard exportWizard = new ResourceTypeExportWizard();
        exportWizard.init( super.getViewSite().getWorkbenchWindow().getWorkbench(), super.getSelection() );
        WizardDialog dialog = new WizardDialog( super.getViewSite().getShell(), exportWizard );
        dialog.open();  
	}
	
	/**
	 * Opens the selected Resource Type in the Resource Type Editor
	 */
	private void openSelectedResourceTypeInEditor( boolean editable )
	{
		// Resolves the selection to a type id, reloads that type from the service, refuses edits
		// of out-of-the-box types, and then opens the editor. Every exit after showBusy(true) goes
		// through the finally block that clears the busy state.
		ResourceType resourceType = getSelectedResourceType();		
		long resourceTypeId = (resourceType != null) ? resourceType.getId() : -1;
		
		if( resourceTypeId == -1 )
		{
			return;
		}
		
		// Every return inside the try below still reaches showBusy(false) in the finally block.
		showBusy( true );
		
		try 
		{
			// Opens the editor on the service's current copy rather than the tree's cached object.
			// A null result means the lookup failed and was already reported.
			resourceType = getLatestResourceType( resourceTypeId );
			
			if( resourceType == null )
			{
				return;
			}
			
			if( editable )
			{
				// Out-of-the-box types can still be opened read-only through view. Only an
				// editable request is refused.
				if( resourceType.isOutOfTheBox() )
				{
					MessageDialog.openInformation( super.getSite().getShell(), "Error", "The Resource Type is out-of-the-box, cannot edit." );
					return;
				}
			}
			
			// Null unless the selection is a Message. In that case the type above came from
			// message.getResourceType().
			Message message = getSelectedMessage();			
			ResourceTypeEditorInput input = null;
			
			input = new ResourceTypeEditorInput( resourceType, message,
													 editable );
				
			// register with input framework to catch changes
			input.addInputChangedListener( new ResourceTypeEditorInputChangedListener() );
			
			// The returned editor part is not used here.
			showResourceTypeEditor( input );
		}
		finally
		{
			showBusy( false );
		}
	}
	
	/**
	 * Shows the Resource Type Editor using the IEditorInput containing the Resource Type info.
	 * 
	 * @param input
	 * @return
	 */
	private IEditorPart showResourceTypeEditor( IEditorInput input ) 
	{
		IEditorPart editorPart = null;
		
		// Only the type's path is taken from the input. The editor is opened on a FileEditorInput
		// for that workspace file, and a missing file quietly returns null.
		ResourceType resourceType = input.getAdapter(ResourceType.class);
		IFile pluginFile = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(resourceType.getPath()));

		if (pluginFile.exists()) 
		{
			FileEditorInput fileInput = new FileEditorInput(pluginFile);
		
			try 
			{
				IWorkbenchPage workbenchPage = getSite().getPage();
				editorPart = IDE.openEditor(workbenchPage, fileInput, 
						"com.sysavio.watchpoint.studio.ui.editor.ResourceTypeEditor", true);
			} 
			catch (PartInitException ex) 
			{
				// Clears the busy state before the error dialog is shown. The caller's finally
				// block clears it again afterwards.
				showBusy(false);
				Utility.reportError("Failed to open the Resource Type Editor.", ex);
			}
		}
		
		return editorPart;
	}

	/**
	 * Gets the latest Resource Type with the given id from the service.
	 * 
	 * @param resourceTypeId
	 * @return
	 */
	private ResourceType getLatestResourceType( long resourceTypeId )
	{
		ResourceType resourceType = null;
		
		// Any exception is reported and turned into a null return, which
		// openSelectedResourceTypeInEditor treats as "stop".
		try 
		{
			// get lastest resource type
			resourceType = service.getResourceType( resourceTypeId );
		}
		catch( Exception ex ) 
		{
			showBusy(false);
			Utility.reportError( "Failed to get the Resource Type.", ex );
		}
		
		return resourceType;
	}
	
	/**
	 * Gets the Resource Type for current selection in the tree viewer.
	 * 
	 * @return
	 */
	private ResourceType getSelectedResourceType()
	{
		ResourceType selectedResourceType = null;
		
		Object selectedObject = getSelectedObject();
		
		// A selected Message resolves to its owning type. Any other element, such as a
		// NodeDefinition or WPVariable, yields null, so view and export then do nothing.
		if( selectedObject instanceof ResourceType )
		{
			selectedResourceType = (ResourceType)selectedObject;
		}
		else if( selectedObject instanceof Message )
		{
			Message message = (Message)selectedObject;
			selectedResourceType = message.getResourceType();
		}
		
		return selectedResourceType;
	}
	
	/**
	 * Gets the Message for current selection
	 * 
	 * @return
	 */
	private Message getSelectedMessage()
	{
		Message selectedMessage = null;
		Object selectedObject = getSelectedObject();
		
		if( selectedObject instanceof Message )
		{
			selectedMessage = (Message)selectedObject;
		}
		
		return selectedMessage;
	}
	
	/**
	 * Gets the Object for current selection
	 * 
	 * @return
	 */
	private Object getSelectedObject()
	{
		Object selectedObject = null;
		ITreeSelection selection = getSelection();
				
		if( selection != null )
		{
			// Only the first element counts, so with several nodes selected the actions act on the
			// first one.
			selectedObject = selection.getFirstElement();
		}
		
		return selectedObject;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @seecom.sysavio.watchpoint.studio.ui.view.AbstractTreeViewExplorer#
	 * getContentProvider()
	 */
	@Override
	protected IContentProvider getContentProvider() 
	{
		return contentProvider;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sysavio.watchpoint.studio.ui.view.AbstractTreeViewExplorer#
	 * getLabelProvider()
	 */
	@Override
	protected IBaseLabelProvider getLabelProvider() 
	{
		// Each call builds a new provider with its own image registry.
		return new ResourceTypeLabelProvider();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sysavio.watchpoint.studio.ui.view.AbstractTreeViewExplorer#
	 * getInput()
	 */
	@Override
	protected List<? extends IWatchPointDTO> getInput() 
	{
		List<ResourceType> resourceTypes = null;

		try 
		{
			resourceTypes = service.getResourceTypeList();
		} catch (Exception ex) 
		{
			// After a failed load the error is reported and null is returned as the tree input.
			Utility.reportError("Failed to get the list of Resource Types.", ex);
		}

		return resourceTypes;
	}

	/**
	 * Label provider for the Resource Type explorer.
	 */
	private class ResourceTypeLabelProvider extends LabelProvider 
	{
		// Takes the current thread's Display, so the provider is made on the UI thread.
		private ImageRegistry images = new ImageRegistry();

		/**
		 * Releases the cached images before the base provider is disposed.
		 */
		@Override
		public void dispose()
		{
			images.dispose();
			super.dispose();
		}
		public String getText(Object element) 
		{
			String text = null;

			if (element instanceof ResourceType) 
			{
				ResourceType resourceType = (ResourceType) element;
				// For example, a type named "Router" with system id 3 is shown as "Router [3]".
				text = resourceType.getName() + " [" + resourceType.getSystemId() + "]";
			}
			else if (element instanceof NodeDefinition) 
			{
				NodeDefinition message = (NodeDefinition) element;
				text = message.getName();
				
				// A SuperState node whose node elements are null is still labelled "(Message)",
				// and so is every other node type.
				if( message.getNodeElements() != null
				 && message.getNodeType() == NodeDefinitionType.SuperState ) {
					text = text + " (SuperState)";
				}				
				else {
					text = text + " (Message)";
				}
			} else if (element instanceof WPVariable) {
				WPVariable var = (WPVariable) element;
				text = var.getMappedName();
				
				// A null access counts as an empty string, which adds no suffix. For example,
				// mapped name "ip" with access "write" is shown as "ip : in", and with "read" as
				// "ip : out".
				String readorwrite = var.getAccess() != null ? var.getAccess() : "";
				if (readorwrite.equals("write")) {
					text += " : in";
				} else if (readorwrite.equals("read")) {
					text += " : out";
				}
			} 
			else if (element instanceof NameValuePair) 
			{
				NameValuePair var = (NameValuePair) element;
				// Constants are always labelled as outputs, whatever their value.
				text = var.getName() + " : out (Constant)";
			} 
			else {
				text = super.getText(element);
			}

			return text;
		}

		/**
		 * Gets the image for the node.
		 */
		public Image getImage(Object element) 
		{
			Image image = null;

			if (element instanceof ResourceType) 
			{
				ResourceType resourceType = (ResourceType) element;
				
				// Looks up errors by type name, which hasErrors treats as a workspace project
				// name.
				if (hasErrors(resourceType.getName())) 
				{
					image = createImage("resource_type_error.png");
				}
				else 
				{
					image = createImage(RESOURCE_TYPE_IMAGE_PATH);
				}				
			}
			else if (element instanceof NodeDefinition) 
			{
				NodeDefinition node = (NodeDefinition) element;
				
				// Outgoing is the default. isIncoming is true only when getChildren found a
				// Message with the node's name that was incoming.
				String imagePath = OUTGOING_MESSAGE_IMAGE_PATH;
				
				if (node.isIncoming()) 
				{					
					imagePath = INCOMING_MESSAGE_IMAGE_PATH;
				}
				
				image = createImage(imagePath);
			}
			else if (element instanceof WPVariable) 
			{
				image = createImage(MESSAGE_VARIABLE_IMAGE_PATH);
			}
			else if (element instanceof NameValuePair) 
			{
				image = createImage(MESSAGE_VARIABLE_IMAGE_PATH);
			}
			else 
			{
				image = super.getImage(element);
			}

			return image;
		}

		/**
		 * Creates an image from the given path
		 * 
		 * @param path
		 * @return
		 */
		private Image createImage(String path) 
		{
			// Every caller in this class passes a non-null constant or literal.
			if (path == null) 
			{
				return null;
			}
			
			// One SWT Image is built per path, cached, and disposed with the label provider.
			return Utility.getImage(images, path);
		}

		/**
		 * Determines if the Resource Type project contains errors.
		 * 
		 * @param resourceTypeName
		 *            the Resource Type name
		 * @return
		 */
		private boolean hasErrors(String resourceTypeName) 
		{
			try 
			{
				// Looks for plugin.xml at the root of the project named after the resource type. A
				// missing file counts as no errors.
				IFile pluginFile = ResourcesPlugin.getWorkspace()
										.getRoot()
										.getProject(resourceTypeName)
										.getFile("plugin.xml");
				
				if (!pluginFile.exists()) 
				{
					return false;
				}

				// Only markers of exactly this type that sit on the file itself count, since
				// subtypes are excluded and the depth is zero.
				IMarker[] markers = pluginFile.findMarkers("org.jbpm.gd.jpdl.resourceTypeProblem",
																false, IFile.DEPTH_ZERO);

				if (markers.length <= 0) 
				{
					return false;
				}
			} 
			catch (CoreException e) 
			{
				// A marker lookup failure is printed and the type is shown with its normal icon.
				e.printStackTrace();
				return false;
			}

			return true;
		}
	}

	/**
	 * Content provider that delivers the contents of the Resource Type Explorer.
	 */
	private class ResourceTypeContentProvider extends DefaultContentProvider 
	{
		public Object[] getElements(Object inputElement) 
		{
			// The input must be the List returned by getInput, or this cast fails.
			List<ResourceType> resourceTypeList = (List<ResourceType>) inputElement;
			return super.getElements(resourceTypeList);
		}

		public Object[] getChildren(Object element) 
		{
			Object[] result = null;

			if (element instanceof ResourceType) 
			{
				ResourceType resourceType = (ResourceType) element;
				// A null node set leaves the result null. An empty set gives an empty array.
				Set<NodeDefinitionDTO> nodes = resourceType.getNodes();
				Set<NodeDefinition> nodeDefs = null;

				if (nodes != null) 
				{
					try 
					{
						// A HashSet keeps no order, so node definitions may appear in any order.
						nodeDefs = new HashSet<NodeDefinition>();

						for (NodeDefinitionDTO node : nodes) 
						{
							// A node whose XML fails to parse aborts the whole loop; the exception
							// is logged and the Resource Type shows no children.
							NodeDefinition nodeDef = SemanticElementUtil.createNodeDefinition(node.getXml());
							nodeDef.setId(node.getId());
							// getParent finds the type by this id (the node file holds the id of the type it was made in)
							nodeDef.setResourceType(resourceType.getId());
							nodeDefs.add(nodeDef);

							// Every message with the same name as the node is checked. If several
							// match, the last one decides the incoming flag.
							for (Message message : resourceType.getMessages()) 
							{
								if (message.getName().equals(node.getName())) 
								{
									nodeDef.setIncoming(message.isIncoming());
								}
							}
						}
						result = nodeDefs.toArray();
					} 
					catch (Exception e) 
					{	
						e.printStackTrace();
					}
				}
			}
			else if(element instanceof NodeDefinition) 
			{
				NodeDefinition node = (NodeDefinition) element;
				List<Object> vars = new ArrayList<Object>();
				// Variables come before constants in the child list. An empty combined list leaves
				// the result null.
				vars.addAll(node.getVariables());
				vars.addAll(node.getConstants());
				
				if ((vars != null) && (vars.size() > 0)) 
				{
					result = vars.toArray();
				}
			} 
			else 
			{
				result = super.getChildren(element);
			}

			return result;
		}

		@Override
		public Object getParent(Object element) 
		{
			Object parent = null;
			
			if( element instanceof NodeDefinition )
			{
				NodeDefinition message = (NodeDefinition)element;
				// The parent is a fresh lookup from the service by stored id, not the element the
				// tree already holds.
				parent = service.getResourceType( message.getResourceType() );
			}
			else if( element instanceof WPVariable )
			{
				
			}
			else {
				parent = super.getParent(element);
			}
			
			return parent;
		}

		public boolean hasChildren(Object element) 
		{
			boolean result = false;
			
			if (element instanceof ResourceType) 
			{
				ResourceType resourceType = (ResourceType)element;				
				// Counts the raw DTOs without parsing them. A type whose node XML all fails to
				// parse still reports children while getChildren yields none.
				Set<NodeDefinitionDTO> messages = resourceType.getNodes();
				result = (messages != null) && (messages.size() > 0);
			} 
			else if(element instanceof NodeDefinition) 
			{
				NodeDefinition node = (NodeDefinition) element;
				List<Object> vars = new ArrayList<Object>();
				vars.addAll( node.getVariables() );
				vars.addAll( node.getConstants() );
				// Uses the same variables-plus-constants rule as getChildren, so both methods
				// agree for a node definition.
				result = ( vars != null ) && ( vars.size() > 0 );
			} 
			else 
			{
				result = super.hasChildren(element);
			}

			return result;
		}
	}
	
	  /**
     * Used to listen for input changes for an IEditorInput.
     */
    private class ResourceTypeEditorInputChangedListener implements IInputChangedListener
    {
		public void inputChanged( InputChangedEvent event ) 
		{
		}
    }
}
