/*
 * Adds a new parameter to the node definition selected in a resource type tree. The parameter can
 * be a variable, a constant or a composite key. selectionChanged stores the selected
 * NodeDefinitionDTO. run then parses its XML into a NodeDefinition, collects the nodes that
 * reference it and opens a modal dialog. If the dialog's input is valid, addParameter writes the
 * parameter into the node and into any referencing superstate definitions, serializes the result
 * back into the DTO and saves it through the node definition service. Only after a successful
 * save, and only if the user asked for it, are the affected message nodes refactored.
 */
package com.sysavio.watchpoint.studio.ui.view.resourcetype.actions;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.service.INodeDefinitionService;
import com.sysavio.watchpoint.studio.service.ServiceException;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.ui.model.IMessageContainer;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.util.ServiceErrors;
import com.sysavio.watchpoint.studio.ui.util.Utility;
import com.sysavio.watchpoint.studio.ui.view.ResourceTypeMessageDialog;
import com.sysavio.watchpoint.studio.util.SemanticElementUtil;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.jbpm.gd.common.xml.XmlAdapter;
import org.jbpm.gd.jpdl.model.Description;

/**
 * The AddParameterAction class.
 * 
 */
public class AddParameterAction extends AbstractNodeDefinitionAction
{
    /**
     * Last NodeDefinitionDTO picked in the tree. A later selection of another kind of element
     * keeps the previous value. Its XML is replaced on save and restored if the save fails.
     */
    private NodeDefinitionDTO dto;
    /**
     * Dialog of the current run. addParemeterToNode reads the user's input from it, so it must be
     * built before addParameter or updateNodeInSuperstate is called.
     */
    private ResourceTypeMessageDialog dialog;
    /**
     * True only when the last addParameter call reached a successful file system update; run uses
     * it to decide whether refactoring may follow.
     */
    private boolean parameterSaved;
    
    /**
     * Run the Add parameter action.
     * 
     * @param action
     *            Action.
     */
    public void run(IAction action)
    {
        // Nothing has been selected yet, so there is no definition to add to.
        if (dto == null)
        {
            return;
        }
        
        // Create the node object used in the dialog from the dto xml.
        NodeDefinition node = null;

        try
        {
            node = SemanticElementUtil.createNodeDefinition(dto.getXml());
            node.setId(dto.getId());
        }
        catch (Exception e)
        {
            // Any exception while parsing, not only a service error, is reported here, and the
            // action ends before a dialog is opened.
            handleException("Error creating message node from xml: " + dto.getName(), e);
            return;
        }
        
        // Get which nodes are referencing this node definition.
        nodeReferences = checkNodeInUse(node);
        
        // Build the dialog.
        dialog = buildDialog(node);
        
        // Open the dialog.
        if (dialog.open() != Window.OK)
        {
            // Cancelling leaves both the DTO and the file untouched.
            return;
        }
        
        // Check the parameters.
        if (!checkDialogParameters(dialog))
        {
            // checkDialogParameters has already shown the error. The dialog is closed, so the user
            // must start the action again.
            return;
        }
        
        // Add the parameter.
        addParameter(node);
        
        // Nothing more to do if the definition could not be saved.
        if (!parameterSaved)
        {
            return;
        }
        
        // If the user wants to refactor the nodes that are using this message.
        if (dialog.getUpdateReferences())
        {
            try
            {
                // Refactoring uses the dto after its XML was updated and saved. A failure here is
                // reported, but the saved definition stays as it is.
                TemplateNodesRefactoring templateRefactoring = new TemplateNodesRefactoring();
                
                // Refactor the message nodes references.
                templateRefactoring.refactorMessageNodes(dialog.getAffectedMessages(), dto,
                        dto.getName());
            }
            catch (InvocationTargetException e)
            {
                handleException("Error refactoring the message nodes", e);
            }
            catch (InterruptedException e)
            {
                handleException("Error refactoring the message nodes", e);
            }
        }
    }
    
    /**
     * Build the parameter dialog.
     * 
     * @param node
     *            Node.
     */
    protected ResourceTypeMessageDialog buildDialog(NodeDefinition node)
    {
        ResourceTypeMessageDialog dialog = new ResourceTypeMessageDialog(Display.getCurrent()
                .getActiveShell());
        // The dialog receives the references built for this definition, which is where
        // getUpdateReferences and getAffectedMessages later take the user's choice from.
        dialog.initReferences(buildReferencesMap(dto));
        dialog.setMessageName(dto.getName());
        dialog.setAddMode(true);
        // Blocking makes open() return only once the dialog is closed, so run can read its values
        // right away.
        dialog.setBlockOnOpen(true);
        
        return dialog;
    }
    
    /**
     * Check dialog parameters.
     * 
     * @param dialog
     *            Parameter dialog.
     */
    protected boolean checkDialogParameters(ResourceTypeMessageDialog dialog)
    {
        String name = dialog.getName();
        
        // The name must be non-empty and free of ':', because descriptions store each parameter as
        // "@param name : text" and a colon in the name would break that pattern.
        if ((name == null) || (name.length() == 0))
        {
            MessageDialog.openError(Display.getCurrent().getActiveShell(), "Error",
                    "Variable name can not be empty.");
            return false;
        }
        
        // Check name.
        if (name.contains(":"))
        {
            MessageDialog.openError(Display.getCurrent().getActiveShell(), "Error",
                    "Variable name can not contain ':' character.");
            return false;
        }
        
        // Check constants.
        String constant = dialog.getConstant();
        
        // A constant value is required only when the constant option is selected; otherwise an
        // empty constant is accepted.
        if (dialog.getConsButtonSelection())
        {
            if ((constant == null) || (constant.length() == 0))
            {
                MessageDialog.openError(Display.getCurrent().getActiveShell(), "Error",
                        "Constant value can not be empty.");
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Update node in superstate.
     * 
     * @param nodeSuperstate
     *            Superstate node.
     */
    protected void updateNodeInSuperstate(NodeDefinition nodeSuperstate)
    {
        // Applies the same parameter from the dialog to a superstate definition, exactly as for
        // the main node.
        addParemeterToNode(nodeSuperstate);
    }
    
    /**
     * Add parameter to node.
     * 
     * @param node
     *            Node.
     */
    protected void addParemeterToNode(NodeDefinition node)
    {
        // Get the data from the dialog.
        String name = dialog.getName();
        String varDesc = dialog.getDescription();
        String datatype = dialog.getDatatype();
        boolean compositeKey = dialog.isComposite();
        String constant = dialog.getConstant();
        
        // Add the variable to the node.
        if (compositeKey)
        {
            // The parameter name is used as both the key and its value.
            node.setCompositeKey(name, name);
        }
        else
        {
            if (dialog.getConsButtonSelection())
            {
                node.setConstantValue(name, constant);
            }
            else
            {
                WPVariable variable = (WPVariable)node.getFactory().createById(
                        "org.jbpm.gd.jpdl.variable");
                variable.setMappedName(name);
                variable.setType(datatype);
                
                // Outgoing parameters get access "read" and incoming ones get "write";
                // ModifyParameterAction maps "read" back to outgoing.
                if (dialog.isOutgoing())
                {
                    variable.setAccess("read");
                }
                else
                {
                    variable.setAccess("write");
                }
                
                ((IMessageContainer) node.getNode()).addVariable(variable);
            }
        }
        
        // A non-blank existing description is merged with parseDescription. Otherwise a new one is
        // created; for name "id" and text "Customer id" it reads "@param id : Customer id".
        Description description = node.getDescription();
        String desc = ((description != null) ? description.getDescription() : null);
        
        if ((description != null) && (desc.trim().length() != 0))
        {
            description.setDescription(parseDescription(desc, name, varDesc));
        }
        else
        {
            description = (Description)node.getFactory()
                    .createById("org.jbpm.gd.jpdl.description");
            
            // The new description is attached to the node only when the dialog supplied a
            // description text.
            if (varDesc != null)
            {
                description.setDescription("@param " + name + " : " + varDesc);
                node.setDescription(description);
            }
        }
    }
    
    /**
     * Add parameter to node.
     * 
     * @param node
     *            Node.
     */
    protected void addParameter(NodeDefinition node)
    {
        // Reset first, so any failure below leaves run skipping the refactoring step.
        parameterSaved = false;
        // Kept so the DTO can be put back to the XML that is still on disk if saving fails.
        String previousXml = dto.getXml();
        
        try
        {
            // Parse the dto xml and load the node definition.
            XmlAdapter adapter = Utility.getAdapterFromString(dto.getXml(), node.getFactory());
            // Binds the node to an adapter built from the current XML. The XML saved below is
            // serialized from this adapter's document.
            adapter.initialize(node);
            
            // Add the parameter to the node.
            addParemeterToNode(node);

            // If there is any references, update the superstate nodes.
            for (IWatchPointDTO referenceDTO : nodeReferences)
            {
                // Only referencing definitions of type SuperState receive the new parameter here;
                // other references are handled by the optional refactoring in run.
                if (referenceDTO instanceof NodeDefinitionDTO)
                {
                    NodeDefinitionDTO nodeDTO = (NodeDefinitionDTO) referenceDTO;

                    if (nodeDTO.getType().equals(NodeDefinitionType.SuperState))
                    {
                        updateSuperstateNodeDefinition(nodeDTO, node, dto.getName());
                    }
                }
            }
            
            String xml = Utility.getXMLFromDocument(adapter.getNode().getOwnerDocument());
            dto.setXml(xml);
 
            INodeDefinitionService service = ServiceFactory.createFactory()
                    .createNodeDefinitionService();
            // Only a ServiceException is caught. In that case the DTO's XML is restored and the
            // error text is looked up by its service error code.
            service.updateNodeDefinitionInFileSystem(dto);
            parameterSaved = true;
        }
        catch (ServiceException e)
        {
            dto.setXml(previousXml);
            handleException(
                    ServiceErrors.getInstance().getProperty(e.getServiceErrorCode().getCode()), e);
        }
    }
    
    /**
     * Selection changed.
     * 
     * @param action
     *            Action.
     * @param selection
     *            Selection.
     */
    public void selectionChanged(IAction action, ISelection selection)
    {
        // The cast assumes a TreeSelection; only its first element is looked at, and non-DTO
        // elements leave dto unchanged.
        if (!selection.isEmpty())
        {
            Object element = ((TreeSelection) selection).getFirstElement();
            
            if (element instanceof NodeDefinitionDTO)
            {
                dto = (NodeDefinitionDTO) element;
            }
        }       
    }
}
