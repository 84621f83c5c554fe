package com.sysavio.watchpoint.studio.debugger.ui;

import com.sysavio.watchpoint.studio.ui.model.WPVariable;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Texts of the variable values table: name, type and value of each variable (an unset value is
 * shown empty).
 */
public class VariableValuesTableLabelProvider extends LabelProvider implements ITableLabelProvider {

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		WPVariable variable = (WPVariable) element;
		String text;
		switch (columnIndex) {
		case 0:
			text = getVariableName(variable);
			break;
		case 1:
			text = variable.getType();
			break;
		default:
			text = variable.getValue();
		}
		return text == null ? "" : text;
	}

	protected String getVariableName(WPVariable variable) {
		return variable.getName();
	}
}
