package com.sysavio.watchpoint.studio.ui.properties;

import com.sysavio.watchpoint.studio.ui.model.IMessageContainer;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.jbpm.gd.jpdl.model.Variable;

/**
 * A wrapper class that represents an editable table item.
 */
public class EditableInVarTableItemWrapper
extends AbstractInVariableWrapper {
    /** the message container associated with this table item */
    private IMessageContainer messageContainer;
    
    /**
     * Constructor
     * @param table the table in which the item will be stored
     * @param variable the variable to be represented by the table item
     * @param messageContainer the message container of the variable
     */
    public EditableInVarTableItemWrapper(Table table,
            Variable variable,
            IMessageContainer messageContainer) {
        // The superclass builds the row widgets, which must exist before initializeControls
        // touches them.
        super(table, variable);
        this.messageContainer = messageContainer;
        
        initializeControls();
    }
    
    /**
     * Returns whether or not this table item is a composite key
     * @return a boolean indicating whether or not this table item is a
     *     composite key
     */
    public boolean isCompositeKey() {
        return compositeButton.getSelection();
    }
    
    /**
     * @see SelectionListener#widgetSelected(SelectionEvent)
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
        if (e.widget == super.compositeButton) {
            if (compositeButton.getSelection()) {
                // An empty string marks a composite key with no value yet; null removes it, as in
                // the else branch.
                messageContainer.setCompositeKey(getMappedName(), "");
                // a composite key cannot have a mapped
                // variable as well
                messageContainer.removeVariable(getMappedName());
            } else {
                messageContainer.setCompositeKey(getMappedName(), null);
                
                // a composite key cannot have a mapped
                // variable as well
                messageContainer.addVariable(variable);
            }
        } else {
            super.widgetSelected(e);
        }
    }
    
    /**
     * @see FocusListener#focusLost(FocusEvent)
     */
    @Override
    public void focusLost(FocusEvent e) {
        if (e.widget == mappedNameText) {
            // An unchanged name is allowed; a name already used by a variable, constant or
            // composite key is rejected and the old name restored.
            if (!mappedNameText.getText().equals(variable.getMappedName())
                    && hasVariable(mappedNameText.getText())) {
                MessageDialog.openError(
                        Display.getCurrent().getActiveShell(),
                        "Error",
                        "This message already contains a variable "
                        + mappedNameText.getText() + ".");
                mappedNameText.setText(variable.getMappedName());
                return;
            }
            
            // A renamed composite key is moved by clearing the old entry and then adding the new
            // one, which must happen before the superclass stores the new mapped name.
            if (compositeButton.getSelection()) {
                messageContainer.setCompositeKey(
                        variable.getMappedName(), null);
                messageContainer.setCompositeKey(
                        mappedNameText.getText(), "");
            }
        }
        
        super.focusLost(e);
    }
    
    /**
     * Initialize the controls to the necessary state
     */
    private void initializeControls() {
        super.compositeButton.setEnabled(true);
        super.mappedNameText.setEditable(true);

        // The checkbox reflects whether the message has a composite key for this mapped name, with
        // any non-null value counting.
        super.compositeButton.setSelection(messageContainer.getCompositeKey(
                super.variable.getMappedName()) != null);
    }
    
    /**
     * Returns whether or not the variable is already in the message (with
     * mapped name varName)
     * @param varName the variable's mapped name
     * @return a boolean indicating whether or not the variable is already in
     *     the message
     */
    private boolean hasVariable(String varName) {
        // The elements are cast to WPVariable and every mapped name is assumed non-null; a null
        // name would throw here.
        for (Object outgoing : messageContainer.getOutgoingVariables()) {
            WPVariable variable = (WPVariable) outgoing;
            if (variable.getMappedName().equals(varName)) {
                return true;
            }
        }
        for (Object incoming : messageContainer.getIncomingVariables()) {
            WPVariable variable = (WPVariable) incoming;
            if (variable.getMappedName().equals(varName)) {
                return true;
            }
        }
        // Constants and composite keys share the mapped-name space with variables, so they also
        // count as taken.
        if (messageContainer.getConstantValue(varName) != null
                || messageContainer.getCompositeKey(varName) != null) {
            return true;
        }
        return false;
    }
}
