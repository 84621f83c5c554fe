/*
 * Maps a column property to its index in the titles array and reads or writes the matching part of
 * a jPDL Variable: index 0 is the name, 1 is the mapped name, and any other index is one access
 * right. The mapped-name column works as free text, or, when the viewer's second cell editor is a
 * ComboBoxCellEditor, as an index into the list given to setVariables. After each change the
 * viewer row is updated.
 */
package com.sysavio.watchpoint.studio.ui.properties;

import java.util.ArrayList;
import java.util.List;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Item;
import org.jbpm.gd.jpdl.model.Variable;

/**
 * Edits the variables of a process state in its table: the template variable, the sub-process variable it is
 * mapped to (typed, or chosen among the sub-process's variables) and the read, write and required access.
 */
public class ProcessStateCellModifier implements ICellModifier {

	private static final String READ = "read";
	private static final String WRITE = "write";
	private static final String REQUIRED = "required";

	private final TableViewer tableViewer;
	private final String[] columnTitles;
	private List<String> variables = new ArrayList<String>();

	public ProcessStateCellModifier(TableViewer tableViewer, String[] columnTitles) {
		this.tableViewer = tableViewer;
		this.columnTitles = columnTitles;
	}

	/** the variables of the sub-process that the mapped name may be chosen from */
	public void setVariables(List<String> variables) {
		this.variables = variables;
	}

	public boolean canModify(Object element, String property) {
		return element instanceof Variable;
	}

	public Object getValue(Object element, String property) {
		Variable variable = (Variable) element;
		int column = column(property);
		switch (column) {
		case 0:
			return text(variable.getName());
		case 1:
			if (tableViewer.getCellEditors()[1] instanceof ComboBoxCellEditor) {
				// The combo editor works with indices, so a mapped name not in the list gives -1.
				return Integer.valueOf(variables.indexOf(variable.getMappedName()));
			}
			return text(variable.getMappedName());
		default:
			return Boolean.valueOf(hasAccess(variable, access(column)));
		}
	}

	public void modify(Object element, String property, Object value) {
		// The viewer may pass the table item rather than the element, so the Variable is taken
		// from its data.
		if (element instanceof Item) {
			element = ((Item) element).getData();
		}
		Variable variable = (Variable) element;
		int column = column(property);
		switch (column) {
		case 0:
			variable.setName((String) value);
			break;
		case 1:
			if (value instanceof Integer) {
				int index = ((Integer) value).intValue();
				// An out-of-range index, such as -1 when nothing was chosen, leaves the mapped
				// name as it was.
				if (index >= 0 && index < variables.size()) {
					variable.setMappedName(variables.get(index));
				}
			} else {
				variable.setMappedName((String) value);
			}
			break;
		default:
			setAccess(variable, access(column), ((Boolean) value).booleanValue());
		}
		tableViewer.update(variable, null);
	}

	private int column(String property) {
		for (int i = 0; i < columnTitles.length; i++) {
			if (columnTitles[i].equals(property)) {
				return i;
			}
		}
		return -1;
	}

	private static String access(int column) {
		// Columns 2 and 3 are read and write; every other index, including -1 for an unknown
		// property, means required.
		return column == 2 ? READ : column == 3 ? WRITE : REQUIRED;
	}

	private static String text(String value) {
		return value == null ? "" : value;
	}

	static boolean hasAccess(Variable variable, String right) {
		return READ.equals(right) ? variable.isReadable() : WRITE.equals(right) ? variable.isWritable() : variable.isRequired();
	}

	/** sets or clears one right, keeping the order read, write, required */
	private static void setAccess(Variable variable, String right, boolean granted) {
		StringBuilder access = new StringBuilder();
		for (String each : new String[] { READ, WRITE, REQUIRED }) {
			// For the changed right the new flag decides, and the other rights keep their current
			// state; for example, granting write on a read-only variable yields "read,write".
			if (each.equals(right) ? granted : hasAccess(variable, each)) {
				access.append(access.length() > 0 ? "," : "").append(each);
			}
		}
		variable.setAccess(access.toString());
	}
}

