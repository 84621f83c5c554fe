package com.sysavio.watchpoint.studio.ui.properties;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.util.Utility;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.jbpm.gd.jpdl.model.NodeElementContainer;
import org.jbpm.gd.jpdl.model.Variable;

/**
 * Wrapper class around each of the SWT TableItem components
 * that let users configure outbound variables. This object also
 * handles the wrapping of constant outbound variables.
 *
 */
public class OutVariableTableItemWrapper extends AbstractOutVariableWrapper {
    /**
     * Constant variables have no mapping to choose, so their combo stays disabled and empty.
     */
    private boolean isConstant = false;
    private AbstractPropertySection parentPropertySection;
    /**
     * Constructor that initializes this object data and creates SWT widgets needed
     * to configure the given outbound variable.
     * @param parentSection Property section that holds the parent of this TableItem.
     * @param table Table to which this wrapper's control components will be configured.
     * @param variable Variable which represents the binding
     * between outbound variable and local process variable
     */
    public OutVariableTableItemWrapper(AbstractPropertySection parentSection,
                                       Table table, Variable variable) {
        super(table, variable);
        parentPropertySection = parentSection;
        initializeVariableCombo(table);
        // The attachment button is disabled for both plain and constant variables.
        super.attachmentButton.setEnabled(false);
    }
    
    /**
     * Constructor that initializes this object data and creates SWT widgets needed
     * to configure a constant outbound variable.
     * @param parentSection Property section that holds the parent of this TableItem.
     * @param table Table to which this wrapper's control components will be configured.
     * @param name Name of the constant outbound variable.
     * @param value Value of the constant outbound variable.
     */
    public OutVariableTableItemWrapper(AbstractPropertySection parentSection,
                                       Table table, String name, String value) {
        super(table, new WPVariable());
        parentPropertySection = parentSection;
        // The name is set before initializeVariableCombo runs, and isConstant is set there too,
        // because that method reads both.
        variable.setName(name);
        isConstant = true;
        initializeVariableCombo(table);
        super.attachmentButton.setEnabled(false);
        // The constant's value is shown in the value text field after the base class creates it.
        super.valueText.setText(value);
    }
    
    /**
     * Dispose any resources used by this instance.
     */
    @Override
    public void widgetDisposed(DisposeEvent e) {
        super.widgetDisposed(e);
        // The value text field is also unhooked and disposed here, after the base class cleanup,
        // and only if it still exists.
        if (valueText != null && !valueText.isDisposed()) {
            valueText.removeSelectionListener(this);
            valueText.removeFocusListener(this);
            valueText.dispose();
        }
    }
    
    /**
     * Initializes the variable combo of this table item.
     * Note: The variable combo is only enabled and filled for non-constant variables
     * when the containing node definition is a super state. In that case the
     * contents of the variable combo will be the mapped variables of that node definition.
     * @param table Table that represents the wrapped Table holding this table item,
     * where a TableCursor will be configured with the combo to be initialized.
     */
    private void initializeVariableCombo(Table table) {
        variableCombo = createCombo(table, SWT.DROP_DOWN);
        variableCombo.addSelectionListener(this);
        variableCombo.addFocusListener(this);
        NodeElementContainer container = Utility
                .getNodeElementContainer(parentPropertySection.getPart());
        // The combo is enabled only for non-constant variables inside a NodeDefinition container
        // of type SuperState; every other case leaves it disabled and empty.
        boolean enabled = (!isConstant && container instanceof NodeDefinition 
                && ((NodeDefinition) container).getNodeType()
                                .equals(NodeDefinitionType.SuperState)) 
                                ? true : false;
        variableCombo.setEnabled(enabled);
        if (enabled) {
            fillVariableCombo();
        }
        // The current name is shown only in an enabled combo, so a disabled combo stays blank.
        if (variable.getName() != null && variableCombo.isEnabled()) {
            variableCombo.setText(variable.getName());
        }
        
    }

    /**
     * Fills the variable combo with the mapped names of the variables of the
     * containing node definition whose type matches this variable's type.
     */
    private void fillVariableCombo() {
        // This cast is safe only because it is called just when enabled is true, which already
        // checked the container type.
        NodeDefinition nodeDefinition = (NodeDefinition) Utility
                .getNodeElementContainer(parentPropertySection.getPart());
        for (Variable var : nodeDefinition.getVariables()) {
            // Variables with no mapped name are skipped, since only mapped names can be chosen.
            if (var.getMappedName() == null) {
                continue;
            }
            // A variable with no type accepts every mapped variable; a typed one accepts only
            // mapped variables of the same type.
            if (variable.getType() != null 
                    && !variable.getType().equals(
                            ((WPVariable) var).getType())) {
                continue;
            }
            variableCombo.add(var.getMappedName());
        }
    }
}
