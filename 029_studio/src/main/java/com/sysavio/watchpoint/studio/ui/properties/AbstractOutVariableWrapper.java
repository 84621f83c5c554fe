package com.sysavio.watchpoint.studio.ui.properties;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.jbpm.gd.jpdl.model.Variable;

/**
 * Table row for an outgoing variable: read-only value text in column 3, a disabled attachment
 * checkbox in column 2, plus the mapped-name cell. The combo is not created here; subclasses must
 * create it.
 */
public abstract class AbstractOutVariableWrapper
	extends AbstractVariableTableItemWrapper
{
	protected Button attachmentButton;
	protected CCombo variableCombo;
	protected Text valueText;

	public AbstractOutVariableWrapper(Table table, Variable variable) {
		super(table, variable);
		this.initializeValueText(table);
		this.initializeAttachmentButton(table);
	}

	public void widgetSelected(SelectionEvent e) {
		if(e.widget == this.variableCombo) {
			this.setVariableName(this.variableCombo.getText());
		}
	}
	
	public void widgetDefaultSelected(SelectionEvent e) {
		super.widgetDefaultSelected(e);
		
		if(e.widget == this.variableCombo) {
			this.setVariableName(this.variableCombo.getText());
		}
	}

	/**
	 * Any focus loss other than the combo's, including the value text's, goes to the base handler,
	 * which also hides the mapped-name editor.
	 */
	public void focusLost(FocusEvent e) {
		// The user clicks the editable text widget, or a selection in combo box
		// the actual variable name will be stored in the variable object only after
		// the deselection from that edited widget
		
		if(e.widget == this.variableCombo) {
			this.setVariableName(this.variableCombo.getText());
		}
		else {
			super.focusLost(e);
		}
		
	}
	
	/**
	 * The button and text are disposed without a null check, so both must exist by now; the combo
	 * may be absent.
	 */
	public void widgetDisposed(DisposeEvent e) {
		super.widgetDisposed(e);
		this.attachmentButton.removeSelectionListener(this);
		this.attachmentButton.removeFocusListener(this);
		this.attachmentButton.dispose();
		this.valueText.removeSelectionListener(this);
		this.valueText.removeFocusListener(this);
		this.valueText.dispose();
		
		if(this.variableCombo != null && !this.variableCombo.isDisposed()) {
			this.variableCombo.removeSelectionListener(this);
			this.variableCombo.removeFocusListener(this);
			
			this.variableCombo.dispose();
		}
	}
	
	/**
	 * Creates a text box, under fourth column. It is used for displaying the
	 * value of outgoing variable which corresponds to the given table item
	 * @param table - The table under which to create new text object.
	 */
	private void initializeValueText(Table table) {
		this.valueText = this.createText(table, 3);
		this.valueText.addSelectionListener(this);
		this.valueText.addFocusListener(this);
		this.valueText.setEditable(false);
	}

	/**
	 * Creates a Button under third column. The Button is used to indicate whether
	 * the outgoing variable is a document or not. The type might not be changed by
	 * the user manually.
	 * @param table - The table under which the Button should be created.
	 */
	private void initializeAttachmentButton(Table table) {
		this.attachmentButton = this.createButton(table, 2);
		this.attachmentButton.addSelectionListener(this);
		this.attachmentButton.addFocusListener(this);
		this.attachmentButton.setSelection(this.variable.isAttachment());
		this.attachmentButton.setEnabled(false);
	}

	/**
	 * Sets the actual variable's name, which should be used as a value of outgoing variable.
	 * NOTE: If the user has chosen another variable, which is used as a value
	 * of outgoing variable, then the current name should be moved to Mapped Name.
	 * @param varName - The name of the variable to be used as a value of text field
	 */
	private void setVariableName(String varName) {
		// Blank or whitespace-only input is ignored, so the current name is kept.
		if(varName == null || varName.trim().equals(""))
			return;
		
		// If the current name would be overrun by the selected name, then we must save
		// the the current name in the Mapped Name field
		if(this.variable.getMappedName() == null || this.variable.getMappedName().equals(""))
			this.variable.setMappedName(this.variable.getName());
		
		this.variable.setName(varName);
	}

}
