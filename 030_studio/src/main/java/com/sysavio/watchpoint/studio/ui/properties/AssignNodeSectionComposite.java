/*
 * Lists each template variable as a checkable row and keeps the assign node's variables in step
 * with the checks. refresh rebuilds the rows, checking a row when findVariable finds a node
 * variable with the same mapped name. selected adds or removes that node variable when the check
 * changes and loads its value into the text field. writeValue pushes the field back into the
 * variable and the Value column when the field loses focus. Rows are matched to node variables by
 * mapped name, not by object identity.
 */
package com.sysavio.watchpoint.studio.ui.properties;

import com.sysavio.watchpoint.studio.ui.model.AssignNode;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;

/**
 * The assignments of an assign node: the template's variables, each checked when the node assigns
 * it, with the value (an expression) it gets. Checking a variable adds a copy of it to the node,
 * unchecking removes it; the value of the selected assignment is edited below the list.
 */
public class AssignNodeSectionComposite extends AbstractTaskVariablesComposite {

	private final Text valueText;

	private List<WPVariable> templateVariables = new ArrayList<WPVariable>();

	private TableItem shownItem;

	public AssignNodeSectionComposite(Composite parent, TabbedPropertySheetWidgetFactory widgetFactory) {
		super(parent, widgetFactory);
		createTable(SWT.CHECK | SWT.SINGLE, "Variable", "Type", "Value");
		((GridData) table.getLayoutData()).horizontalSpan = 2;
		widgetFactory.createLabel(composite, "Value:");
		valueText = widgetFactory.createText(composite, "");
		valueText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		valueText.setEnabled(false);
		valueText.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				writeValue();
			}
		});
		table.addListener(SWT.Selection, this::selected);
	}

	public void setInput(AssignNode node, List<WPVariable> templateVariables, IProject project) {
		this.node = node;
		this.project = project;
		// A null list is replaced with an empty one so refresh can iterate without checks.
		this.templateVariables = templateVariables == null ? new ArrayList<WPVariable>() : templateVariables;
		refresh();
	}

	private void refresh() {
		table.removeAll();
		// The shown row is reset because removeAll disposes the items it pointed to.
		shownItem = null;
		valueText.setText("");
		valueText.setEnabled(false);
		if (node == null) {
			return;
		}
		for (WPVariable templateVariable : templateVariables) {
			WPVariable assigned = findVariable(templateVariable.getMappedName());
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(new String[] { nonNull(templateVariable.getMappedName()), nonNull(templateVariable.getType()),
					assigned == null ? "" : nonNull(assigned.getValue()) });
			item.setChecked(assigned != null);
			item.setData(templateVariable);
		}
	}

	private void selected(Event event) {
		TableItem item = (TableItem) event.item;
		if (item == null) {
			return;
		}
		WPVariable templateVariable = (WPVariable) item.getData();
		if (event.detail == SWT.CHECK) {
			WPVariable assigned = findVariable(templateVariable.getMappedName());
			if (item.getChecked() && assigned == null) {
				// A copy with write access is added, so the template's own variable object is not
				// put into the node.
				WPVariable copy = templateVariable.cloneVariable();
				copy.setAccess("write");
				getController().addVariable(copy);
			} else if (!item.getChecked() && assigned != null) {
				removeVariable(assigned);
				item.setText(2, "");
			}
		}
		// Looked up again after any check change, so an unchecked row disables and blanks the
		// field and a newly checked one enables it.
		WPVariable assigned = findVariable(templateVariable.getMappedName());
		valueText.setEnabled(assigned != null);
		valueText.setText(assigned == null ? "" : nonNull(assigned.getValue()));
		shownItem = item;
	}

	private void writeValue() {
		if (node == null || shownItem == null) {
			return;
		}
		// If the shown row was unchecked in the meantime, no node variable matches and the typed
		// text is dropped.
		WPVariable assigned = findVariable(((WPVariable) shownItem.getData()).getMappedName());
		if (assigned != null) {
			assigned.setValue(valueText.getText());
			shownItem.setText(2, valueText.getText());
		}
	}
}
