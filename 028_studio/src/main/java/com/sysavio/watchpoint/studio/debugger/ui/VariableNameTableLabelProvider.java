/*
 * Labels the name column with the variable's name, prefixing required variables: a required "x"
 * shows as "* x".
 */
package com.sysavio.watchpoint.studio.debugger.ui;

import com.sysavio.watchpoint.studio.ui.model.WPVariable;

public class VariableNameTableLabelProvider extends VariableValuesTableLabelProvider {

	@Override
	protected String getVariableName(WPVariable variable) {
		String result = "";
		if (variable.isRequired()) {
			result = "* ";
		}
		result = result + variable.getName(); 
		return result;
	}

}
