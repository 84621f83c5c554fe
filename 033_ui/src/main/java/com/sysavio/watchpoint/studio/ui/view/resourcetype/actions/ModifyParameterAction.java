/*
 * Lets the user edit one parameter of a node definition stored as XML in a DTO; the parameter is
 * either a variable or a name/value constant. The target comes from selectionChanged or from one
 * of the run overloads. run parses the DTO's XML into a NodeDefinition and opens a modal dialog
 * filled from the parameter and from its "@param name :" entry in the node description. On OK,
 * modifyParameter applies the edits, each referencing superstate is updated, and the XML is
 * written back and saved. The fields variable, constant, nodeDefinitionDTO, dialog and varoldName
 * carry state between these steps, so buildDialog must run before modifyParameter.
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
import org.eclipse.swt.widgets.Display;
import org.jbpm.gd.common.model.SemanticElementFactory;
import org.jbpm.gd.common.xml.XmlAdapter;
import org.jbpm.gd.jpdl.model.Description;

public class ModifyParameterAction extends AbstractNodeDefinitionAction {

	/**
	 * At most one of variable and constant is non-null after a run overload or selectionChanged;
	 * that one chooses variable mode or constant mode.
	 */
	private WPVariable variable;
	private NameValuePair constant;
	private NodeDefinitionDTO nodeDefinitionDTO;
	/**
	 * Set by run and then read by modifyParameter and its helpers, including for superstate
	 * updates.
	 */
	protected ResourceTypeMessageDialog dialog;
	
	/**
	 * The old name of the variable, used in case the variable name gets changed.
	 */
	protected String varoldName;

	@Override
	public void run(IAction action) {
		// Uses whatever targets selectionChanged last stored.
		run();
	}
	
	public void run(WPVariable variable, NodeDefinitionDTO nodeDefinitionDTO) {
		this.variable = variable;
		this.constant = null;
		this.nodeDefinitionDTO = nodeDefinitionDTO;
		run();	
	}
	
	public void run(NameValuePair constant, NodeDefinitionDTO nodeDefinitionDTO) {
		this.constant = constant;
		this.variable = null;
		this.nodeDefinitionDTO = nodeDefinitionDTO;		
		run();
	}
	
	/**
	 * Besides filling the dialog, this sets varoldName, which setupConstant and setupDescription
	 * later use to find the entries to replace.
	 */
	protected ResourceTypeMessageDialog buildDialog(NodeDefinition node) {
		ResourceTypeMessageDialog dialog = new ResourceTypeMessageDialog(Display.getCurrent()
				.getActiveShell());

		dialog.initReferences(buildReferencesMap(nodeDefinitionDTO));
		
		dialog.setMessageName(nodeDefinitionDTO.getName());
		
		NameValuePair constantPair = null;
		if (variable != null) {
			WPVariable wpvar = (WPVariable) variable;
			varoldName = wpvar.getMappedName();
			dialog.setName(varoldName);
			dialog.setDatatype(wpvar.getType());
			// A null access gives false; any access string containing "read", such as
			// "read,write", marks the variable as outgoing.
			dialog.setOutgoing(wpvar.getAccess() != null && wpvar.getAccess().indexOf("read") > -1);
			
			// A non-empty composite key stored under the old name opens the dialog in
			// composite-key modify mode.
			String compositeKey = node.getCompositeKey(varoldName);
			
			if (compositeKey != null && compositeKey.length() > 0) {
				dialog.setComposite(true);
				dialog.setModifyCompKeyMode(true);				
			}
			dialog.setConstant(wpvar.getValue());
			if (node.getNodeType() == NodeDefinitionType.SuperState)
				dialog.setSuperstate(true);
			dialog.setModifyVariableMode(true);
		} 
		// The two branches are independent, so if both fields were set, the constant's name would
		// overwrite varoldName.
		if (constant != null) {
			constantPair = (NameValuePair) constant;
			varoldName = constantPair.getName();
			dialog.setName(constantPair.getName());
			dialog.setConstant(constantPair.getValue());
			dialog.setModifyConstantMode(true);
		}

		// set the "current" description (from the node definition) to the dialog
		NodeDefinition cloneNode = node;
		Description oldDescription = cloneNode.getDescription();
		String olddesc = oldDescription != null ? oldDescription.getDescription() : "";
		String matchVar = "@param " + varoldName +" :";
		int inx = olddesc.indexOf(matchVar);
		// Requires at least one character after the marker.
		if (inx >= 0 && olddesc.length() > inx + matchVar.length()) {
			// Skips the marker and one more character, the space after the colon. For "@param a :
			// x" the marker is 10 characters long at index 0, so the text taken starts at index
			// 11, giving "x".
			String subdesc = olddesc.substring(inx + matchVar.length() + 1);
			int subStringEndIndex = getEndIndex(subdesc);
			// An end index of -1 means no later marker was found, so the rest of the
			// description is taken. For example, with "@param a : x @param b : y", only "x " is
			// kept before trimming.
			olddesc = subdesc.substring(0, (subStringEndIndex >= 0 ? subStringEndIndex : subdesc.length()));
			dialog.setDescription(olddesc.trim());
		} else
			dialog.setDescription("");
			
		// Blocking makes open() return only after the dialog closes, so run can read its result.
		dialog.setBlockOnOpen(true);
		return dialog;
		
	}

	@Override
	protected void updateNodeInSuperstate(NodeDefinition nodeSuperstate) {
		modifyParameter(nodeSuperstate);
	}

	protected void modifyParameter(NodeDefinition nodeDef) {
		String name = dialog.getName();
		
		// The checks run in order: empty name, then ':' in the name, then a missing constant
		// value. Each shows an error and stops before anything changes.
		if (name != null && name.length() != 0) {
			if (name.contains(":")) {
				MessageDialog.openError(Display.getCurrent().getActiveShell(),"Error","Variable name can not contain ':' character.");
				return;
			}
			
			String cons = dialog.getConstant();
			
			if (dialog.getConsButtonSelection()) {
				if (cons == null || cons.length() == 0) {
					MessageDialog.openError(Display.getCurrent().getActiveShell(), "Error",
							"Constant value can not be empty.");
					return;
				}
			}
			
			SemanticElementFactory factory = nodeDef.getFactory();
			
			// A fresh variable is built through the node's factory; a null factory or a null
			// result ends the edit with an error.
			WPVariable var = factory == null ? null : (WPVariable)factory.createById("org.jbpm.gd.jpdl.variable"); 
			if (var == null) {
				MessageDialog.openError(Display.getCurrent().getActiveShell(),
						"Error","Modification ended since no factory can be found for the node definition.");
				return;
			}
			
			var.setMappedName(name);
			String datatype = dialog.getDatatype();
			var.setType(datatype);
			
			// An empty constant field leaves the new variable without a value.
			if (cons != null && !cons.isEmpty()) {
				var.setValue(cons);
			}
			if (dialog.isOutgoing())
				var.setAccess("read");
			else
				var.setAccess("write");
			
			// The constant or variable is replaced first, then the description entry.
			setupConstant(nodeDef, name, var);
			setupDescription(nodeDef, name);
			return;
		}
		MessageDialog.openError(Display.getCurrent().getActiveShell(),"Error","Variable name can not be empty.");
	}

	/**
	 * A null constant means variable mode. The old variable and its composite key are removed
	 * under varoldName, then exactly one of these is stored: a composite key, a constant value, or
	 * the new variable.
	 */
	private void setupConstant(NodeDefinition nodeDef, String name, WPVariable var) {
		NameValuePair constantValue = null;
		if (dialog.getConsButtonSelection()) {
			constantValue = new NameValuePair();
			constantValue.setName(dialog.getName());
			constantValue.setValue(dialog.getConstant());
		}
		if (constant == null) {
			((IMessageContainer)nodeDef.getNode()).removeCompositeKey(varoldName);
			((IMessageContainer)nodeDef.getNode()).removeVariable(varoldName);
			if (dialog.isComposite()) {
				nodeDef.setCompositeKey(name, name);
			} 
			else {
				if (constantValue != null) {
					// Setting the old name to null clears it before the entry is stored under the
					// possibly new name.
					nodeDef.setConstantValue(varoldName,null);
					nodeDef.setConstantValue(constantValue.getName(),constantValue.getValue());
				} else {
					// For a superstate the variable goes on the definition itself; otherwise it
					// goes on the underlying message container node.
					if (nodeDef.getNodeType() == NodeDefinitionType.SuperState) {
						nodeDef.removeVariable(varoldName);
						nodeDef.addVariable(var);
					} else {
						((IMessageContainer)nodeDef.getNode()).addVariable(var);
					}
				}
			}
		} else {
			// In constant mode nothing changes unless the constant button is still selected.
			if (constantValue != null) {
				nodeDef.setConstantValue(varoldName,null);
				nodeDef.setConstantValue(constantValue.getName(),constantValue.getValue());
			} 
		}
	}

	private void setupDescription(NodeDefinition nodeDef, String name) {
		String varDesc = dialog.getDescription();
		Description description = nodeDef.getDescription();
		String desc = description != null ? description.getDescription() : null;
		if (description == null || "".equals(description.getDescription()) ) {
			setNewNodeDefDescription (nodeDef, "@param " + name + " : " + varDesc);
		} else {
			// The description goes through parseDescription twice: first with the old name and
			// null, then with the new name and the dialog text. If the first pass leaves it empty,
			// a fresh entry is written instead.
			description.setDescription(parseDescription(desc,varoldName, null));
			if (description.getDescription() == null || "".equals(description.getDescription())) {			
				setNewNodeDefDescription (nodeDef, "@param " + name + " : " + varDesc);
			} else {
				description.setDescription(parseDescription(description.getDescription(),name, varDesc));
			}
		}
	}
	
	protected void run() {		
		// Without a selected DTO there is nothing to edit.
		if (nodeDefinitionDTO == null)
			return;
		NodeDefinition nodeDefParsed = null;
		try {
			nodeDefParsed = SemanticElementUtil.createNodeDefinition(nodeDefinitionDTO.getXml());
			nodeDefParsed.setId(nodeDefinitionDTO.getId());
		} catch (Exception e) {
			// A parse failure is reported, and no dialog is shown.
			handleException("Error creating Node Definition from NodeDefinitionDTO xml", e);
			return;
		}
		// Referencing nodes are collected before the dialog opens, and the superstate loop below
		// uses them.
		nodeReferences = checkNodeInUse(nodeDefParsed);
		
		dialog = buildDialog(nodeDefParsed);
		int response = dialog.open();
		
		// 0 is the JFace OK return code; any other result discards the edits.
		if (response == 0) {
			NodeDefinition nodeDef = nodeDefParsed != null ? (NodeDefinition)nodeDefParsed : null;
			try {
				// adapter.getNode() below supplies the document that is written back, so the
				// adapter is bound to nodeDef before the edits.
				XmlAdapter adapter = Utility.getAdapterFromString(nodeDefinitionDTO.getXml(), nodeDef.getFactory());
				adapter.initialize(nodeDef);
				modifyParameter(nodeDef);
				
				// Only references that are superstate node definitions are updated here.
				for (IWatchPointDTO referenceDTO: nodeReferences) {

					if (referenceDTO instanceof NodeDefinitionDTO) {
						NodeDefinitionDTO nodeDTO = (NodeDefinitionDTO)referenceDTO;
						
						if (nodeDTO.getType().equals(NodeDefinitionType.SuperState)) {
							updateSuperstateNodeDefinition(nodeDTO, nodeDef, nodeDefinitionDTO.getName());
						}
						
					}
					
				}

				String xml = Utility.getXMLFromDocument(adapter.getNode().getOwnerDocument());
				nodeDefinitionDTO.setXml(xml);
				INodeDefinitionService service = ServiceFactory.createFactory().createNodeDefinitionService();
				service.updateNodeDefinitionInFileSystem(nodeDefinitionDTO);				
				// Refactoring errors are reported after the definition has already been saved.
				if (dialog.getUpdateReferences()) {
					try {
						TemplateNodesRefactoring refactor = new TemplateNodesRefactoring();
						refactor.refactorMessageNodes(dialog.getAffectedMessages(), nodeDefinitionDTO, nodeDefinitionDTO.getName());
					} catch (InvocationTargetException e) {
						handleException("Error refactoring the message nodes", e);
					} catch (InterruptedException e) {
						handleException("Error refactoring the message nodes", e);
					}
				}
			} catch (ServiceException e) {
				// The service error code is mapped to a message text before it is shown.
				Utility.handleException(
						ServiceErrors.getInstance().getProperty(e.getServiceErrorCode().getCode()), e);
			} 
		}
	}
	
	@Override
	public void selectionChanged(IAction action, ISelection selection) {

		// An empty selection leaves the stored targets unchanged.
		if (!selection.isEmpty()) {
			TreePath[] paths = ((TreeSelection)selection).getPaths();
			// Only the first selected path is used; its third segment is taken as the owning node
			// definition DTO.
			TreePath path = (paths != null) ? paths[0] : null;
			
			if (path != null) {
				nodeDefinitionDTO = (NodeDefinitionDTO) path.getSegment(2);
			}
			Object element = ((TreeSelection) selection).getFirstElement();			
			// Selecting one kind clears the other, so only one mode applies.
			if (element instanceof WPVariable) {
				variable = (WPVariable) element;
				constant = null;
			}
			if (element instanceof NameValuePair) {
				constant = (NameValuePair) element;
				variable = null;
			}
		}
	}

}
