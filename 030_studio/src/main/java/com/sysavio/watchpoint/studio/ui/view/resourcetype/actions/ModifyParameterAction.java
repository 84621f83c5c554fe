/*
 * Edits an existing parameter of a node definition: a variable, a composite key or a constant. The
 * target comes either from selectionChanged or from the run overloads that set it directly. run()
 * parses the definition's XML, collects its references and opens a dialog that buildDialog fills
 * with the current values. modifyParameter then removes the entry stored under the old name and
 * adds the edited one, and the same change is applied to referencing superstate definitions. After
 * that the XML is written back and saved, and affected message nodes are optionally refactored.
 * buildDialog sets dialog and varoldName before modifyParameter reads them.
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
import com.sysavio.watchpoint.studio.ui.util.NameValuePair;
import com.sysavio.watchpoint.studio.ui.util.ServiceErrors;
import com.sysavio.watchpoint.studio.ui.util.Utility;
import com.sysavio.watchpoint.studio.ui.view.ResourceTypeMessageDialog;
import com.sysavio.watchpoint.studio.util.SemanticElementUtil;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.jbpm.gd.common.model.SemanticElementFactory;
import org.jbpm.gd.common.xml.XmlAdapter;
import org.jbpm.gd.jpdl.model.Description;

/**
 * Class ModifyParameterAction
 * 
 */
public class ModifyParameterAction extends AbstractNodeDefinitionAction
{
    // Parameters for modify.
    private WPVariable variable;
    /**
     * Constant being edited. The run overloads and selectionChanged keep at most one of variable
     * and constant non-null, and modifyParameter branches on whether this field is set.
     */
    private NameValuePair constant;
    /**
     * Definition that owns the parameter. For tree selections it is taken from the selection path
     * rather than from the selected element.
     */
    private NodeDefinitionDTO nodeDefinitionDTO;
    protected ResourceTypeMessageDialog dialog;
    /**
     * Parameter name before editing, set by buildDialog. modifyParameter uses it to remove the old
     * entries and the old description text, so a rename leaves no leftover.
     */
    protected String varoldName;
    
    /**
     * Run the modify parameter action.
     * 
     * @param action
     *            Action.
     */
    public void run(IAction action)
    {
        // Uses whatever selectionChanged stored last.
        run();
    }
    
    /**
     * Run the modify parameter action for a variable.
     * 
     * @param variable
     *            Variable.
     * @param nodeDefinitionDTO
     *            NodeDef DTO.
     */
    public void run(WPVariable variable, NodeDefinitionDTO nodeDefinitionDTO)
    {
        this.variable = variable;
        // Cleared so a constant from an earlier call cannot switch the dialog into constant mode.
        this.constant = null;
        this.nodeDefinitionDTO = nodeDefinitionDTO;
        
        // Modify parameter run.
        run();
    }
    
    /**
     * Run the modify parameter action for a constant.
     * 
     * @param constant
     *            Constant.
     * @param nodeDefinitionDTO
     *            NodeDef DTO.
     */
    public void run(NameValuePair constant, NodeDefinitionDTO nodeDefinitionDTO)
    {
        this.constant = constant;
        // Cleared so buildDialog fills the dialog only from the constant.
        this.variable = null;
        this.nodeDefinitionDTO = nodeDefinitionDTO;
        
        // Constants modify parameter run.
        run();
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
        dialog.initReferences(buildReferencesMap(nodeDefinitionDTO));
        dialog.setMessageName(nodeDefinitionDTO.getName());

        // Check if the selected object is a variable or a constant and get its value.
        NameValuePair nvvar = null;
        
        if (variable != null)
        {
            WPVariable wpvar = variable;
            // Captured before the dialog can change the name.
            varoldName = wpvar.getMappedName();

            dialog.setName(wpvar.getMappedName());
            dialog.setDatatype(wpvar.getType());
            dialog.setConstant(wpvar.getValue());
            
            // Any access string containing "read" counts as outgoing, mirroring
            // AddParameterAction, which writes "read" for outgoing parameters.
            if ((wpvar.getAccess() != null) && (wpvar.getAccess().indexOf("read") > -1))
            {
                dialog.setOutgoing(true);
            }
            else
            {
                dialog.setOutgoing(false);
            }
            
            // A composite key stored under the old name puts the dialog into composite modify
            // mode.
            String compositeKey = node.getCompositeKey(varoldName);
            
            if ((compositeKey != null) && (compositeKey.length() > 0))
            {
                dialog.setComposite(true);
                dialog.setModifyCompKeyMode(true);
            }
            
            if (node.getNodeType() == NodeDefinitionType.SuperState)
            {
                dialog.setSuperstate(true);
            }
            
            dialog.setModifyVariableMode(true);
        }
        if (constant != null)
        {
            nvvar = constant;
            varoldName = nvvar.getName();
            dialog.setName(nvvar.getName());
            dialog.setConstant(nvvar.getValue());
            dialog.setModifyConstantMode(true);
        }

        // Set the old description on dialog.
        NodeDefinition clonenode = node;
        Description olddescription = clonenode.getDescription();
        // A missing description is treated as empty text, so the search below simply finds
        // nothing.
        String olddesc = ((olddescription != null) ? olddescription.getDescription() : "");

        String matchVar = "@param " + varoldName + " :";
        int inx = olddesc.indexOf(matchVar);
        
        // Requires at least one character after the match, because the substring skips one more
        // character (the space after the colon). Example: with "@param id : Customer id @param
        // name : Name" and old name "id", the match has length 11, the text from index 12 is
        // "Customer id @param name : Name", and cutting at the next '@' gives "Customer id".
        if ((inx >= 0) && (olddesc.length() > (inx + (matchVar.length()))))
        {
            String subdesc = olddesc.substring((inx + matchVar.length()) + 1);
            int index = subdesc.indexOf("@");
            // An '@' at position 0 means the description of this parameter is empty.
            olddesc = subdesc.substring(0, ((index >= 0) ? index : subdesc.length()));
            dialog.setDescription(olddesc.trim());
        }
        else
        {
            dialog.setDescription("");
        }
        
        dialog.setBlockOnOpen(true);
        
        return dialog;
    }
    
    /**
     * Update node in superstate.
     * 
     * @param nodeSuperstate
     *            Superstate node.
     */
    protected void updateNodeInSuperstate(NodeDefinition nodeSuperstate)
    {
        modifyParameter(nodeSuperstate);
    }
    
    /**
     * Modify parameter.
     * 
     * @param nodeDef
     *            Node definition object.
     */
    protected void modifyParameter(NodeDefinition nodeDef)
    {
        // Get the data from the dialog.
        String name = dialog.getName();
        
        // Same checks as in AddParameterAction, but they run after the dialog has closed.
        // Returning leaves the node unchanged, and run still goes on to serialize and save it.
        if ((name == null) || (name.length() == 0))
        {
            MessageDialog.openError(Display.getCurrent().getActiveShell(), "Error",
                    "Variable name can not be empty.");
            return;
        }
        
        // Check name.
        if (name.contains(":"))
        {
            MessageDialog.openError(Display.getCurrent().getActiveShell(), "Error",
                    "Variable name can not contain ':' character.");
            return;
        }
        
        // Check constants.
        String cons = dialog.getConstant();
        
        if (dialog.getConsButtonSelection())
        {            
            if ((cons == null) || (cons.length() == 0))
            {
                MessageDialog.openError(Display.getCurrent().getActiveShell(), "Error",
                        "Constant value can not be empty.");
                return;
            }
        }
        
        SemanticElementFactory factory = nodeDef.getFactory();
        // A fresh variable is built from the dialog values; it replaces the old one rather than
        // editing it in place.
        WPVariable var = ((factory == null) ? null : (WPVariable) factory
                .createById("org.jbpm.gd.jpdl.variable"));
        var.setMappedName(name);
        String varDesc = dialog.getDescription();
        String datatype = dialog.getDatatype();
        var.setType(datatype);

        // A value is stored on the variable only when a constant text was entered.
        if ((cons != null) && !cons.isEmpty())
        {
            var.setValue(cons);
        }
        
        if (dialog.isOutgoing())
        {
            var.setAccess("read");
        }
        else
        {
            var.setAccess("write");
        }
        
        // This local shadows the field: it is built from the dialog only when the constant option
        // is selected, while this.constant tells whether a constant was being edited.
        NameValuePair constant = null;
        
        if (dialog.getConsButtonSelection())
        {
            constant = new NameValuePair();
            constant.setName(dialog.getName());
            constant.setValue(dialog.getConstant());
        }
        
        Description description = nodeDef.getDescription();
        String desc = ((description != null) ? description.getDescription() : null);
        
        // When a variable or composite key is being edited, both entries under the old name are
        // removed first, and then exactly one new entry is added according to the dialog.
        if (this.constant == null)
        {
            ((IMessageContainer) nodeDef.getNode()).removeCompositeKey(varoldName);
            ((IMessageContainer) nodeDef.getNode()).removeVariable(varoldName);
            
            if (dialog.isComposite())
            {
                nodeDef.setCompositeKey(name, name);
            }
            else
            {
                if (constant != null)
                {
                    // Switching to a constant sets the old name's constant to null before storing
                    // the new name and value pair.
                    nodeDef.setConstantValue(varoldName, null);
                    nodeDef.setConstantValue(constant.getName(), constant.getValue());
                }
                else
                {
                    // Superstate definitions take the variable through the node definition itself;
                    // other kinds take it through their message container.
                    if (nodeDef.getNodeType() == NodeDefinitionType.SuperState)
                    {
                        nodeDef.removeVariable(varoldName);
                        nodeDef.addVariable(var);
                    }
                    else
                        ((IMessageContainer) nodeDef.getNode()).addVariable(var);
                }
            }
        }
        else
        {

            // When a constant is being edited, the node changes only if the constant option is
            // still selected; otherwise only the description below is touched.
            if (constant != null)
            {
                nodeDef.setConstantValue(varoldName, null);
                nodeDef.setConstantValue(constant.getName(), constant.getValue());
            }
        }
        
        // With no description, or an empty one, a new description holding only this parameter is
        // created and the method ends.
        if (description == null || "".equals(description.getDescription())) // no description
        {
            setNewNodeDefDescription(nodeDef, "@param " + name + " : " + varDesc);
            return;
        }
        else
        {
            // parseDescription is called with the old name and no text, then again with the new
            // name and text. If the first pass leaves nothing, a fresh description is created
            // instead.
            description.setDescription(parseDescription(desc, varoldName, null));
        }
        
        if ((description.getDescription() != null) && !"".equals(description.getDescription())) // then
                                                                                                // it
                                                                                                // is
                                                                                                // already
                                                                                                // updated
        {
            description.setDescription(parseDescription(description.getDescription(), name,
                    varDesc));
        }
        else
        {
            setNewNodeDefDescription(nodeDef, "@param " + name + " : " + varDesc);
        }
    }
    
    /**
     * Run for modify parameter.
     */
    protected void run()
    {
        // Nothing has been selected or passed in.
        if (nodeDefinitionDTO == null)
        {
            return;
        }
        
        // Create the node object used in the dialog from the dto xml.
        Object nodeDefParsed = null;
        NodeDefinition nodeDefP = null;
        
        try
        {
            nodeDefP = SemanticElementUtil.createNodeDefinition(nodeDefinitionDTO.getXml());
            nodeDefP.setId(nodeDefinitionDTO.getId());
        }
        catch (Exception e)
        {
            // Without a parsed node there is nothing to show or modify.
            handleException("Error creating Node Definition from NodeDefinitionDTO xml", e);
            return;
        }
        
        // Get which nodes are referencing this node definition.
        nodeReferences = checkNodeInUse(nodeDefP);
        
        // Build the dialog.
        dialog = buildDialog(nodeDefP);

        // Open the dialog.
        if (dialog.open() != Window.OK)
        {
            return;
        }
        
        nodeDefParsed = nodeDefP;
        NodeDefinition nodeDef = ((nodeDefParsed != null) ? (NodeDefinition) nodeDefParsed : null);
        
        try
        {
            // Parse the dto xml and load the node definition.
            XmlAdapter adapter = Utility.getAdapterFromString(nodeDefinitionDTO.getXml(),
                    nodeDef.getFactory());
            // Ties the parsed node to an adapter over the same XML; the saved XML is serialized
            // from this adapter's document after the changes.
            adapter.initialize(nodeDef);
            
            // Modify the parameter on the node.
            modifyParameter(nodeDef);

            // If there is any references, update the superstate nodes.
            for (IWatchPointDTO referenceDTO : nodeReferences)
            {
                if (referenceDTO instanceof NodeDefinitionDTO)
                {
                    NodeDefinitionDTO nodeDTO = (NodeDefinitionDTO) referenceDTO;

                    if (nodeDTO.getType().equals(NodeDefinitionType.SuperState))
                    {
                        // Each referencing superstate definition receives the same change, through
                        // updateNodeInSuperstate and modifyParameter.
                        updateSuperstateNodeDefinition(nodeDTO, nodeDef, nodeDefinitionDTO.getName());
                    }
                }
            }
             
            String xml = Utility.getXMLFromDocument(adapter.getNode().getOwnerDocument());
            nodeDefinitionDTO.setXml(xml);

            INodeDefinitionService service = ServiceFactory.createFactory()
                    .createNodeDefinitionService();
            // Refactoring sits inside the try, so it runs only when the save did not throw. No
            // earlier XML is restored here.
            service.updateNodeDefinitionInFileSystem(nodeDefinitionDTO);
            
            // If the user wants to refactor the nodes that are using this message.
            if (dialog.getUpdateReferences())
            {
                try
                {
                    TemplateNodesRefactoring templateRefactoring = new TemplateNodesRefactoring();
                    
                    // Refactor the message nodes references.
                    templateRefactoring.refactorMessageNodes(dialog.getAffectedMessages(),
                            nodeDefinitionDTO, nodeDefinitionDTO.getName());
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
        catch (ServiceException e)
        {
            // The message shown is looked up from the service error code.
            Utility.handleException(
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
        if (!selection.isEmpty())
        {
            TreePath path = null;
            // Only the first path is used when several items are selected.
            TreePath[] paths = ((TreeSelection) selection).getPaths();
            
            if (paths != null)
            {
                path = paths[0];
            }
            
            if (path != null)
            {
                // Segment 2 of the path is taken as the owning definition. The cast assumes the
                // tree shows definitions at that depth.
                nodeDefinitionDTO = (NodeDefinitionDTO) path.getSegment(2);
            }
            
            Object element = ((TreeSelection) selection).getFirstElement();
            
            // Selecting a variable clears any constant, so only one edit mode applies.
            if (element instanceof WPVariable)
            {
                variable = (WPVariable) element;
                constant = null;
            }
            // Selecting one kind clears the other, so only one mode applies.
            if (element instanceof NameValuePair)
            {
                constant = (NameValuePair) element;
                variable = null;
            }
        }
    }
}
