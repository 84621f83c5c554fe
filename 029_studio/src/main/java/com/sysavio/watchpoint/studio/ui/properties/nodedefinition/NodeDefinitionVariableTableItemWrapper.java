/*
 * Builds one editable table row for a message variable: a name combo in column 2, an attachment
 * checkbox in column 3, a type combo in column 4 and a composite-key checkbox in column 5, created
 * by the constructor in that order. Widget selections write straight back into the wrapped
 * Variable, setting its type, its name (keeping a matching composite key entry in step) or its
 * access string. The checkboxes start from lookups across the message container's node elements,
 * and the row's editors are released with their listeners when the row is disposed.
 */
package com.sysavio.watchpoint.studio.ui.properties.nodedefinition;

import com.sysavio.watchpoint.studio.ui.editor.NodeDefinitionEditor;
import com.sysavio.watchpoint.studio.ui.editor.WatchPointTemplateEditor;
import com.sysavio.watchpoint.studio.ui.model.IMessageContainer;
import com.sysavio.watchpoint.studio.ui.model.IMessageNodeContainer;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
import com.sysavio.watchpoint.studio.ui.properties.AbstractVariableTableItemWrapper;
import com.sysavio.watchpoint.studio.ui.properties.DataType;
import com.sysavio.watchpoint.studio.ui.util.Utility;

import java.util.Iterator;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.jbpm.gd.jpdl.model.Controller;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;
import org.jbpm.gd.jpdl.model.StartState;
import org.jbpm.gd.jpdl.model.Variable;

public class NodeDefinitionVariableTableItemWrapper extends AbstractVariableTableItemWrapper {

	private Button keyButton;
	private Button attachmentButton;
	private CCombo typeCombo;
	private CCombo processNameCombo;
	private IMessageNodeContainer messageNodeContainer;
	private AbstractPropertySection parentPropertySection;
	/**
	 * When true, the mapped name is shown with a trailing " *" and the name combo offers no blank
	 * entry.
	 */
	private boolean required = false;	
	
	public NodeDefinitionVariableTableItemWrapper(AbstractPropertySection parentSection, Table table, Variable variable, IMessageNodeContainer messageNodeContainer) {	
		// The short form builds a row that is not required.
		this(parentSection, table, variable, messageNodeContainer, false);				
	}

	public NodeDefinitionVariableTableItemWrapper(AbstractPropertySection parentSection, Table table, Variable variable, 
			IMessageNodeContainer messageNodeContainer, boolean required) {	
		super(table, variable);				
		parentPropertySection = parentSection;
		this.messageNodeContainer = messageNodeContainer;
		this.required = required;
		// Mapped names can only be edited when the properties belong to a NodeDefinitionEditor.
		mappedNameText
				.setEditable(parentPropertySection.getPart() instanceof NodeDefinitionEditor);						
		// Column 2 first gets the variable's name as plain text, or an empty string when it has
		// none; initializeProcessNameCombo then creates its combo for the same column index.
		tableItem.setText(2, getName());
		
		initializeProcessNameCombo(table);
		initializeAttachmentButton(table);
		initializeTypeCombo(table);
		initializeKeyButton(table);
	}
	
	@Override
	public void widgetDisposed(DisposeEvent e) {	
		super.widgetDisposed(e);
		tableItem.removeDisposeListener(this);		
		
		attachmentButton.removeSelectionListener(this);
		attachmentButton.dispose();
		typeCombo.removeSelectionListener(this);		
		typeCombo.dispose();	
		
		// The key button and name combo are checked for null and for prior disposal before being
		// released.
		if (keyButton != null) {
			keyButton.removeSelectionListener(this);
			if (!keyButton.isDisposed()) {
				keyButton.dispose();
			}			
		}
		if (processNameCombo != null && !processNameCombo.isDisposed()) {
			processNameCombo.removeSelectionListener(this);
			processNameCombo.removeFocusListener(this);
			processNameCombo.dispose();
		}
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {		
		if (e.widget == typeCombo) {
			variable.setType(typeCombo.getText());
		} else if (e.widget == processNameCombo) {										
			// Composite keys are stored under the mapped name; if this variable already has one,
			// it is pointed at the newly chosen name before the variable is renamed, so the key
			// keeps following the variable.
			if (messageNodeContainer.getCompositeKey(variable.getMappedName()) != null) {
				messageNodeContainer.setCompositeKey(variable.getMappedName(), processNameCombo.getText());
			}
			variable.setName(processNameCombo.getText());
		}

		// Toggling either checkbox rebuilds the whole access string from both buttons' current
		// state instead of editing the old value.
		if (e.widget == keyButton || e.widget == attachmentButton) {
			variable.setAccess(calculateAccessString());
		}
	}
	
	private String getName() {
		return variable.getName() == null ? "" : variable.getName(); //$NON-NLS-1$
	}
	
	@Override
	protected String getMappedName() {		
		String mappedName = super.getMappedName();
		if (mappedName != null && mappedName.trim().length() > 0) {
			// For a required row with mapped name "orderId" the text becomes "orderId *"; null or
			// blank names are returned unchanged.
			if (required) {
				mappedName += " *";
			}
		}
	    return mappedName;
	}
	
	/**
	 * Starts from "read,write," and appends a token for each checked box: neither checked gives
	 * "read,write", key only gives "read,write, compositeKey", attachment only gives
	 * "read,write,attachment", and both give "read,write, compositeKey,attachment".
	 */
	private String calculateAccessString() {		
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("read,write,"); //$NON-NLS-1$		
		if (keyButton.getSelection()) {
			stringBuffer.append(" compositeKey,"); //$NON-NLS-1$
		}
		if (attachmentButton.getSelection()) {
			stringBuffer.append("attachment "); //$NON-NLS-1$
		}		
		// drop the trailing separator
		return stringBuffer.substring(0, stringBuffer.length() - 1);					
	}
	
	private void initializeAttachmentButton(Table table) {
		attachmentButton = createButton(table, 3);
		attachmentButton.addSelectionListener(this);
		// Starts from whether any node element of the container marks this mapped name as an
		// attachment; the button is disabled, so it only reflects that state.
		attachmentButton.setSelection(isAttachment(variable.getMappedName()));
		attachmentButton.setEnabled(false);
		attachmentButton.pack();
	}
	
	private void initializeKeyButton(Table table) {
		keyButton = createButton(table, 5);
		keyButton.addSelectionListener(this);
		// Starts from whether this mapped name is a composite key anywhere in the container, and
		// is likewise disabled.
		keyButton.setSelection(isCompositeKey(variable.getMappedName()));
		keyButton.setEnabled(false);
		keyButton.pack();
	}
	
	private void initializeTypeCombo(Table table) {
		typeCombo = createCombo(table, 4);
		typeCombo.addSelectionListener(this);
		// Inside a WatchPointTemplateEditor the type is shown read-only; elsewhere the combo lists
		// every DataType value.
		if (!(parentPropertySection.getPart() instanceof WatchPointTemplateEditor)) {
			for (int i = 0; i < DataType.values().length; i++) {
				typeCombo.add(DataType.values()[i].toString());				
			}
		} else {
			typeCombo.setEnabled(false);
		}
		// A stored type is shown even when it is not among the listed items.
		if (variable.getType() != null) {
			typeCombo.setText(variable.getType());
		}
		typeCombo.pack();		
	}

	private void initializeProcessNameCombo(Table table) {
		processNameCombo = createCombo(table, 2);			
		processNameCombo.addSelectionListener(this);
		processNameCombo.addFocusListener(this);
		NodeElementContainer container = Utility.getNodeElementContainer(parentPropertySection.getPart());
		// Within a node definition the name cannot be chosen here; otherwise the combo is filled
		// from the template's start task variables.
		if (container instanceof NodeDefinition) {
			processNameCombo.setEnabled(false);
		} else {		
			fillVariableCombo();												
		}
		// If filling left the text empty, the variable's current name is shown so an existing
		// mapping stays visible.
		if (processNameCombo.getText().equals("") && variable.getName() != null) { //$NON-NLS-1$
			processNameCombo.setText(variable.getName());		
		}
	}
	
	private void fillVariableCombo() {
		// Reached only when the container is not a NodeDefinition; the cast then requires it to be
		// a WorkflowTemplate.
		WorkflowTemplate template = (WorkflowTemplate)Utility.getNodeElementContainer(parentPropertySection.getPart());
		// Optional rows get a leading blank item so the mapping can be cleared; required rows
		// cannot be unmapped this way.
		if (!required) {
			processNameCombo.add(""); //$NON-NLS-1$
		}								
		StartState start = template.getStartState();
		if (start != null && start.getTask() != null) {
			Controller controller = start.getTask().getController();
			String currentType = variable.getType();
			for (Variable element : controller.getVariables()) {
				WPVariable var = (WPVariable)element;
				if (var.getName() != null) {
					// Only start-task variables whose type equals this variable's type are
					// offered, unless this variable has no type yet, in which case every named
					// variable is.
					if (currentType == null || currentType.equals("") || currentType.equals(var.getType())) {
						processNameCombo.add(var.getName());
					}
				}
			}
		}			
	}
	
	/**
	 * Checks two ways: for message node children the composite key values are compared with the
	 * name, for message containers the key names themselves; the first match returns true.
	 */
	private boolean isCompositeKey(String variableName) {
		NodeElement[] nodeElements = ((NodeElementContainer) messageNodeContainer).getNodeElements();
		Iterator<String> iterator;
		String mappedName;
		for (NodeElement element : nodeElements) {			
			if (element instanceof IMessageNodeContainer) {
				iterator = ((IMessageNodeContainer)element).getCompositeKeys().keySet().iterator();
				while (iterator.hasNext()) {
					mappedName = iterator.next();
					if (((IMessageNodeContainer)element).getCompositeKey(mappedName).equals(variableName)) {
						return true;
					}
				}
			} else if (element instanceof IMessageContainer) {
				iterator = ((IMessageContainer)element).getCompositeKeys().keySet().iterator();
				while (iterator.hasNext()) {
					mappedName = iterator.next();
					if (variableName.equals(mappedName)) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Matches by variable name in message node children and by mapped name among message
	 * containers' outgoing variables; returns false when nothing matches or there are no children.
	 */
	private boolean isAttachment(String variableName) {
		NodeElement[] nodeElements = ((NodeElementContainer) messageNodeContainer).getNodeElements();
		for (NodeElement element : nodeElements) {			
			if (element instanceof IMessageNodeContainer) {				
				for (WPVariable var : ((IMessageNodeContainer)element).getVariables()) {
					if (var.isAttachment() && var.getName() != null && var.getName().equals(variableName)) {
						return true;
					}
				}
			} else if (element instanceof IMessageContainer) {				
				for (WPVariable wpVariable : ((IMessageContainer)element).getOutgoingVariables()) {					
					if (wpVariable.isAttachment() && wpVariable.getMappedName() != null && wpVariable.getMappedName().equals(variableName)) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
