package com.sysavio.watchpoint.studio.ui.properties;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.ui.model.IMessageNodeContainer;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.util.Utility;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.jbpm.gd.jpdl.model.NodeElementContainer;
import org.jbpm.gd.jpdl.model.Variable;

/**
 * A table item wrapper that represents a variable which is not modifiable,
 * but can be toggled between a composite key and a normal variable.
 */
public class InVariableTableItemWrapper
extends AbstractInVariableWrapper {
    /** the property section that owns this table item */
    private AbstractPropertySection parentPropertySection;
    /** the message node container this table item belongs to */
    private IMessageNodeContainer messageNodeContainer;
    
    /**
     * Constructor
     * @param parentSection the parent section that owns this table item
     * @param table the table into which the table item is added
     * @param variable the variable represented by this table item
     * @param messageContainer the variable's message container
     */
    public InVariableTableItemWrapper(
            AbstractPropertySection parentSection,
            Table table,
            Variable variable,
            IMessageNodeContainer messageContainer) {
        super(table, variable);
        this.parentPropertySection = parentSection;
        this.messageNodeContainer = messageContainer;
        
        // The composite checkbox reflects whether a key exists for this mapped name.
        compositeButton.setSelection(messageNodeContainer.getCompositeKey(
                super.variable.getMappedName()) != null);

        // the variable combo is only enabled for super states
        NodeElementContainer container =
            Utility.getNodeElementContainer(parentSection.getPart());
        // Variables can be chosen only when the container is a super-state node definition; for
        // anything else the combo stays disabled and empty.
        boolean enabled = container instanceof NodeDefinition
            && ((NodeDefinition) container).getNodeType().equals(
                    NodeDefinitionType.SuperState);
        variableCombo.setEnabled(enabled);
        
        if (enabled) { fillVariableCombo(); }
    }
    
    /**
     * Constructor
     * @param parentSection the parent section that owns this table item
     * @param table the table into which the table item is added
     * @param variableName the name of the variable
     * @param messageContainer the variable's message container
     */
    public InVariableTableItemWrapper(AbstractPropertySection parentSection,
            Table table,
            String variableName,
            IMessageNodeContainer messageContainer) {
        // This constructor represents a variable known only by name, so a fresh WPVariable is made
        // and given that mapped name.
        super(table, new WPVariable());
        this.parentPropertySection = parentSection;
        this.variable.setMappedName(variableName);
        this.messageNodeContainer = messageContainer;
        
        compositeButton.setSelection(messageNodeContainer.getCompositeKey(
                super.variable.getMappedName()) != null);

        // the variable combo is only enabled for super states
        NodeElementContainer container =
            Utility.getNodeElementContainer(parentSection.getPart());
        boolean enabled = container instanceof NodeDefinition
            && ((NodeDefinition) container).getNodeType().equals(
                    NodeDefinitionType.SuperState);
        variableCombo.setEnabled(enabled);
        
        if (enabled) {
            // For a super state, the value stored under the composite key is the chosen variable's
            // name, so it becomes the initial selection.
            variable.setName(messageNodeContainer.getCompositeKey(variableName));
            fillVariableCombo();
        }
    }
    
    /**
     * @see SelectionListener#widgetSelected(SelectionEvent)
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
        if (e.widget == variableCombo) {
            // set the variable name to be variableCombo's text
            variable.setName(variableCombo.getText());
            
            // When this row is a composite key, the chosen variable is also stored as the key's
            // value under the mapped name.
            if (compositeButton.getSelection()) {
                messageNodeContainer.setCompositeKey(variable.getMappedName(),
                        variableCombo.getText());
            }
        }
    }

    /**
     * @see FocusListener#focusLost(FocusEvent)
     */
    @Override
    public void focusLost(FocusEvent e) {
        // Focus loss on the combo is handled here, not in the superclass, so the superclass never
        // sees combo events.
        if (e.widget == variableCombo) {
            // set the variable name to be variableCombo's name
            setVariableName(variableCombo.getText());
        } else {
            super.focusLost(e);
        }
    }
    
    /**
     * Fill the variable combo with choices.
     */
    private void fillVariableCombo() {
        // The cast holds because this is only called when the container was checked to be a
        // super-state node definition.
        NodeDefinition nodeDefinition = (NodeDefinition) Utility.getNodeElementContainer(
                parentPropertySection.getPart());
        
        // index counts only the items actually added, since null mapped names are skipped, so it
        // matches the combo's item positions.
        int index = 0;
        for (Variable nodeVariable : nodeDefinition.getVariables()) {
            // this value can be null
            if (nodeVariable.getMappedName() == null) { continue; }
            
            variableCombo.add(nodeVariable.getMappedName());
            
            // this variable is the selection
            if (variable.getName() != null
                    && variable.getName().equals(nodeVariable.getMappedName())) {
                variableCombo.select(index);
            }
            
            index++;
        }
    }
    
    /**
     * Sets the name of the variable.
     * @param varName the variable name
     */
    private void setVariableName(String varName) {
        // Blank or null names are ignored, so clearing the combo never erases the variable's name.
        if (varName == null || varName.trim().equals("")) {
            // don't set name of the variable
            return;
        }
        
        // first time we have set it, set the mapped name to be
        // the regular name
        if (variable.getMappedName() == null
                || variable.getMappedName().equals("")) {
            variable.setMappedName(variable.getName());
        }
        
        // set the variable name
        variable.setName(varName);
    }
}
