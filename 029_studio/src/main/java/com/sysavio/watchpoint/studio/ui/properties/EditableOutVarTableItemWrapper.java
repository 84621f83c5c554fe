package com.sysavio.watchpoint.studio.ui.properties;

import com.sysavio.watchpoint.studio.ui.model.IMessageContainer;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.util.Utility;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.jbpm.gd.jpdl.model.Variable;

/**
 * A table item wrapper that represents an editable table item representing
 * a variable which is a part of an outgoing message.
 */
public class EditableOutVarTableItemWrapper
    extends AbstractOutVariableWrapper {
    /** attachment access */
    private static final String ATTACHMENT_ACCESS = "attachment";
    
    /** a checkbox indicating whether or not the variable represents
     *  a constant value */
    private Button constantButton;
    /** the message container this table item belongs to */
    private IMessageContainer messageContainer;

    /**
     * Constructor
     * @param table the table into which the table item is added
     * @param variable the variable represented by this table item
     * @param messageContainer the message container of the variable
     */
    public EditableOutVarTableItemWrapper(Table table,
                                          Variable variable,
                                          IMessageContainer messageContainer) {
        super(table, variable);
        this.messageContainer = messageContainer;
        initializeConstantButton(table);
        initializeControls();
    }
    
    /**
     * @return a boolean indicating whether or not this table item is
     *     representing a constant variable
     */
    public boolean isConstant() {
        return constantButton.getSelection();
    }

    /**
     * @see FocusListener#focusLost(FocusEvent)
     */
    @Override
    public void focusLost(FocusEvent e) {
        if (e.widget == mappedNameText) {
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
            
            // A renamed constant is moved by clearing the old entry and storing the current value
            // under the new name.
            if (constantButton.getSelection()) {
                messageContainer.setConstantValue(variable.getMappedName(),
                                                  null);
                messageContainer.setConstantValue(mappedNameText.getText(),
                                                  super.valueText.getText());
            }
        } else if (e.widget == valueText && constantButton.getSelection()) {
            // Editing the value of a constant updates the stored constant at once, keyed by the
            // current mapped name.
            messageContainer.setConstantValue(getMappedName(),
                                              valueText.getText());
        }

        super.focusLost(e);
    }

    /**
     * @see SelectionListener#widgetSelected(SelectionEvent)
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
        if (e.widget == constantButton) {
            if (constantButton.getSelection()) {
                super.valueText.setEditable(true);
                // A constant cannot be an attachment, so the attachment box is cleared and locked
                // while constant is checked.
                super.attachmentButton.setSelection(false);
                super.attachmentButton.setEnabled(false);
                
                messageContainer.setConstantValue(getMappedName(),
                                                  super.valueText.getText());

                // A constant and a mapped variable are mutually exclusive in the message, so the
                // variable is removed; unchecking restores it and clears the constant.
                messageContainer.removeVariable(getMappedName());
            } else {
                super.valueText.setText("");
                super.valueText.setEditable(false);
                super.attachmentButton.setSelection(false);
                super.attachmentButton.setEnabled(true);
                
                messageContainer.setConstantValue(getMappedName(), null);
                messageContainer.addVariable(variable);
            }
        } else if (e.widget == attachmentButton) {
            // Only one attachment is allowed per message, so a second one is refused and the box
            // is unchecked again.
            if (attachmentButton.getSelection()
                    && messageContainer.hasAttachment()) {
                MessageDialog.openError(
                        Display.getCurrent().getActiveShell(),
                        "Error", "Message can only send one attachment.");
                attachmentButton.setSelection(false);
                return;
            }

            // The access string is updated before the action handler is refreshed, so the handler
            // sees the new attachment state.
            variable.setAccess(calculateAccessString());
            messageContainer.updateActionHandler();
            
            if (constantButton.getSelection()) {
                // Checking attachment also clears and disables constant; unchecking only
                // re-enables it.
                constantButton.setSelection(!attachmentButton.getSelection());
            }
            constantButton.setEnabled(!attachmentButton.getSelection());
        } else {
            super.widgetSelected(e);
        }
    }

    /**
     * @see DisposeListener#widgetDisposed(DisposeEvent)
     */
    @Override
    public void widgetDisposed(DisposeEvent e) {
        // The superclass disposes the shared widgets; the constant checkbox belongs to this
        // subclass and is released here.
        super.widgetDisposed(e);
        
        constantButton.removeSelectionListener(this);
        constantButton.removeFocusListener(this);
        constantButton.dispose();
    }

    /**
     * Initialize the controls to the necessary state
     */
    private void initializeControls() {
        super.mappedNameText.setEditable(true);
        boolean isConstant = constantButton.getSelection();
        // Attachments are offered only for outgoing messages and never for constants.
        super.attachmentButton.setEnabled(
                !isConstant
                && Utility.isOutgoingMessage(messageContainer.getUid()));
        super.valueText.setEditable(isConstant);
        if (isConstant) {
            super.valueText.setText(
                    messageContainer.getConstantValue(
                            super.variable.getMappedName()));
        }
    }

    /**
     * Initialize the constant button.
     * @param table the table the contains the controls for this table item
     */
    private void initializeConstantButton(Table table) {
        // Column 4 of the table holds the constant checkbox.
        constantButton = createButton(table, 4);
        constantButton.addSelectionListener(this);
        constantButton.addFocusListener(this);
        // The checkbox starts checked when the message has a constant value for this mapped name.
        constantButton.setSelection(messageContainer.getConstantValue(
                variable.getMappedName()) != null);
    }
    
    /**
     * @return a string containing the variable's access with the proper 
     * attachment section
     */
    private String calculateAccessString() {
        
        String access = variable.getAccess();
        if (access == null) {
            access = "";
        }
        if (attachmentButton.getSelection()) {
            // add it
            if (access.indexOf(ATTACHMENT_ACCESS) != -1) {
                return access;
            } else {
                if (access != null && access.length() > 0) {
                    // For example "read" becomes "read, attachment", while an empty access becomes
                    // just "attachment".
                    access += ", ";
                }
                access += ATTACHMENT_ACCESS;
                return access;
            }
        } else {
            // remove it
            int index = access.indexOf(", " + ATTACHMENT_ACCESS);
            if (index == -1) {
                // no separator precedes the attachment access
                return access.replace(ATTACHMENT_ACCESS, "");
            }
            return access.substring(0, index)
                    + access.substring(index + (", " + ATTACHMENT_ACCESS).length());
        }

    }
    
    /**
     * Returns whether or not the variable is already in the message (with
     * mapped name varName)
     * @param varName the variable's mapped name
     * @return a boolean indicating whether or not the variable is already in
     *     the message
     */
    private boolean hasVariable(String varName) {
        // The elements are cast to WPVariable and every mapped name is assumed non-null.
        for (Object outgoing : messageContainer.getOutgoingVariables()) {
            WPVariable variable = (WPVariable) outgoing;
            if (variable.getMappedName().equals(varName)) { return true; }
        }
        for (Object incoming : messageContainer.getIncomingVariables()) {
            WPVariable variable = (WPVariable) incoming;
            if (variable.getMappedName().equals(varName)) { return true; }
        }
        // Constants and composite keys also take up mapped names in the message.
        if (messageContainer.getConstantValue(varName) != null
                || messageContainer.getCompositeKey(varName) != null) { 
            return true;
        }
        return false;
    }

}
