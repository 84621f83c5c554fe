/*
 * Builds an SWT table and a JFace viewer over a list of variables, where only the Value column has
 * a text cell editor. The list passed to setVariablesData becomes the viewer input. An edited
 * value is written into the WPVariable and the row is redrawn, then each registered listener is
 * told, in order of registration. A header click installs a comparator built from the current
 * label provider, so a provider swapped in through setLabelProvider also supplies the text used
 * for sorting.
 */
package com.sysavio.watchpoint.studio.debugger.ui;

import com.sysavio.watchpoint.studio.ui.model.WPVariable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.jbpm.gd.jpdl.model.Variable;

/**
 * A table of variables whose values (third column) can be edited; each edit is handed to the
 * simulation modify listeners. Clicking a column header sorts by that column, again to reverse.
 */
public class VariableValuesTable {

	/**
	 * The titles double as the viewer's column properties, so canModify compares the property with
	 * COLUMN_NAMES[2].
	 */
	public static final String[] COLUMN_NAMES = { "Name", "Type", "Value" };

	protected Table table;
	protected TableViewer tableViewer;

	/**
	 * Starts as an empty list rather than null, so getVariablesData returns a list before any
	 * input is set.
	 */
	private List<Variable> variablesData = Collections.emptyList();
	private final List<SimulationModifyListener> listeners = new ArrayList<SimulationModifyListener>();
	/**
	 * Sort state shared by all header listeners: the column clicked last and whether its order is
	 * reversed.
	 */
	private String sortColumn;
	private boolean sortDescending;

	public VariableValuesTable(Composite parent) {
		table = new Table(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		gd.heightHint = 150;
		table.setLayoutData(gd);
		for (final String name : COLUMN_NAMES) {
			TableColumn column = new TableColumn(table, SWT.LEFT);
			column.setText(name);
			column.setWidth(150);
			column.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// A second click on the same column flips the direction, and a click on
					// another column starts ascending. For example, clicks on Name, Name, Type
					// give ascending, descending, ascending; a third click on Name would give
					// ascending again.
					sortDescending = name.equals(sortColumn) && !sortDescending;
					sortColumn = name;
					// tableViewer is assigned after this loop, but the listener runs only on a
					// click, by which time the field is set.
					tableViewer.setComparator(new VariableValuesTableComparator(name, sortDescending,
							(ITableLabelProvider) tableViewer.getLabelProvider()));
				}
			});
		}
		tableViewer = new TableViewer(table);
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		tableViewer.setLabelProvider(new VariableValuesTableLabelProvider());
		tableViewer.setColumnProperties(COLUMN_NAMES);
		// Index 2 is the Value column; the null entries leave Name and Type without an editor.
		tableViewer.setCellEditors(new CellEditor[] { null, null, new TextCellEditor(table) });
		tableViewer.setCellModifier(new ICellModifier() {
			public boolean canModify(Object element, String property) {
				return COLUMN_NAMES[2].equals(property);
			}

			public Object getValue(Object element, String property) {
				// A null value reaches the editor as an empty string.
				String value = ((WPVariable) element).getValue();
				return value == null ? "" : value;
			}

			public void modify(Object element, String property, Object value) {
				// Here the element is the table Item, not the variable, so the variable comes from
				// the item's data.
				WPVariable variable = (WPVariable) ((Item) element).getData();
				variable.setValue((String) value);
				// The row is redrawn before the listeners run, and they get the variable with its
				// new value already set.
				tableViewer.update(variable, null);
				for (SimulationModifyListener listener : listeners) {
					listener.modifySimulation(variable);
				}
			}
		});
	}

	public void setLabelProvider(ITableLabelProvider labelProvider) {
		tableViewer.setLabelProvider(labelProvider);
	}

	public void addSimulationModifyListener(SimulationModifyListener listener) {
		listeners.add(listener);
	}

	public List<Variable> getVariablesData() {
		return variablesData;
	}

	public void setVariablesData(List<Variable> variablesData) {
		this.variablesData = variablesData;
		// The viewer holds the same list object, so later changes to that list show after refresh.
		tableViewer.setInput(variablesData);
	}

	public void refresh() {
		tableViewer.refresh();
	}
}
