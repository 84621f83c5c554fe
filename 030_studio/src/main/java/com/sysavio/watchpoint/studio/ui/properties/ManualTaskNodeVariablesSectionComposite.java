/*
 * Shows a manual task node's variables in a table with Add and Remove buttons beside it, and edits
 * them through the base class's controller helpers. Every change goes through the controller of
 * the first task. After each change, refresh rebuilds the table from node.getVariables() and
 * resets the button states. Add asks for a name in a dialog and creates a String variable with
 * read and write access, and Remove drops the variables of the selected rows.
 */
package com.sysavio.watchpoint.studio.ui.properties;

import com.sysavio.watchpoint.studio.ui.model.ManualTaskNode;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;

/**
 * The variables a manual task shows to the user: their name, type and access (read, write,
 * required). Variables are added by name (of type String, read and write) and removed from the
 * list.
 */
public class ManualTaskNodeVariablesSectionComposite extends AbstractTaskVariablesComposite {

	private final Button addButton;

	private final Button removeButton;

	public ManualTaskNodeVariablesSectionComposite(Composite parent, TabbedPropertySheetWidgetFactory widgetFactory) {
		super(parent, widgetFactory);
		createTable(SWT.SINGLE, "Name", "Type", "Access");
		// The button column takes the second grid cell, to the right of the table.
		Composite buttons = widgetFactory.createComposite(composite);
		buttons.setLayout(new GridLayout(1, true));
		buttons.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		addButton = widgetFactory.createButton(buttons, "Add...", SWT.PUSH);
		addButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		addButton.addListener(SWT.Selection, e -> add());
		removeButton = widgetFactory.createButton(buttons, "Remove", SWT.PUSH);
		removeButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		removeButton.addListener(SWT.Selection, e -> remove());
		// Selection changes re-evaluate the button states so Remove follows the selection.
		table.addListener(SWT.Selection, e -> updateButtons());
		updateButtons();
	}

	public void setInput(ManualTaskNode node, IProject project) {
		this.node = node;
		this.project = project;
		refresh();
	}

	private void refresh() {
		table.removeAll();
		if (node != null) {
			for (WPVariable variable : node.getVariables()) {
				TableItem item = new TableItem(table, SWT.NONE);
				item.setText(new String[] { nonNull(variable.getMappedName()), nonNull(variable.getType()),
						nonNull(variable.getAccess()) });
				item.setData(variable);
			}
		}
		updateButtons();
	}

	private void updateButtons() {
		addButton.setEnabled(node != null);
		// Remove needs both a node and a selected row; Add needs only a node.
		removeButton.setEnabled(node != null && table.getSelectionCount() > 0);
	}

	private void add() {
		// Rejects blank names and names already mapped on the node, comparing trimmed text; for
		// example " x " is refused when a variable mapped as "x" exists.
		IInputValidator validator = text -> text.trim().length() == 0 ? "Enter a name"
				: findVariable(text.trim()) != null ? text.trim() + " is already a variable of the task" : null;
		InputDialog dialog = new InputDialog(table.getShell(), "Add Variable", "Name of the variable:", "", validator);
		if (dialog.open() != Window.OK) {
			return;
		}
		String name = dialog.getValue().trim();
		WPVariable variable = newVariable();
		variable.setName(name);
		// Name and mapped name are set to the same trimmed text, which is what findVariable later
		// compares.
		variable.setMappedName(name);
		variable.setType(String.class.getName());
		variable.setAccess("read,write");
		getController().addVariable(variable);
		refresh();
	}

	private void remove() {
		for (TableItem item : table.getSelection()) {
			removeVariable((WPVariable) item.getData());
		}
		refresh();
	}
}
