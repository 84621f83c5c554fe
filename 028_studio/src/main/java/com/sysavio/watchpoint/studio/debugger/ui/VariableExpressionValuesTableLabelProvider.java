package com.sysavio.watchpoint.studio.debugger.ui;

import com.sysavio.watchpoint.studio.ui.model.WPVariable;

import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * Texts of the variable expression table; the value cell of a variable whose expression the
 * ExpressionEditor found invalid (error {flag, messages}) gets a red background.
 */
public class VariableExpressionValuesTableLabelProvider extends VariableValuesTableLabelProvider implements ITableColorProvider {

	public Color getForeground(Object element, int columnIndex) {
		return null;
	}

	public Color getBackground(Object element, int columnIndex) {
		Object[] error = (Object[]) ((WPVariable) element).getError();
		if (columnIndex == 2 && error != null && Boolean.TRUE.equals(error[0])) {
			return Display.getCurrent().getSystemColor(SWT.COLOR_RED);
		}
		return null;
	}
}
