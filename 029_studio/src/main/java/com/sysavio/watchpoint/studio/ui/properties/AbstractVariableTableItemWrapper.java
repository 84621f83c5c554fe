package com.sysavio.watchpoint.studio.ui.properties;

import com.sysavio.watchpoint.studio.ui.model.WPVariable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.jbpm.gd.jpdl.model.Variable;

/**
 * Ties one WPVariable to one TableItem and its cell editors. The item's data points back to this
 * wrapper, and disposing the item disposes the editors.
 */
public abstract class AbstractVariableTableItemWrapper implements
		DisposeListener, SelectionListener, FocusListener
{

	protected TableItem tableItem;
	// Mapped name object
	protected Text mappedNameText;
	// This wrapper's variable object
	protected WPVariable variable;
	
	public AbstractVariableTableItemWrapper(Table table, Variable variable) {
		// Unchecked cast: the variable must be a WPVariable, or this throws ClassCastException.
		this.variable = (WPVariable)variable;
		// The table item must exist before any editor, since createText and the others attach to
		// this.tableItem.
		this.initializeTableItem(table);
		this.initializeMappedNameText(table);
	}
	
	public void focusLost(FocusEvent e) {
		// Changes are written only while the text is editable; it starts read-only, so focus loss
		// alone does not overwrite the mapped name.
		if(e.widget == this.mappedNameText && this.mappedNameText.getEditable()) {
			this.variable.setMappedName(this.mappedNameText.getText());
			this.applyMappedName();
		}
		
		this.cancelEditing();
	}
	
	public void focusGained(FocusEvent e){
		
	}
	
	public void widgetDefaultSelected(SelectionEvent e) {
		
	}
	
	public void widgetSelected(SelectionEvent e) {
		
	}
	
	public void widgetDisposed(DisposeEvent e) {
		if(this.mappedNameText != null && !this.mappedNameText.isDisposed()) {
			this.mappedNameText.removeSelectionListener(this);
			this.mappedNameText.removeFocusListener(this);
			
			this.mappedNameText.dispose();
		}
	}
	
	public TableItem getTableItem() {
		return this.tableItem;
	}
	
	public Variable getVariable() {
		return this.variable;
	}
	
	/**
	 * Only column 1, the mapped name, is editable here; other columns are ignored.
	 */
	public void editCell(int column) {
		if(column == 1)
			this.editMappedName();
	}
	
	/**
	 * Creates and initializes table item which is used to display the data of
	 * outgoing variable that is represented by the current object of avariable wrapper. 
	 * @param table - The table under which the new table item should be created.
	 */
	protected void initializeTableItem(Table table) {
		this.tableItem = new TableItem(table, SWT.NULL);
		this.tableItem.addDisposeListener(this);
		this.tableItem.setData(this);
	}

	/**
	 * Creates and initializes text box that is used to display and edit the mapped name of
	 * outgoing variable
	 * @param table - The table under which the new table item should be created.
	 */
	protected void initializeMappedNameText(Table table) {
		this.mappedNameText = this.createText(table, 1);
		this.mappedNameText.addSelectionListener(this);
		this.mappedNameText.addFocusListener(this);

		this.mappedNameText.setText(this.getMappedName());
		this.mappedNameText.setEditable(false);
		this.mappedNameText.pack();
	}

	/**
	 * Creates a table editor with Button attached. Returns a ready
	 * Button object.
	 * @param table - Table for editor to be attached
	 * @param index - Under this column the editor should be located
	 * @return Button object
	 */
	protected Button createButton(Table table, int index) {
		TableEditor checkboxEditor = new TableEditor(table);
		Button result = new Button(table, SWT.CHECK);
		result.pack();
		disposeWithRow(checkboxEditor);

		// The editor's minimum width matches the packed checkbox so it is not squeezed inside the
		// cell.
		checkboxEditor.minimumWidth = result.getSize().x;
		checkboxEditor.horizontalAlignment = SWT.CENTER;
		
		checkboxEditor.setEditor(result, this.tableItem, index);
		
		return result;
	}
	
	/**
	 * Creates a table editor with text box attached. Returns a Text object
	 * which can be edited
	 * @param table - Table for editor to be attached
	 * @param index - Under this column the editor should be located
	 * @return Text object
	 */
	protected Text createText(Table table, int index) {
		TableEditor textEditor = new TableEditor(table);
		Text result = new Text(table, SWT.NONE);
		result.pack();
		disposeWithRow(textEditor);

		textEditor.horizontalAlignment = SWT.LEFT;
		textEditor.grabHorizontal = true;
		
		textEditor.setEditor(result, this.tableItem, index);
		
		return result;
	}
	
	/**
	 * Creates a table editor with a read-only combo box attached
	 * @param table - Table that holds TableEditor
	 * @param index - Control's column in the row
	 * @return The created combo box object.
	 */
	protected CCombo createCombo(Table table, int index) {
		TableEditor textEditor = new TableEditor(table);
		CCombo result = new CCombo(table, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
		result.pack();
		disposeWithRow(textEditor);
	
		textEditor.horizontalAlignment = SWT.LEFT;
		textEditor.grabHorizontal = true;
		
		textEditor.setEditor(result, this.tableItem, index);

		return result;
	}
	
	/**
	 * Disposes the table editor with this row, so its listeners on the table go with the row.
	 */
	private void disposeWithRow(final TableEditor editor) {
		this.tableItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				editor.dispose();
			}
		});
	}
	
	/**
	 * Makes table cell, where the mapped name should be edited, editable.
	 */
	protected void editMappedName() {
		this.mappedNameText.setVisible(true);
		// Reloads the text from the model before showing it, dropping any earlier unsaved typing.
		this.mappedNameText.setText(this.getMappedName());
		this.mappedNameText.setFocus();
		this.mappedNameText.selectAll();
	}
	
	/**
	 * Makes the cell of mapped name not editable. Applies the changes.
	 */
	protected void cancelEditing() {
		
		this.applyMappedName();
	}
	
	/**
	 * Applies changes to mapped name. Made to fill cell from mapped name field,
	 * if it has been updated while the cell was in edit.
	 */
	protected void applyMappedName() {
		// Safe to call after disposal; it then does nothing.
		if(this.mappedNameText == null || this.mappedNameText.isDisposed())
			return;
		
		this.mappedNameText.setVisible(false);
		// The cell text shows the resolved mapped name, which falls back to the variable name.
		this.tableItem.setText(1, this.getMappedName());
	}

	/**
	 * Returns the mapped name if it is non-empty, otherwise the name, otherwise "". Never returns
	 * null.
	 */
	protected String getMappedName() {
		// Check, whether this variable is mapped to other name
		if(this.variable.getMappedName() != null && !this.variable.getMappedName().equals(""))
			return this.variable.getMappedName();
		else
			return (this.variable.getName() == null ? "" : this.variable.getName());
	}

}
