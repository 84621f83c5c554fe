/*
 * Binds one row of a variable table to a jPDL Variable by laying checkbox buttons, combos and text
 * editors over the row's cells and writing each edit straight back into the variable. The
 * constructor picks one of two layouts from the table's column count. With eight columns, the name
 * is typed into a text field and the flags are key, show-in-UI and reporting role. Otherwise, the
 * name is picked from the start-state task's variables and the flags are read and write. All
 * checkbox states are folded into one access string, and widgetDisposed tears down whichever
 * editors were created.
 */
package com.sysavio.watchpoint.studio.ui.properties;

import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
import com.sysavio.watchpoint.studio.ui.util.Utility;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.jbpm.gd.jpdl.model.Controller;
import org.jbpm.gd.jpdl.model.StartState;
import org.jbpm.gd.jpdl.model.Variable;

public class WPVariableTableItemWrapper extends AbstractVariableTableItemWrapper implements DisposeListener,
		SelectionListener {

	/**
	 * Key, show-in-UI and reporting-role buttons exist only with eight columns, and read and write
	 * buttons only otherwise; the unused ones stay null, which is why widgetDisposed checks them.
	 */
	private Button keyButton;

	private Button requiredButton;

	private Button showInUIButton;

	private Button reportingRoleButton;

	private Button readButton;

	private Button writeButton;

	private CCombo typeCombo;

	private CCombo processNameCombo;

	/**
	 * Name editor used only with eight columns; editCell and applyName test it for null to tell
	 * the two layouts apart.
	 */
	private Text processNameText;

	private Table table;

	private AbstractPropertySection parentPropertySection;

	/**
	 * Column 2 holds the name, and columns 3 and 4 hold the required flag and the type, in both
	 * layouts; columns 5 and up hold each layout's own flags. Example: eight columns gives key at
	 * 5, show-in-UI at 6 and reporting role at 7, while any other count gives read at 5 and write
	 * at 6.
	 */
	public WPVariableTableItemWrapper(AbstractPropertySection parentSection, Table table, Variable variable) {
		super(table, variable);

		parentPropertySection = parentSection;

		mappedNameText.setEditable(true);

		this.table = table;
		tableItem.setText(2, getName());

		if (table.getColumnCount() == 8) {
			initializeNameText(table);
			initializeRequiredButton(table);
			initializeTypeCombo(table);
			initializeKeyButton(table);
			initializeShowInUIButton(table);
			initializeReportingRoleButton(table);
		}
		else {
			initializeProcessNameCombo(table);
			initializeRequiredButton(table);
			initializeTypeCombo(table);
			initializeReadButton(table);
			initializeWriteButton(table);
		}
	}

	@Override
	public void widgetDisposed(DisposeEvent e) {
		super.widgetDisposed(e);
		tableItem.removeDisposeListener(this);
		// The required and type editors are created in both layouts, so they need no null check
		// here.
		requiredButton.removeSelectionListener(this);
		requiredButton.dispose();
		typeCombo.removeSelectionListener(this);
		typeCombo.dispose();

		if (keyButton != null) {
			keyButton.removeSelectionListener(this);
			if (!keyButton.isDisposed())
				keyButton.dispose();
		}

		if (showInUIButton != null) {
			showInUIButton.removeSelectionListener(this);
			if (!showInUIButton.isDisposed())
				showInUIButton.dispose();
		}

		if (reportingRoleButton != null) {
			reportingRoleButton.removeSelectionListener(this);
			if (!reportingRoleButton.isDisposed())
				reportingRoleButton.dispose();
		}

		if (readButton != null) {
			readButton.removeSelectionListener(this);
			if (!readButton.isDisposed())
				readButton.dispose();
		}

		if (writeButton != null) {
			writeButton.removeSelectionListener(this);
			if (!writeButton.isDisposed())
				writeButton.dispose();
		}

		if (processNameCombo != null && !processNameCombo.isDisposed()) {
			processNameCombo.removeSelectionListener(this);
			processNameCombo.removeFocusListener(this);
			processNameCombo.dispose();
		}

		if (processNameText != null && !processNameText.isDisposed()) {
			processNameText.removeSelectionListener(this);
			processNameText.removeFocusListener(this);
			processNameText.dispose();
		}
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (e.widget == keyButton || e.widget == requiredButton || e.widget == showInUIButton
				|| e.widget == reportingRoleButton || e.widget == readButton || e.widget == writeButton)
			variable.setAccess(calculateAccessString());
		else if (e.widget == typeCombo)
			variable.setType(typeCombo.getText());
		else if (e.widget == processNameCombo) {
			variable.setName(processNameCombo.getText());
			applyName();
		}
	}

	@Override
	public void focusLost(FocusEvent e) {
		if (e.widget == processNameText) {
			variable.setName(processNameText.getText());
			applyName();
		}
		else if (e.widget == mappedNameText) {
			variable.setMappedName(mappedNameText.getText());
			applyMappedName();
		}
	}

	@Override
	public void editCell(int column) {
		super.editCell(column);
		if (column == 2 && processNameText != null)
			editName();
	}

	@Override
	protected void cancelEditing() {
		applyMappedName();
		applyName();
	}

	private String getName() {
		return variable.getName() == null ? "" : variable.getName();
	}

	/**
	 * Builds a comma-separated list from the checkbox states, and with eight columns read and
	 * write are always granted. Example: eight columns with only key checked gives
	 * "read,write,woKey,", trimmed to "read,write,woKey"; adding required gives
	 * "read,write,woKey,required ", trimmed to "read,write,woKey,required".
	 */
	private String calculateAccessString() {
		StringBuffer stringBuffer = new StringBuffer();
		if (table.getColumnCount() == 8) {
			stringBuffer.append("read,write,");
			if (keyButton.getSelection())
				stringBuffer.append("woKey,");
			if (showInUIButton.getSelection())
				stringBuffer.append("showInUI,");
			if (reportingRoleButton.getSelection())
				stringBuffer.append("reportingRole,");
		}
		else {
			if (readButton.getSelection())
				stringBuffer.append("read,");
			if (writeButton.getSelection())
				stringBuffer.append("write,");
		}
		if (requiredButton.getSelection())
			stringBuffer.append("required ");
		// Only the non-eight-column layout with nothing checked reaches here, and returning early
		// avoids substring with an end index of -1, which would throw.
		if (stringBuffer.length() == 0)
			return "";
		// drop the trailing separator
		return stringBuffer.substring(0, stringBuffer.length() - 1);
	}

	/**
	 * Shared by combo selection, focus loss and cancelling: it hides the name text editor if one
	 * exists and shows the model's name in column 2, or an empty string when the name is null.
	 */
	protected void applyName() {
		if (processNameText != null)
			processNameText.setVisible(false);

		tableItem.setText(2, getName());
	}

	private void initializeNameText(Table table) {
		processNameText = createText(table, 2);
		processNameText.addSelectionListener(this);
		processNameText.addFocusListener(this);
		processNameText.setText(getName());
		processNameText.pack();
	}

	private void initializeRequiredButton(Table table) {
		requiredButton = createButton(table, 3);
		requiredButton.addSelectionListener(this);
		requiredButton.setSelection(variable.isRequired());
		requiredButton.pack();
	}

	private void initializeKeyButton(Table table) {
		keyButton = createButton(table, 5);
		keyButton.addSelectionListener(this);
		keyButton.setSelection(variable.isWOKey());
		keyButton.pack();
	}

	private void initializeShowInUIButton(Table table) {
		showInUIButton = createButton(table, 6);
		showInUIButton.addSelectionListener(this);
		showInUIButton.setSelection(variable.isUIVariable());
		showInUIButton.pack();
	}

	private void initializeReportingRoleButton(Table table) {
		reportingRoleButton = createButton(table, 7);
		reportingRoleButton.addSelectionListener(this);
		reportingRoleButton.setSelection(variable.hasReportingRole());
		reportingRoleButton.pack();
	}

	private void initializeReadButton(Table table) {
		readButton = createButton(table, 5);
		readButton.addSelectionListener(this);
		readButton.setSelection(variable.isReadable());
		readButton.pack();
	}

	private void initializeWriteButton(Table table) {
		writeButton = createButton(table, 6);
		writeButton.addSelectionListener(this);
		writeButton.setSelection(variable.isWritable());
		writeButton.pack();
	}

	private void initializeTypeCombo(Table table) {
		typeCombo = createCombo(table, 4);
		typeCombo.addSelectionListener(this);

		// A missing or empty type is replaced in the model itself with the string type, so merely
		// building the row can change the variable.
		if (variable.getType() == null || variable.getType().equals(""))
			variable.setType(DataType.STRING.toString());

		for (int i = 0; i < DataType.values().length; i++) {
			String type = DataType.values()[i].toString();
			typeCombo.add(type);
		}

		typeCombo.setText(variable.getType());
		typeCombo.pack();
	}

	private void initializeProcessNameCombo(Table table) {
		processNameCombo = createCombo(table, 2);
		processNameCombo.addSelectionListener(this);
		processNameCombo.addFocusListener(this);
		fillVariableCombo();

		// When the variable's name is not among the start-state task's variables, no entry gets
		// selected, so the name is put into the combo's text directly.
		if (processNameCombo.getText().equals("") && variable.getName() != null)
			processNameCombo.setText(variable.getName());
	}

	private void editName() {
		mappedNameText.setVisible(false);
		processNameText.setVisible(true);
		processNameText.setText(getName());
		processNameText.selectAll();
		processNameText.setFocus();
	}

	/**
	 * Lists the names of the variables on the start state's task controller and selects the one
	 * equal to this variable's name.
	 */
	private void fillVariableCombo() {
		WorkflowTemplate template = (WorkflowTemplate) Utility.getNodeElementContainer(parentPropertySection.getPart());
		StartState startState = template.getStartState();
		// With no start state or no task, the combo is left empty.
		if (startState == null || startState.getTask() == null)
			return;

		Controller controller = startState.getTask().getController();

		int index = 0;
		for (Variable var : controller.getVariables()) {
			if (var.getName() != null) {
				processNameCombo.add(var.getName());
				if (variable.getName() != null && variable.getName().equals(var.getName()))
					processNameCombo.select(index);
				// The index advances only for names actually added, so it stays aligned with combo
				// positions. Example: names a, null, b give combo entries 0 and 1 for a and b.
				index++;
			}
		}
	}

}
