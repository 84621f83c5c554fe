/*
 * Sorts viewer rows by the case-insensitive text that the label provider gives for one column,
 * finding that column's index once by matching its header.
 */
package com.sysavio.watchpoint.studio.debugger.ui;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

/**
 * 
 * A comparator that sorts table rows by the text of the given column. 
 *
 */
public class VariableValuesTableComparator extends ViewerComparator {

	private int columnIndex;
	private boolean desc;
	private ITableLabelProvider labelProvider;

	public VariableValuesTableComparator(String columnName, boolean desc, ITableLabelProvider labelProvider) {
		super();
		this.desc = desc;
		this.labelProvider = labelProvider;
		// Linear search over COLUMN_NAMES; when no header matches, the index ends equal to the
		// array's length.
		int index = 0;
		for (String columnHeader : VariableValuesTable.COLUMN_NAMES) {
			if (columnName.equals(columnHeader)) {
				break;
			}
			index++;
		}
		columnIndex = index;
	}

	public int compare(Viewer viewer, Object e1, Object e2) {
		int result = 0;
		String name1 = this.labelProvider.getColumnText(e1, columnIndex);
		String name2 = this.labelProvider.getColumnText(e2, columnIndex);
		// Descending swaps the operands: "apple" vs "Banana" gives a negative result ascending and
		// a positive one descending.
		if (!desc) {
			result = name1.compareToIgnoreCase(name2);
		} else {
			result = name2.compareToIgnoreCase(name1);
		}
		return result;
	}

}
