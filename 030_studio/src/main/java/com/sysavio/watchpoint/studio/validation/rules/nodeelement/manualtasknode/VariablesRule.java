/*
 * Adapts NodeVariablesRule to manual task nodes. It supplies the node's WPVariable list and
 * returns false from each of the four isValidating overrides. It also checks each comma-separated
 * piece of a variable's value against the DataType named by the variable's type.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodeelement.manualtasknode;

import com.sysavio.watchpoint.studio.ui.model.ManualTaskNode;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.properties.DataType;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.impl.ValidationMessageAdder;
import com.sysavio.watchpoint.studio.validation.rules.nodeelement.NodeVariablesRule;

import java.util.ArrayList;
import java.util.List;

import org.jbpm.gd.jpdl.model.Variable;

/**
 * Variables Rule
 *
 */
public class VariablesRule extends NodeVariablesRule<ManualTaskNode>
{

	@Override
	protected List<Variable> getVariables(ManualTaskNode node)
	{
		// Builds a new list, which stays empty when the node has no variable list.
		List<Variable> variables = new ArrayList<Variable>();
		
		List<WPVariable> nodeVariables = node.getVariables();
		if (nodeVariables != null)
		{
			variables.addAll(nodeVariables);
		}
		return variables;
	}
	
	@Override
	protected boolean isValidatingNameBlank(ManualTaskNode node)
	{
		return false;
	}
	
	@Override
	protected boolean isValidatingBlankNames(ManualTaskNode node)
	{
		return false;
	}
	
	@Override
	protected boolean isValidatingNameValue(ManualTaskNode node)
	{
		return false;
	}
	
	@Override
	protected boolean isValidatingMappedNameBlank(ManualTaskNode node)
	{
		return false;
	}
	
	@Override
	protected void validateValue(ManualTaskNode node, Variable variable, List<ValidationMessage> validationMessages)
	{
		// The cast throws ClassCastException for any Variable that is not a WPVariable. The
		// variables from getVariables are all WPVariable instances.
		WPVariable wpVariable = WPVariable.class.cast(variable);
		// With no declared type the value is checked as a string. A type name that is not a
		// DataType constant, including a blank one, cannot be value-checked, so the check is skipped.
		DataType dataType = DataType.STRING;
		if (wpVariable.getType() != null)
		{
			try
			{
				dataType = DataType.valueOf(wpVariable.getType());
			}
			catch (IllegalArgumentException e)
			{
				return;
			}
		}
		
		String variableValue = wpVariable.getValue();
		// A null or blank value is not checked at all.
		if (variableValue == null || variableValue.trim().length() == 0)
		{
			return;
		}
		// String.split drops trailing empty strings, so "1,2," yields two tokens. Tokens are not
		// trimmed, so " 2" is matched with its leading space. Each failing token adds its own
		// message.
		String[] tokens = variableValue.split(",");
		for (String token : tokens)
		{
			if (!dataType.match(token))
			{
				List<String> params = new ArrayList<String>();
				// A null name becomes an empty string, so the parameters are always the name
				// followed by the offending token.
				params.add((variable.getName() != null) ? variable.getName() : "");
				params.add(token);
				ValidationMessageAdder.getInstance().addValidationMessage(validationMessages, node,
																				ValidationMessageCode.VARIABLE_VALUE_INVALID, params);
			}
		}
	}
}
