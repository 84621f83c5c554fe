/*
 * Shows node definitions in a tree grouped under resource types, and runs the create, edit, view
 * and delete actions on them. getInput loads every node definition from the node definition
 * service into a map keyed by resource type and returns the resource types as the tree roots. The
 * inner content provider reads that shared map to give each resource type its children. Each
 * action reads the first selected tree element and closes or opens the node definition editor by
 * its id. Create, edit and a completed delete end with refresh(). selectionChanged turns the
 * delete, edit and view actions on or off according to the selected element.
 */
package com.sysavio.watchpoint.studio.ui.view.nodedefinition;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.lock.ILockable;
import com.sysavio.watchpoint.studio.service.INodeDefinitionService;
import com.sysavio.watchpoint.studio.service.IResourceTypeService;
import com.sysavio.watchpoint.studio.service.LockFailureException;
import com.sysavio.watchpoint.studio.service.ReferenceDeletionException;
import com.sysavio.watchpoint.studio.service.ServiceException;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.ui.UIException;
import com.sysavio.watchpoint.studio.ui.editor.NodeDefinitionEditor;
import com.sysavio.watchpoint.studio.ui.editor.NonPersistableFileEditorInput;
import com.sysavio.watchpoint.studio.ui.util.ServiceErrors;
import com.sysavio.watchpoint.studio.ui.util.Utility;
import com.sysavio.watchpoint.studio.ui.view.AbstractTreeViewExplorer;
import com.sysavio.watchpoint.studio.ui.view.DefaultContentProvider;
import com.sysavio.watchpoint.studio.ui.wizard.AbstractWatchPointWizard;
import com.sysavio.watchpoint.studio.ui.wizard.NewNodeDefinitionWizard;
import com.sysavio.watchpoint.studio.usermgmt.User;
import com.sysavio.watchpoint.studio.usermgmt.UserManagementException;
import com.sysavio.watchpoint.studio.usermgmt.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

public class NodeDefinitionExplorer extends AbstractTreeViewExplorer
{
    private static final Logger logger = Logger.getLogger(NodeDefinitionExplorer.class);
    /**
     * This is the key of a system property, not a separator itself; the separator text is read
     * through System.getProperty wherever a message is built.
     */
    private static final String LINE_SEPRATOR = "line.separator";

    INodeDefinitionService nodeDefinitionService;
    private IResourceTypeService rtService;
    /**
     * getInput replaces this map on each call, and the content provider reads whatever map is
     * current, so children always come from the most recent load.
     */
    private Map<ResourceType, List<NodeDefinitionDTO>> resourceTypeNodeDefinitions = new HashMap<ResourceType, List<NodeDefinitionDTO>>();
    /**
     * One provider instance is kept and returned on every call, so it always sees this explorer's
     * map.
     */
    private NodeDefinitionContentProvider contentProvider = new NodeDefinitionContentProvider();

    public NodeDefinitionExplorer()
    {
        // Each service is obtained from a newly created factory, one per service.
        this.nodeDefinitionService = ServiceFactory.createFactory().createNodeDefinitionService();
        this.rtService = ServiceFactory.createFactory().createResourceTypeService();
    }


    @Override
    protected void create()
    {
        // When closing the open node definition editor returns false, creation stops before the
        // wizard opens and the tree is not refreshed.
        if (!Utility.closeEditor("com.sysavio.jpdl.nodedefinitioneditor", true))
        {
            return;
        }
        
        // WizardDialog.open blocks until the wizard closes, so the refresh below runs only after
        // the user finishes or cancels.
        openCreateWizard();
        refresh();
    }


    @Override
    protected void delete()
    {
        ISelection sel = this.getSelection();
        // The casts assume a node definition is selected; selectionChanged turns delete off when a
        // resource type is selected.
        NodeDefinitionDTO nodeDefSelected = (NodeDefinitionDTO) ( (TreeSelection) sel ).getFirstElement();

        if (nodeDefSelected == null)
        {
            return;
        }

        String message = "Are you sure you want to delete node definition '"+nodeDefSelected.getName()+"'?";
        // The editor is looked up before deleting, both to warn about unsaved changes and to
        // decide later whether to close it.
        NodeDefinitionEditor editor = (NodeDefinitionEditor) Utility.getEditor( "com.sysavio.jpdl.nodedefinitioneditor" );
        if (editor != null && nodeDefSelected.getName().equals( editor.getNodeDefinitionDTOName() ))
        {
            message += " Any changes to the node definition will be lost.";
        }
        
        boolean response = MessageDialog.openConfirm( super.getSite().getShell(), "Confirm Delete", message );
        if (!response)
        {
            return;
        }

        try
        {
            // The first attempt passes false, so the service refuses while references exist and
            // throws ReferenceDeletionException. Only after the user confirms does the retry with
            // true delete it all the same. The resource-type builder then removes it from the index,
            // with its references. The tree holds the definitions without their files' path.
            nodeDefSelected = nodeDefinitionService.getNodeDefinition( nodeDefSelected.getId() );
            // The definition may have been removed since the tree was loaded; in that case nothing
            // is deleted and the tree is not refreshed.
            if ( nodeDefSelected == null )
            {
                return;
            }
            nodeDefinitionService.deleteNodeDefinitionInFileSystem( nodeDefSelected, false );
        }
        catch (ReferenceDeletionException e)
        {
            // The references come from the exception and are turned into a message naming the
            // templates and node definitions that use this definition.
            String msg = buildReferenceDeletionErrorMsg( e.getReferences() );

            boolean removeReferences = MessageDialog.openConfirm( super.getSite().getShell(), "Remove References?",
                    msg );
            if (!removeReferences)
            {
                return;
            }

            // This forced delete sits inside the catch, so a ServiceException thrown here is not
            // handled by the ServiceException catch below. It is handled here instead.
            try
            {
                nodeDefinitionService.deleteNodeDefinitionInFileSystem( nodeDefSelected, true );
            }
            catch(ServiceException ex)
            {
                // The service error code is mapped to display text through the ServiceErrors
                // properties.
                Utility.handleException( ServiceErrors.getInstance().getProperty(ex.getServiceErrorCode().getCode()), ex );
                refresh();
                return;
            }
        }
        catch(ServiceException e)
        {
            Utility.handleException( ServiceErrors.getInstance().getProperty(e.getServiceErrorCode().getCode()), e );
            refresh();
            return;
        }
        
        // This runs only after a successful delete, because the ServiceException handlers return.
        // The editor is closed without a save prompt whenever it shows the deleted definition.
        if (editor == null || nodeDefSelected.getName().equals( editor.getNodeDefinitionDTOName() ))
        {
            // When no editor was found, the close is still attempted, because the condition also
            // passes on null.
            Utility.closeEditor( "com.sysavio.jpdl.nodedefinitioneditor", false );
        }
        
        refresh();
    }


    @Override
    protected void edit()
    {
        ISelection sel = this.getSelection();
        // This reads the same selection as sel and is used only for the out-of-the-box check.
        Object element = ((TreeSelection)getSelection()).getFirstElement();
        
        if ( element instanceof NodeDefinitionDTO ) {
            boolean outOfBox = ( (NodeDefinitionDTO) element ).getResourceType().isOutOfTheBox();
            // Definitions of an out-of-the-box resource type are not editable; the method returns
            // without opening anything or refreshing.
            if ( outOfBox ) {
                return;
            }
        }
        
        // With edit true, the user is asked first when other node definitions or templates use
        // this one.
        openNodeDefinition(sel, true);
        
        // Refresh view
        refresh();
        
        // An empty list is passed, which clears any validation errors shown for the site.
        Utility.updateValidationErrors( this.getSite(), new ArrayList<>() );
    }


    @Override
    protected void view()
    {
        ISelection sel = this.getSelection();
        // Viewing skips the edit confirmation and the lock handling, and does not refresh the
        // tree.
        openNodeDefinition( sel, false );
    }
    
    
    @Override
    protected List<? extends IWatchPointDTO> getInput()
    {
        // The map is rebuilt before the roots are returned, so the content provider finds the new
        // children. Resource types with no definitions are still roots; hasChildren reports false
        // for them.
        resourceTypeNodeDefinitions = getNodeDefinitionsByResourceType();
        List<ResourceType> resourceTypeList = rtService.getResourceTypeList();
        return resourceTypeList;

    }


    @Override
    protected IContentProvider getContentProvider()
    {
        return contentProvider;
    }
    
    
    @Override
    protected IBaseLabelProvider getLabelProvider()
    {
        // A new label provider is created on each call; each one holds its own image cache.
        return new NodeDefinitionLabelProvider();
    }
    
    
    /**
     * Only a node definition selection does anything. The type check uses getSelection(), while
     * the DTO is read from sel; both callers pass this.getSelection(), so the two agree.
     */
    private void openNodeDefinition(ISelection sel, boolean edit)
    {
        Object element = ((TreeSelection)getSelection()).getFirstElement();
        if (element instanceof NodeDefinitionDTO)
        {
            // The open editor is closed first; when the close fails, nothing is loaded.
            if (!Utility.closeEditor("com.sysavio.jpdl.nodedefinitioneditor", true))
            {
                return;
            }
            NodeDefinitionDTO nodeDefinitionSelected = ( NodeDefinitionDTO ) ( (TreeSelection) sel ).getFirstElement();

            if ( nodeDefinitionSelected == null )
            {
                return;
            }
            
            NodeDefinitionDTO nodeDefinition = null;
            try
            {
                if (edit)
                {
                    // A cancelled confirmation, or a failed reference check, ends here without
                    // opening the editor.
                    if (!requestEditConfirmation( nodeDefinitionSelected ))
                    {
                        return;
                    }
                    
                    try
                    {
                        // Node definitions are files in the workspace and take no lock, so the
                        // lock prompt below is not reached.
                        nodeDefinition = nodeDefinitionService.getNodeDefinition( nodeDefinitionSelected.getId() );
                    }
                    catch(LockFailureException e)
                    {
                        // The lock owner's id is turned into a user name and machine for the
                        // prompt.
                        ILockable lockableEntity = e.getLockableEntity();
                        String userId = lockableEntity.getLock().getOwnerId();
                        String userDisplayMessage = getUserDisplayMessage(userId);
                        boolean override = MessageDialog.openConfirm( super.getSite().getShell(), "Override Lock?", "The node definition "+nodeDefinitionSelected.getName()+" is locked by "+userDisplayMessage+", do you wish to override the lock?" );
                        if (!override)
                        {
                            return;
                        }
                        
                        // After the user agrees to override, the same load is simply retried.
                        nodeDefinition = nodeDefinitionService.getNodeDefinition( nodeDefinitionSelected.getId() );
                    }
                }
                else
                {
                    nodeDefinition = nodeDefinitionService.getNodeDefinition( nodeDefinitionSelected.getId() );
                }
            }
            catch(ServiceException e)
            {
                Utility.handleException(ServiceErrors.getInstance().getProperty(e.getServiceErrorCode().getCode()), e);
                return;
            }
            // A null result from the service ends the method silently.
            if ( nodeDefinition == null )
            {
                return;
            }
            
            // The editor opens the node definition's file (its diagram is the .gpd file beside
            // it); the NonPersistableFileEditorInput also carries the DTO.
            IFile gpdFile = ResourcesPlugin.getWorkspace().getRoot().getFile( new Path( nodeDefinition.getPath() ) );
            try
            {
                IDE.openEditor( getSite().getPage(), new NonPersistableFileEditorInput( gpdFile, nodeDefinition ), "com.sysavio.jpdl.nodedefinitioneditor" );
            }
            catch (PartInitException e)
            {
                // The method declares no checked exception, so UIException is unchecked and
                // propagates to the caller.
                throw new UIException( "Error opening WatchPoint Node Definition Editor.", e );
            }

        }
    }
    

    /**
     * Returns true without asking when nothing uses the definition, and false after reporting the
     * error when the check fails. When it is used by both, the prompt reads "...existing Node
     * Definition(s) and Template(s). Changes made to this Node Definition will not be reflected."
     * followed by a blank line and the question.
     */
    private boolean requestEditConfirmation(NodeDefinitionDTO nodeDefinition)
    {
        long id = nodeDefinition.getId();
        boolean usedByNodeDefinition = false;
        boolean usedByTemplate = false;
        try
        {
            usedByNodeDefinition = nodeDefinitionService.isUsedByNodeDefinition( id );
            usedByTemplate = nodeDefinitionService.isUsedByTemplate( id );
        }
        catch(Exception ex)
        {
            Utility.reportError( "Failed to get the Node Definition.", ex );
            return false;
        }
        
        if (!usedByNodeDefinition && !usedByTemplate)
        {
            return true;
        }

        String lineSeparator = System.getProperty( LINE_SEPRATOR );

        StringBuilder buf = new StringBuilder();
        buf.append( "The Node Definition is being used by existing " );
        if ( usedByNodeDefinition ) 
        {
            buf.append( "Node Definition(s)" );
        }
        if ( usedByNodeDefinition && usedByTemplate ) 
        {
            buf.append( " and " );
        }
        if ( usedByTemplate ) 
        {
            buf.append( "Template(s)" );
        }
        buf.append( "." );
        buf.append( " Changes made to this Node Definition will not be reflected." );
        buf.append( lineSeparator );
        buf.append( lineSeparator );
        buf.append( "Are you sure you wish to edit this Node Definition?" );

        Shell parent = getSite().getShell();
        // The dialog title is this view's title.
        return MessageDialog.openConfirm(parent, getTitle(), buf.toString());
    }
    
    
    /**
     * Builds text such as "name from machine address" from the user record. When the lookup throws
     * UserManagementException, the error is logged and the raw user id is shown instead.
     */
    private String getUserDisplayMessage(String userId)
    {
        String msg = null;
        try
        {
            User user = UserManager.getInstance().getUser( userId );
            msg = user.getUserName() + " from machine " + user.getIpAddress();
        }
        catch(UserManagementException e)
        {
            logger.error( "Failed to get the User object.", e );
            msg = userId;
        }
        
        return msg;
    }


    private void openCreateWizard()
    {
        IWorkbench workbench = super.getSite().getWorkbenchWindow().getWorkbench();
        AbstractWatchPointWizard wizard = new NewNodeDefinitionWizard();
        // The wizard starts from an empty selection, so nothing selected in the tree is passed to
        // it.
        wizard.init( workbench, new StructuredSelection() );
        WizardDialog dialog = new WizardDialog( workbench.getActiveWorkbenchWindow().getShell(), wizard );
        dialog.open();
    }


    /**
     * Names are collected into sets, so a name that repeats is listed once; references of any
     * other DTO type are ignored. Example: templates A and A plus node definition B give
     * "...templates: [A]." and a line break, then "...node definitions: [B]." and a line break,
     * then the question. With no references, only the question remains. HashSet order is
     * unspecified.
     */
    private String buildReferenceDeletionErrorMsg(List<IWatchPointDTO> references)
    {
        String message = "";

        Set<String> templateSet = new HashSet<String>();
        Set<String> nodeDefSet = new HashSet<String>();
        for ( IWatchPointDTO dto : references )
        {
            if ( dto instanceof NodeDefinitionDTO )
            {
                nodeDefSet.add( ( (NodeDefinitionDTO) dto ).getName() );
            }
            else if ( dto instanceof WorkflowTemplateDTO )
            {
                templateSet.add( ( (WorkflowTemplateDTO) dto ).getName() );
            }
        }

        if ( templateSet.size() > 0 )
        {
            message += "The node definition is being used by the following templates: " + templateSet + "."
                            + System.getProperty( LINE_SEPRATOR );
        }

        if ( nodeDefSet.size() > 0 )
        {
            message += "The node definition is being used by the following node definitions: " + nodeDefSet + "."
                            + System.getProperty( LINE_SEPRATOR );
        }

        message += "Are you sure you want to delete this node definition?";

        return message;
    }

    
    @Override
    public void selectionChanged(SelectionChangedEvent event)
    {
        ISelection selection = event.getSelection();
        Object element = ((TreeSelection)selection).getFirstElement();
        // Resource types are grouping rows only, so all three actions are turned off.
        if ( element instanceof ResourceType ) {
            ResourceType rtSelected = (ResourceType) element;
            if (rtSelected != null)
            {
                deleteAction.setEnabled(false);
                editAction.setEnabled(false);
                viewAction.setEnabled(false);
            }
        } else
        {
            NodeDefinitionDTO ndSelected = (NodeDefinitionDTO) element;
            // An empty selection gives a null element and leaves the action states as they were.
            if (ndSelected != null)
            {
                // Delete and edit are allowed only for definitions that do not belong to an
                // out-of-the-box resource type, matching the guard in edit(). A message node is
                // deleted with its message (the resource type editor), so only a super state here.
                deleteAction.setEnabled(!ndSelected.getResourceType().isOutOfTheBox()
                        && ndSelected.getType() == NodeDefinitionType.SuperState);
                editAction.setEnabled(!ndSelected.getResourceType().isOutOfTheBox());
                // Any node definition can be viewed, including out-of-the-box ones.
                viewAction.setEnabled(true);
            }
        }
    }
    
    
    /**
     * A resource type's children come from the explorer's shared map, while other elements fall
     * back to DefaultContentProvider.
     */
    private class NodeDefinitionContentProvider extends DefaultContentProvider
    {
        @Override
        public Object[] getChildren(Object element)
        {
            Object[] result = (Object[])null;
            if (element instanceof ResourceType)
            {
                ResourceType resourceType = (ResourceType)element;
                // The lookup is a HashMap get, so a root resource type finds its list only when it
                // equals the resource type held by the definitions. When there is no entry, the
                // result is null, not an empty array.
                List<NodeDefinitionDTO> nodeDefinitions = resourceTypeNodeDefinitions.get(resourceType);
                if (nodeDefinitions != null)
                {
                    result = nodeDefinitions.toArray();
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
            
            if (element instanceof NodeDefinitionDTO)
            {
                NodeDefinitionDTO nodeDefinition = (NodeDefinitionDTO)element;
                // The parent is the resource type object carried by the DTO itself.
                parent = nodeDefinition.getResourceType ();
            }
            else
            {
                parent = super.getParent(element);
            }
                
            return parent;
        }


        @Override
        public boolean hasChildren(Object element)
        {
            boolean result = false;
            if (element instanceof ResourceType)
            {
                ResourceType resourceType = (ResourceType)element;
                List<NodeDefinitionDTO> nodeDefinitions = resourceTypeNodeDefinitions.get(resourceType);
                // A missing entry and an empty list both report no children.
                result = (nodeDefinitions != null && nodeDefinitions.size() > 0);
            }
            else
            {
               result = super.hasChildren(element); 
            }
            return result;
        }   
        
    }
    
    /**
     * Groups definitions by their resource type in the order the service returns them; definitions
     * without a resource type are left out. Example: X(rt1), Y(rt2), Z(rt1) gives {rt1: [X, Z],
     * rt2: [Y]}.
     */
    private Map<ResourceType, List<NodeDefinitionDTO>> getNodeDefinitionsByResourceType()
    {
        List<NodeDefinitionDTO> nodeDefinitions = nodeDefinitionService.getAllNodeDefinitions();
        Map<ResourceType, List<NodeDefinitionDTO>> resourceTypeNodeDefinitions = new HashMap<ResourceType, List<NodeDefinitionDTO>>();
        for (NodeDefinitionDTO nodeDefinition: nodeDefinitions)
        {
            if (nodeDefinition.getResourceType() != null)
            {
                ResourceType resourceType = nodeDefinition.getResourceType();
                List<NodeDefinitionDTO> tempNodeDefinitionList = resourceTypeNodeDefinitions.get(resourceType);
                if (tempNodeDefinitionList == null)
                {
                    tempNodeDefinitionList = new ArrayList<NodeDefinitionDTO>();
                    tempNodeDefinitionList.add(nodeDefinition);
                    resourceTypeNodeDefinitions.put(resourceType, tempNodeDefinitionList);
                }
                else
                {
                    tempNodeDefinitionList.add(nodeDefinition);
                    resourceTypeNodeDefinitions.put(resourceType, tempNodeDefinitionList);
                }
            }
        }
        return resourceTypeNodeDefinitions;
    }
}
