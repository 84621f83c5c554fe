/*
 * Adapts NodeVariablesUniqueRule to node definitions. Only SuperState definitions supply
 * variables, the unique-name check is switched off, and duplicate mapped names get a
 * super-state-specific code.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodedefinition;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.rules.nodeelement.NodeVariablesUniqueRule;

import java.util.ArrayList;
import java.util.List;

import org.jbpm.gd.jpdl.model.Variable;

public class SuperStateVariablesUniqueRule extends NodeVariablesUniqueRule<NodeDefinition> 
{
	@Override
	protected List<Variable> getVariables(NodeDefinition node) 
	{
		List<Variable> variablesList = new ArrayList<Variable>();
		
		// Any other node type, such as MessageNode, returns an empty list, which leaves nothing to
		// compare.
		if(node.getNodeType() == NodeDefinitionType.SuperState) 
		{
			List<WPVariable> variables = node.getVariables();
			// A null variable list is handled like an empty one rather than failing.
			if(variables != null) 
			{
				variablesList.addAll(variables);
			}
		}
		return variablesList;
	}
	
	@Override
	protected boolean isValidatingUniqueName(NodeDefinition node) 
	{
		// Returning false for every node switches off the unique-name part of the inherited check
		// and leaves only mapped names checked.
		return false;
	}

	@Override
	protected ValidationMessageCode getDuplicateMappedNameCode(NodeDefinition node) 
	{
		return ValidationMessageCode.SUPERSTATE_VARIABLES_DUPLICATE_MAPPED_NAMES;
	}
}
