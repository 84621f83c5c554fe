package com.sysavio.watchpoint.studio.ui.properties;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.TableColumn;
import org.jbpm.gd.jpdl.model.Variable;

/**
 * Shows the variables of a process state: the template and sub-process variable names as text, and the read,
 * write and required access as checked or unchecked marks in their columns.
 */
public class ProcessStateLabelProvider extends CellLabelProvider implements ITableLabelProvider {

	private static final String CHECKED = "\u2611";
	private static final String UNCHECKED = "\u2610";

	private final TableColumn readColumn;
	private final TableColumn writeColumn;
	private final TableColumn requiredColumn;

	public ProcessStateLabelProvider(TableColumn readColumn, TableColumn writeColumn, TableColumn requiredColumn) {
		this.readColumn = readColumn;
		this.writeColumn = writeColumn;
		this.requiredColumn = requiredColumn;
	}

	public String getColumnText(Object element, int columnIndex) {
		Variable variable = (Variable) element;
		switch (columnIndex) {
		case 0:
			return variable.getName() == null ? "" : variable.getName();
		case 1:
			return variable.getMappedName() == null ? "" : variable.getMappedName();
		case 2:
			return variable.isReadable() ? CHECKED : UNCHECKED;
		case 3:
			return variable.isWritable() ? CHECKED : UNCHECKED;
		default:
			return variable.isRequired() ? CHECKED : UNCHECKED;
		}
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	/** the access columns, which this provider also labels as the viewer columns made for them */
	@Override
	public void update(ViewerCell cell) {
		TableColumn column = readColumn.getParent().getColumn(cell.getColumnIndex());
		int index = column == readColumn ? 2 : column == writeColumn ? 3 : column == requiredColumn ? 4 : cell.getColumnIndex();
		cell.setText(getColumnText(cell.getElement(), index));
	}
}

