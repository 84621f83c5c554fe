package com.sysavio.watchpoint.studio.ui.properties;

import com.sysavio.watchpoint.studio.ui.model.WPVariable;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Table;
import org.jbpm.gd.jpdl.model.Variable;

/**
 * Table row for an incoming variable: adds a checkbox in column 3 and a read-only variable combo
 * in column 2 to the mapped-name cell of the base wrapper; both start disabled.
 */
public abstract class AbstractInVariableWrapper extends AbstractVariableTableItemWrapper {
	
	protected Button compositeButton;
	protected CCombo variableCombo;

	public AbstractInVariableWrapper(Table table, Variable variable) {
		super(table, variable);
		
		this.initializeCompositeButton(table);
		this.initializeVariableCombo(table);
	}

	/**
	 * Builds a fresh WPVariable whose mapped name is the given name; its own name stays unset, so
	 * the combo starts empty.
	 */
	public AbstractInVariableWrapper(Table table, String name){
		super(table, new WPVariable());
		this.variable.setMappedName(name);
		this.initializeCompositeButton(table);
		this.initializeVariableCombo(table);
	}

	public void widgetDisposed(DisposeEvent e) {
		super.widgetDisposed(e);
		
		// The combo is only disposed when the checkbox was still live; if the checkbox is already
		// gone or null, the combo keeps its listeners.
		if(this.compositeButton != null && !this.compositeButton.isDisposed()) {
			this.compositeButton.removeSelectionListener(this);
			this.compositeButton.removeFocusListener(this);
			
			this.compositeButton.dispose();
		
			if(this.variableCombo != null && !this.variableCombo.isDisposed()) {
				this.variableCombo.removeSelectionListener(this);
				this.variableCombo.removeFocusListener(this);
				
				this.variableCombo.dispose();
			}
		}
	}
	
	/**
	 * Creates a Button under fourth column. The Button is used to indicate whether
	 * the incoming variable is a list
	 * @param table - The table under which the Button should be created.
	 */
	private void initializeCompositeButton(Table table) {
		this.compositeButton = this.createButton(table, 3);
		this.compositeButton.addSelectionListener(this);
		this.compositeButton.addFocusListener(this);
		this.compositeButton.setEnabled(false);
		this.compositeButton.pack();
	}

	/**
	 * Creates a combo box for third column. The Combo contains names of local variables in
	 * a parent process. One of Combo values should be used as a value of incoming variable.
	 * @param table - The table, under which the combo box should be located.
	 */
	private void initializeVariableCombo(Table table) {
		this.variableCombo = this.createCombo(table, 2);
		this.variableCombo.addSelectionListener(this);
		this.variableCombo.addFocusListener(this);
		this.variableCombo.setEnabled(false);
		
		// Fills the combo from the variable name only if nothing is shown yet; a null name leaves
		// it empty.
		if(this.variableCombo.getText().equals("") && this.variable.getName() != null)
			this.variableCombo.setText(this.variable.getName());
		
	}
}
