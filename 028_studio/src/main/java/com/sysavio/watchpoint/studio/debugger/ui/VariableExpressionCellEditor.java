package com.sysavio.watchpoint.studio.debugger.ui;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Table;

/**
 * Extends {@code TextCellEditor} to remove the default behavior on focus loss.
 */
public class VariableExpressionCellEditor extends TextCellEditor {

	public VariableExpressionCellEditor(Table table) {
		super(table);
	}

	/* (non-Javadoc)
	 * Method declared on TextCellEditor (and CellEditor).
	 */
	protected void focusLost() {
		// Override default behavior of method.
	}
}
